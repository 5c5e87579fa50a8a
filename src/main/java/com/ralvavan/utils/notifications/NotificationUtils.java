package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Reads the default notification title color and size by inflating a sample notification.
 *
 */
public class NotificationUtils {

	private static int notification_title_color = Color.BLACK;
	/**
	 * The size stays 0 if no TextView with the marker text is found and no exception is raised.
	 */
	private static float notification_title_size = 0.0f;
	private static boolean sExtractedInformations = false;
	
	
	private static final String COLOR_TITLE_SEARCH_RECURSE_TIP = "SOME_SAMPLE_TEXT";
	private static final String COLOR_TEXT_SEARCH_RECURSE_TIP = "ANOTHER_SAMPLE_TEXT";

	/**
	 * Every ViewGroup child is searched recursively, including siblings after it.
	 * The result is always false.
	 */
	private static boolean recurseGroup(Context context, final ViewGroup viewGroup) {
		for (int i = 0, N = viewGroup.getChildCount(); i < N; i++) {
			if (viewGroup.getChildAt(i) instanceof TextView) {
				final TextView textView = (TextView) viewGroup.getChildAt(i);

				if (COLOR_TITLE_SEARCH_RECURSE_TIP.equals(textView.getText().toString())) {
					NotificationUtils.notification_title_color = textView.getTextColors().getDefaultColor();
					NotificationUtils.notification_title_size = textView.getTextSize();
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					// The size is converted from pixels to scaled pixels, e.g. 28 px / 2.0
					// scaledDensity = 14 sp.
					NotificationUtils.notification_title_size /= metrics.scaledDensity;
				}
			} else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
				recurseGroup(context, (ViewGroup) viewGroup.getChildAt(i));
			}
		}

		return false;
	}

	private static void extractColors(Context context) {
		try {
			Notification notification = new Notification();

			// The marker text is used as the title, so the title TextView can be found by its
			// text.
			notification.setLatestEventInfo(context, COLOR_TITLE_SEARCH_RECURSE_TIP, COLOR_TEXT_SEARCH_RECURSE_TIP, null);
			
			LinearLayout group = new LinearLayout(context);
			View notificationView = notification.contentView.apply(context, group);
			recurseGroup(context, (ViewGroup) notificationView);
			group.removeAllViews();
		} catch (Exception e) {
			// On any failure the values fall back to black and 14 sp.
			notification_title_color = Color.BLACK;
			notification_title_size = 14;
		}
	}

	/**
	 * Extracts the notification title information once.
	 * @param context
	 */
	public static void extractInformations(Context context) {
		// Extraction runs once per process. Later calls return the cached values.
		if (!sExtractedInformations) {
			extractColors(context);
			sExtractedInformations = true;
		}
	}
	
	/**
	 * @param context
	 * @return the default notification title color
	 */
	public static int getNotificationTitleColor(Context context) {
		extractInformations(context);
		return notification_title_color;
	}


	/**
	 * @param context
	 * @return the default notification title size, in scaled pixels
	 */
	public static float getNotificationTitleSize(Context context) {
		extractInformations(context);
		return notification_title_size;
	}
}
