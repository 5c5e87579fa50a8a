/*
 * Runs one manual start of the app, printing rather than asserting: a PortalStandIn serves the
 * folder named by portal.data, an AppHost launches the launcher activity, and runUntil pumps the
 * main looper for up to 60 seconds until a ReaderPrivateActivity shows a ReaderView. It prints the
 * visible view tree of both screens, the document title and page, and any dialog still showing,
 * then draws the reader's decor view into a bitmap under native graphics and writes it as PNG. The
 * portal is stopped in finally, also when the reader never appears.
 */
package com.ralvavan.dp.template.zavereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.portal.PortalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the portal stand-in and the app under Robolectric, from the launcher to the reader on the
 * downloaded issue; prints what the screens show and saves the reader's first page as a picture.
 *
 * mvn -B -q test -Dtest=ZaveReaderStart [-Dportal.data=stubs/portal-data] [-Dstart.screenshot=target/zavereader.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZaveReaderStart {

	@Test
	public void start() throws Exception {
		PortalStandIn portal = new PortalStandIn(new File(System.getProperty("portal.data", "stubs/portal-data")));
		portal.start(Integer.getInteger("portal.port", PortalStandIn.DEFAULT_PORT));
		try {
			AppHost host = new AppHost();
			Activity launcher = host.launch();
			System.out.println("launcher: " + launcher.getClass().getName());
			print(launcher.getWindow().getDecorView(), "  ");

			host.runUntil(() -> host.view(ReaderPrivateActivity.class, ReaderView.class) != null, 60000);
			ReaderPrivateActivity reader = host.find(ReaderPrivateActivity.class);
			ReaderView view = host.view(ReaderPrivateActivity.class, ReaderView.class);
			// The zero-based page index is printed one-based, so the first page shows as page 1.
			System.out.println("reader: " + view.getAVEDocument().getDocumentDescription().getTitle() + ", page " + (view.getCurrentPageIndex() + 1));
			print(reader.getWindow().getDecorView(), "  ");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
			}

			View screen = reader.getWindow().getDecorView();
			// NATIVE graphics mode makes draw produce real pixels; the bitmap takes the laid-out
			// size of the decor view.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File(System.getProperty("start.screenshot", "target/zavereader-first-page.png"));
			// Made absolute first so that a bare file name still has a parent folder to create.
			file.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				// PNG is lossless; Android ignores the quality argument for it.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			portal.stop();
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView's text is appended in quotes, giving lines such as: TextView 200x48 "Cancel".
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";

		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
