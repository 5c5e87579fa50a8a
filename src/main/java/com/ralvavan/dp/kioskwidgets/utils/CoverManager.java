/*
 * Caches cover image URLs for issues and titles in a map keyed by a cover id built from the
 * object's id, an issue's version and the requested size. A miss in getCoverURL asks the kiosk kit
 * for the URL and stores it; for an issue, cached entries for other versions of that issue are
 * dropped at the same time. The map is read from the CoverSharedPreferences preferences when the
 * singleton is created and written back only when save is called. Static helpers build shadow
 * image processors.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.greendroid.ImageProcessor;
import com.ralvavan.utils.greendroid.RightBottomShadowImageProcessor;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Special class in charge to manage issues/titles cover
 */
public class CoverManager {

	/**
	 * Created on the first getInstance; later calls ignore their context argument.
	 */
	private static CoverManager instance;

	private KioskKitController kioskKitController;

	private Map<String, String> coverUrls;
	private Context context;

	// reused to build the cover ids
	private StringBuilder coverIdBuilder;

	public static CoverManager getInstance(Context context) {
		if (instance == null) {
			instance = new CoverManager(context);
		}
		return instance;
	}

	private CoverManager(Context context) {
		this.context = context;
		coverUrls = new HashMap<String, String>();
		coverIdBuilder = new StringBuilder();
		kioskKitController = KioskKitController.getInstance(context);

		load();
	}

	public String getCoverURL(Object issueTitle, Point size) {
		return getCoverURL(issueTitle, size, getCoverID(issueTitle, size));
	}

	/**
	 * An empty string is returned, and nothing cached, when the object is neither an Issue nor a
	 * Title or its id is null.
	 */
	public String getCoverURL(Object issueTitle, Point size, String cover_id) {
		String coverURL = coverUrls.get(cover_id);

		if (coverURL == null) {
			coverURL = "";
			if (issueTitle instanceof Issue) {
				Issue issue = (Issue) issueTitle;
				if (issue != null && issue.getId() != null) {
					coverURL = kioskKitController.getImageUrl(issue.getCoverId(), size);

					coverUrls.put(cover_id, coverURL);

					// Prunes older versions of this issue: once issue 42 is at version 4, a key
					// such as 42*3*200300 starts with 42 but lacks *4* and is removed, while
					// 42*4*100150 stays.
					Iterator<Map.Entry<String, String>> it = coverUrls.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();

						if (entry.getKey().startsWith(issue.getId())) {
							if (!entry.getKey().contains("*" + issue.getVersion() + "*"))
								it.remove();
						}
					}
				}
			}
			else if (issueTitle instanceof Title) {
				Title title = (Title) issueTitle;
				if (title != null && title.getId() != null) {
					coverURL = kioskKitController.getUrlForImageTitleWithId(title.getId(), size);

					coverUrls.put(cover_id, coverURL);
				}
			}
		}
		return coverURL;
	}

	public String getCoverURL(String cover_id) {
		return coverUrls.get(cover_id);
	}

	/**
	 * Issue ids take the form id*version*widthheight, so issue 42 at version 3 and 200x300 gives
	 * 42*3*200300; titles leave the version empty, so title 7 at 100x150 gives 7**100150. For any
	 * other type the builder is untouched and its previous content is returned.
	 */
	public String getCoverID(Object issueTitle, Point size) {
		if (issueTitle instanceof Issue) {
			Issue issue = (Issue) issueTitle;

			coverIdBuilder.setLength(0);
			coverIdBuilder.append(issue.getId());
			coverIdBuilder.append("*");
			coverIdBuilder.append(issue.getVersion());

			coverIdBuilder.append("*");

			coverIdBuilder.append(size.x);
			coverIdBuilder.append(size.y);
		}
		else if (issueTitle instanceof Title) {
			Title title = (Title) issueTitle;

			coverIdBuilder.setLength(0);
			coverIdBuilder.append(title.getId());
			coverIdBuilder.append("*");

			coverIdBuilder.append("*");

			coverIdBuilder.append(size.x);
			coverIdBuilder.append(size.y);
		}

		return coverIdBuilder.toString();
	}

	/**
	 * Returns the matching key the map yields last, or null if no key starts with titleID; HashMap
	 * order is unspecified, so with several matches any one of them may come back.
	 */
	public String getAvailableCoverId(String titleID) {
		String cover_id = null;

		for (String key : coverUrls.keySet()) {
			if (key.startsWith(titleID))
				cover_id = (key);
		}

		return cover_id;
	}

	public boolean containsCoverURL(String cover_id) {
		return coverUrls.containsKey(cover_id);
	}

	/**
	 * Only puts entries, so keys already in the preferences but no longer in the map are left
	 * there; commit writes synchronously before returning.
	 */
	public void save() {
		final String PREFS_NAME = "CoverSharedPreferences";

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

		for (String cover_id : coverUrls.keySet())
			editor.putString(cover_id, coverUrls.get(cover_id));

		editor.commit();
	}

	/**
	 * Entries read from the preferences overwrite any same key already in the map, and each value
	 * is cast to String.
	 */
	public void load() {
		final String PREFS_NAME = "CoverSharedPreferences";
		Map<String, ?> map = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();

		for (String cover_id : map.keySet()) {
			String coverURL = (String) map.get(cover_id);

			coverUrls.put(cover_id, coverURL);
		}
	}

	// ///////////////
	// Build Image //
	// ///////////////

	public static ImageProcessor buildShadowImageProcessor(Context context) {
		ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
		// A 4 dp shadow converted to pixels for this display, in black at alpha 120 out of 255.
		imageProcessor.setShadowSize(Pixels.convertDipsToPixels(context, 4));
		imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
		return imageProcessor;
	}

	public static ImageProcessor buildRightBottomShadowImageProcessor(Context context, int shadowSize) {
		RightBottomShadowImageProcessor imageProcessor = new RightBottomShadowImageProcessor();
		// Unlike the plain shadow, shadowSize is passed through unconverted, so the caller
		// supplies it in pixels.
		imageProcessor.setShadowSize(shadowSize);
		imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
		return imageProcessor;
	}
}
