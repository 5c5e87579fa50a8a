/*
 * Loads the player's icons and bitmaps once, picking image files by screen density, and keeps them
 * in public fields that other classes read directly, such as the dialog icons used by
 * PlayerDialogs. getInstance creates the single instance lazily on its first call, and the
 * constructor does all the loading, so later calls return the same objects and ignore their
 * context. The density, read from the context's default display, selects one of five arrow sets
 * and one of three icon sets; the remaining images do not depend on density.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.ralvavan.utils.ResourceUtils;

/**
 * Preload and store resources necessary for the Player
 *
 */
final public class ResourceCache {

	/**
	 * Menu icon names for screens of 120 dpi or less; the medium and high sets below follow the
	 * same pattern.
	 */
	final private static String menuInstructionsIconLowDPI = "com/ralvavan/playerscreen/ressources/ic_menu_instructions_36.png";
	final private static String menuSettingsIconLowDPI = "com/ralvavan/playerscreen/ressources/ic_menu_settings_36.png";
	final private static String menuPagesIconLowDPI = "com/ralvavan/playerscreen/ressources/ic_menu_pages_36.png";
	final private static String menuBackplayerIconLowDPI = "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_36.png";

	final private static String menuInstructionsIconMediumDPI = "com/ralvavan/playerscreen/ressources/ic_menu_instructions_48.png";
	final private static String menuSettingsIconMediumDPI = "com/ralvavan/playerscreen/ressources/ic_menu_settings_48.png";
	final private static String menuPagesIconMediumDPI = "com/ralvavan/playerscreen/ressources/ic_menu_pages_48.png";
	final private static String menuBackplayerIconMediumDPI = "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_48.png";

	final private static String menuInstructionsIconHighDPI = "com/ralvavan/playerscreen/ressources/ic_menu_instructions_72.png";
	final private static String menuSettingsIconHighDPI = "com/ralvavan/playerscreen/ressources/ic_menu_settings_72.png";
	final private static String menuPagesIconHighDPI = "com/ralvavan/playerscreen/ressources/ic_menu_pages_72.png";
	final private static String menuBackplayerIconHighDPI = "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_72.png";

	/**
	 * Dialog icons, like menu icons, come in only three sets; the high set serves every density
	 * above 160 dpi.
	 */
	final private static String dialogInstructionsIconLowDPI = "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_24.png";
	final private static String dialogSettingsIconLowDPI = "com/ralvavan/playerscreen/ressources/ic_dialog_settings_24.png";

	final private static String dialogInstructionsIconMediumDPI = "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_32.png";
	final private static String dialogSettingsIconMediumDPI = "com/ralvavan/playerscreen/ressources/ic_dialog_settings_32.png";

	final private static String dialogInstructionsIconHighDPI = "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_48.png";
	final private static String dialogSettingsIconHighDPI = "com/ralvavan/playerscreen/ressources/ic_dialog_settings_48.png";

	/**
	 * Only the arrows come in five sets, one for each density branch in the constructor.
	 */
	final private static String rightArrowLowDPI = "com/ralvavan/playerscreen/ressources/af_rarrow_ldpi.png";
	final private static String leftArrowLowDPI = "com/ralvavan/playerscreen/ressources/af_larrow_ldpi.png";

	final private static String rightArrowMediumDPI = "com/ralvavan/playerscreen/ressources/af_rarrow_mdpi.png";
	final private static String leftArrowMediumDPI = "com/ralvavan/playerscreen/ressources/af_larrow_mdpi.png";

	final private static String rightArrowHighDPI = "com/ralvavan/playerscreen/ressources/af_rarrow_hdpi.png";
	final private static String leftArrowHighDPI = "com/ralvavan/playerscreen/ressources/af_larrow_hdpi.png";

	final private static String rightArrowXHighDPI = "com/ralvavan/playerscreen/ressources/af_rarrow_xhdpi.png";
	final private static String leftArrowXHighDPI = "com/ralvavan/playerscreen/ressources/af_larrow_xhdpi.png";

	final private static String rightArrowXXHighDPI = "com/ralvavan/playerscreen/ressources/af_rarrow_xxhdpi.png";
	final private static String leftArrowXXHighDPI = "com/ralvavan/playerscreen/ressources/af_larrow_xxhdpi.png";

	/**
	 * These images do not depend on density and are loaded the same way on every screen.
	 */
	final private static String zoneLectureName = "com/ralvavan/playerscreen/ressources/af_zone_lecture_2.png";
	final private static String noThumbName = "com/ralvavan/playerscreen/ressources/af_no_thumb.png";
	final private static String infoBackgroundName = "com/ralvavan/playerscreen/ressources/af_info_background.png";
	final private static String pagesBackgroundName = "com/ralvavan/playerscreen/ressources/af_background_pages.png";

	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static ResourceCache instance = null;

	/**
	 * Synchronized so that two threads calling at once cannot both build a cache. The context
	 * matters only on the first call, and it must then be an Activity because the constructor
	 * casts it to read the display metrics.
	 */
	public static synchronized ResourceCache getInstance(Context context) {
		// This check runs inside the synchronized method, so the constructor runs at most once.
		if (ResourceCache.instance == null) {
			ResourceCache.instance = new ResourceCache(context);
		}
		return ResourceCache.instance;
	}

	/**
	 * Set once by the constructor and read directly by other classes, such as PlayerDialogs for
	 * the dialog icons.
	 */
	public Drawable menuInstructionsIcon = null;
	public Drawable menuSettingsIcon = null;
	public Drawable menuPagesIcon = null;
	public Drawable menuBackplayerIcon = null;
	public Drawable dialogInstructionsIcon = null;
	public Drawable dialogSettingsIcon = null;
	public Bitmap rightArrow = null;
	public Bitmap leftArrow = null;
	public Bitmap zoneLectureBitmap = null;
	/**
	 * The no-thumbnail image with a drop shadow already applied; the plain image is not kept.
	 */
	public Bitmap noThumbShadowBitmap = null;
	public Bitmap infoBackground = null;
	/**
	 * Tiled in both directions, so it fills a view of any size.
	 */
	public BitmapDrawable pagesBackground = null;

	private ResourceCache(Context context) {

		Class<?> selfClass = this.getClass();

		// Filled with densityDpi from the default display of the activity's window manager; this
		// is the cast that requires an Activity.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The ranges cover every value exactly once: up to 120, 121-160, 161-240, 241-320 and
		// above 320. For example, 213 dpi falls in the third branch and gets the high icons with
		// the _hdpi arrow files, while 480 dpi takes the last branch with the _xxhdpi arrows.
		if (metrics.densityDpi <= 120) {

			this.menuInstructionsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuInstructionsIconLowDPI, 0);
			this.menuSettingsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuSettingsIconLowDPI, 0);
			this.menuPagesIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuPagesIconLowDPI, 0);
			this.menuBackplayerIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuBackplayerIconLowDPI, 0);
			this.dialogInstructionsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.dialogInstructionsIconLowDPI, 0);
			this.dialogSettingsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.dialogSettingsIconLowDPI, 0);

			this.rightArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.rightArrowLowDPI);
			this.leftArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.leftArrowLowDPI);

		} else if (metrics.densityDpi > 120 && metrics.densityDpi <= 160) {

			this.menuInstructionsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuInstructionsIconMediumDPI, 0);
			this.menuSettingsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuSettingsIconMediumDPI, 0);
			this.menuPagesIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuPagesIconMediumDPI, 0);
			this.menuBackplayerIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuBackplayerIconMediumDPI, 0);
			this.dialogInstructionsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.dialogInstructionsIconMediumDPI, 0);
			this.dialogSettingsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.dialogSettingsIconMediumDPI, 0);

			this.rightArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.rightArrowMediumDPI);
			this.leftArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.leftArrowMediumDPI);

		} else if (metrics.densityDpi > 160 && metrics.densityDpi <= 240) {

			// The three highest branches share one icon set and differ only in their arrows.
			this.loadHighDensityIcons(context, selfClass);

			this.rightArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.rightArrowHighDPI);
			this.leftArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.leftArrowHighDPI);
			
		} else if (metrics.densityDpi > 240 && metrics.densityDpi <= 320) {

			this.loadHighDensityIcons(context, selfClass);

			this.rightArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.rightArrowXHighDPI);
			this.leftArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.leftArrowXHighDPI);

		} else if (metrics.densityDpi > 320) {

			this.loadHighDensityIcons(context, selfClass);

			this.rightArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.rightArrowXXHighDPI);
			this.leftArrow = ResourceUtils.getBitmap(context, selfClass, ResourceCache.leftArrowXXHighDPI);
		}

		this.zoneLectureBitmap = ResourceUtils.getBitmap(context, selfClass, ResourceCache.zoneLectureName);

		// Load the image, add a half-transparent black shadow (alpha 0x80, which is 128 of 255),
		// then recycle the plain bitmap. The recycle must come after addShadow, which draws from
		// it, and only the shadowed copy is kept.
		Bitmap noThumbBitmap = ResourceUtils.getBitmap(context, selfClass, ResourceCache.noThumbName); 
		this.noThumbShadowBitmap = BitmapShadow.addShadow(noThumbBitmap, Color.argb(0x80, 0, 0, 0));
		noThumbBitmap.recycle();

		this.infoBackground = ResourceUtils.getBitmap(context, selfClass, ResourceCache.infoBackgroundName);
		// Passing context.getResources() ties the drawable's target density to the display rather
		// than to the default density.
		BitmapDrawable pagesBg = new BitmapDrawable(context.getResources(), ResourceUtils.getBitmap(context, selfClass, ResourceCache.pagesBackgroundName));
		pagesBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.pagesBackground = pagesBg;

	}

	/**
	 * Load the menu and dialog icons used for densities above 160 dpi
	 */
	private void loadHighDensityIcons(Context context, Class<?> selfClass) {
		// Shared by the three branches above 160 dpi, so changing an icon here changes it on every
		// screen above 160 dpi.
		this.menuInstructionsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuInstructionsIconHighDPI, 0);
		this.menuSettingsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuSettingsIconHighDPI, 0);
		this.menuPagesIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuPagesIconHighDPI, 0);
		this.menuBackplayerIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.menuBackplayerIconHighDPI, 0);
		this.dialogInstructionsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.dialogInstructionsIconHighDPI, 0);
		this.dialogSettingsIcon = ResourceUtils.getDrawable(context, selfClass, ResourceCache.dialogSettingsIconHighDPI, 0);
	}
}
