/*
 * Shows an article as a full-screen overlay: a horizontal panel puts a picture strip beside a
 * WebView, and behind it sits a full-screen ImageView for one enlarged image. The WebView's HTML
 * is built by joining the effect names of the article's transition shots. Fade animations drive
 * the view's life. When the fade-in ends, the hosting MainPlayerGL is told to locate the article's
 * scene and switch to article mode. When the fade-out ends, the view hides, stops listening for
 * orientation, runs onClose and removes itself from its parent. An orientation listener swaps the
 * enlarged image between the original and a rotated, scaled copy, and the context must be a
 * MainPlayerGL.
 */
package com.ralvavan.playeranime.textmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.cinematic.ScreenConfig;
import com.ralvavan.cinematic.SceneSequence;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;

/**
 * View to display AVE article.
 * 
 */
public class AFAveArticleViewer extends FrameLayout {

	/**
	 * These two values are what orientationState holds and what applyOrientation compares its
	 * argument against.
	 */
	private static int portraitState = 0;
	private static int landscapeState = 1;
	private OrientationEventListener orientationListener;
	private int orientationState = landscapeState;

	public SceneSequence articleData = null;
	AFAveImageViewer imageViewer = null;
	private WebView webView = null;
	public ImageView imageView;
	public Bitmap image = null;
	private Bitmap rotatedImage = null;
	/**
	 * Becomes true when a fade-in ends and false when a fade-out ends, so the scene lookup runs
	 * once per showing.
	 */
	public boolean ready = false;
	private String htmlContent = "";

	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;

	Runnable onClose;
	public Runnable onTryToClose;

	/**
	 * Position of the last ACTION_DOWN on the web view, used to judge whether a gesture is mostly
	 * vertical.
	 */
	private int touchStartY, touchStartX;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public AFAveArticleViewer(final Context context, boolean encrypted, String bookKey) {
		// The encrypted flag and bookKey are only passed on to the picture strip.
		super(context);

		Log.d("PlayerAnime", "Image ArticleViewer instanciation.");

		// this view shall be initially invisible
		setVisibility(GONE);
		// adapt size to screen
		setLayoutParams(new LinearLayout.LayoutParams(ScreenConfig.width, ScreenConfig.height));

		// build the contents panel
		LinearLayout contentsPanel = new LinearLayout(context);
		contentsPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		contentsPanel.setOrientation(LinearLayout.HORIZONTAL);

		// no default onTryToClose
		onTryToClose = null;

		// header
		imageViewer = new AFAveImageViewer(context, encrypted, bookKey);

		touchStartY = touchStartX = 0;
		// text
		webView = new WebView(context);
		// Weight 1 lets the web view take whatever width the picture strip leaves.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0xFFFFFFFF);
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchStartY = (int) event.getY();
					touchStartX = (int) event.getX();
				}
				// Moves always go to the activity, and other events go only when the horizontal
				// travel from the down point is at least the vertical travel. Down at (100,100)
				// and up at (300,120) is forwarded, but up at (110,400) is not, leaving it to the
				// web view. Returning false keeps the web view handling every event as well.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					((MainPlayerGL) v.getContext()).onTouchEvent(event);
				else if (!(Math.abs(event.getY() - touchStartY) > Math.abs(event.getX() - touchStartX)))
					((MainPlayerGL) v.getContext()).onTouchEvent(event);
				return false;
			}

		});
		// Picture strip on the left, text on the right.
		contentsPanel.addView(imageViewer);
		contentsPanel.addView(webView);

		// initialize the image view
		imageView = new ImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isShown()) {
					// The cast holds because imageView is added directly to this viewer.
					AFAveArticleViewer viewer = (AFAveArticleViewer) v.getParent();
					viewer.clearImage();
				}

			}
		});
		// finally add the displayable contents to this view
		addView(imageView);
		// Added after imageView, so the contents panel draws on top of it.
		addView(contentsPanel);

		// fade-in animation
		fadeInAnimation = new AlphaAnimation(0.f, 1.f);
		fadeInAnimation.setStartOffset(0);
		fadeInAnimation.setDuration(400);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// when fade in is finished, finalize the ready state of the
				// view
				if (!ready) {

					// The scene change is posted to the activity's handler, while ready is set at
					// once so a second fade-in end does not post again.
					MainPlayerGL._myHandler.post(new Runnable() {

						public void run() {
							String sceneid = articleData.name;
							int[] newScene = ((MainPlayerGL) AFAveArticleViewer.this.getContext())._cinematic.locateScene(sceneid);
							// locateScene returns the scene index then the page index, and a
							// result of {0,0} leaves the controller's position untouched.
							if (newScene[0] != 0 || newScene[1] != 0) {

								((MainPlayerGL) AFAveArticleViewer.this.getContext()).playerController.sceneIndex = newScene[0];
								((MainPlayerGL) AFAveArticleViewer.this.getContext()).playerController.pageIndex = newScene[1];
								((MainPlayerGL) AFAveArticleViewer.this.getContext()).playerController.pendingArticlePrevious = true;
							}
							((MainPlayerGL) AFAveArticleViewer.this.getContext())._GLSurfaceView.requestRender();
							((MainPlayerGL) AFAveArticleViewer.this.getContext()).playerController.articleMode = true;
						}

					});
					ready = true;
				}
			}
		});

		// fade-out animation
		fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
		fadeOutAnimation.setStartOffset(0);
		fadeOutAnimation.setDuration(400);
		// Keeps alpha at zero after the animation, until visibility is set to GONE.
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// remove the view when fade out is finished
				setVisibility(View.GONE);
				orientationListener.disable();
				if (onClose != null)
					onClose.run();
				// Resetting the strip and ready lets the same viewer be shown again with a new
				// article.
				imageViewer.reset();
				ready = false;
				((MainPlayerGL) getContext())._GLSurfaceView.requestRender();
				// Removal is posted, so the parent is not changed while the animation callback is
				// still running.
				MainPlayerGL._myHandler.post(new Runnable() {

					public void run() {
						((ViewGroup) getParent()).removeView(AFAveArticleViewer.this);

					}

				});
			}
		});

		// apply fade-in animation
		setAnimation(fadeInAnimation);

		// The listener is enabled here and disabled when the fade-out ends.
		orientationListener = createOrientationListener();

		orientationListener.enable();

	}

	/**
	 * Returns null without an article, otherwise the [scene, page] pair for its sceneId.
	 */
	public int[] getScenePage() {
		if (articleData == null)
			return null;
		String scenename = articleData.sceneId;
		int[] scenePage = ((MainPlayerGL) getContext())._cinematic.locateScene(scenename);
		return scenePage;

	}

	/**
	 * The argument is ignored: the frame is always white and the web view transparent, so the
	 * white shows through the text.
	 */
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(0xFFFFFFFF);
		webView.setBackgroundColor(0x00000000);
	}

	/**
	 * Set articleData to show.
	 * 
	 * @param article
	 */
	public void setArticle(SceneSequence article) {
		// A null article is logged and leaves the current content in place.
		if (article == null) {
			Log.e("", "trying to display an article = null");
			return;
		}
		// if any, release previous data
		if (articleData != null) {
			// The previous pictures are released before the new shots are set.
			imageViewer.reset();
		}
		setBackgroundColor(0xFFFFFFFF);
		setArticleData(article);
		imageViewer.setPictures(articleData.shots);
		imageViewer.setOrientation(2);
		// The strip is one third of the screen width, for example 426 px on a 1280 px screen.
		imageViewer.setGlobalLayoutParams(new LinearLayout.LayoutParams(ScreenConfig.width / 3, ScreenConfig.height));
		imageViewer.setBackgroundColor(0xFFFFFFFF);

		// With no transition shots, a fixed placeholder paragraph is shown instead of an empty
		// page.
		if (articleData.transitionShots.isEmpty()) {
			Log.e("setArticle", "pkoi y a rien la ?");
			htmlContent = "<P ALIGN=\"LEFT\">" + "<FONT FACE=\"Arial\" SIZE=\"4\" COLOR=\"#000000\" LETTERSPACING=\"0\" KERNING=\"0\">" + "No text to be display." + "</FONT>" + "</P>";
		} else {
			htmlContent = "";
			for (int i = 0; i < articleData.transitionShots.size(); i++) {
				String html = articleData.transitionShots.get(i).effectName;
				htmlContent = htmlContent.concat(html);
			}
		}
		// set up html contents for the webView
		webView.loadDataWithBaseURL("fake://this/is/not/real", htmlContent, "text/html", "utf-8", "fake://this/is/not/real");

		// Clears the touch origin left over from the previous article.
		touchStartY = touchStartX = 0;
	}

	public final void applyOrientation(int orientation) {
		// Acts only while an enlarged image is both set and visible. The rotated copy is built
		// once and reused until clearImage.
		if (imageView.getVisibility() == View.VISIBLE && image != null) {

			// PORTRAIT
			if (orientation == portraitState) {
				// generate if necessary
				if (rotatedImage == null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(-90);

					// adapt to screen size
					int dx = 0, dy = 0;
					// Compares the image's aspect ratio with screen height over width. On an
					// 800x480 screen, a 1000x500 image has ratio 2, which is at least 0.6, so
					// dy=480 and dx=240. Both scale factors then come to 0.48, and the rotated
					// copy is 240x480, filling the screen height.
					if (((float) image.getWidth() / (float) image.getHeight()) >= (float) ScreenConfig.height / (float) ScreenConfig.width) {
						dy = ScreenConfig.height;
						dx = (int) (ScreenConfig.height * ((1.f * (float) image.getHeight()) / (float) image.getWidth()));
						imageView.setPadding(0, 0, 0, 0);
					} else {
						// Here both scale factors equal the screen width divided by the image
						// height, so the rotated copy fills the screen width.
						dx = ScreenConfig.width;
						dy = (int) (ScreenConfig.width * (1.f * (float) image.getWidth()) / (float) image.getHeight());
						imageView.setPadding(0, 0, 0, 0);
					}

					float scaleWidth = ((float) dy) / image.getWidth();
					float scaleHeight = ((float) dx) / image.getHeight();

					matrix.postScale(scaleWidth, scaleHeight);

					// recreate the new Bitmap
					rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
				}

				imageView.setImageBitmap(rotatedImage);
				// Recording the state stops the listener from reapplying the same orientation.
				orientationState = portraitState;
			} else {

				// LANDSCAPE
				orientationState = landscapeState;
				imageView.setImageBitmap(image);
			}
		}
	}

	/**
	 * Recycles both bitmaps. image must be non-null when this runs, and the click listener calls
	 * it only while the image view is shown.
	 */
	public final void clearImage() {
		imageView.setVisibility(View.GONE);
		bringChildToFront(webView);
		bringChildToFront(imageViewer);
		image.recycle();
		image = null;
		if (rotatedImage != null) {
			rotatedImage.recycle();
			rotatedImage = null;
		}
	}

	/**
	 * Showing re-enables the orientation listener, which the fade-out end disables.
	 */
	public final void toggleVisibility() {
		// if this view is hidden, show it
		if (getVisibility() == GONE) {
			setVisibility(VISIBLE);
			orientationListener.enable();
			// set fade-in animation
			startAnimation(fadeInAnimation);
		} else {
			// hide it
			startAnimation(fadeOutAnimation);
		}
	}

	public void setArticleData(SceneSequence articleData) {
		this.articleData = articleData;
	}

	public SceneSequence getArticleData() {
		return articleData;
	}

	public Runnable getOnClose() {
		return onClose;
	}

	public void setOnClose(Runnable onClose) {
		this.onClose = onClose;
	}

	public Runnable getOnTryToClose() {
		return onTryToClose;
	}

	public void setOnTryToClose(Runnable onTryToClose) {
		this.onTryToClose = onTryToClose;
	}

	/**
	 * @return the orientation listener
	 */
	private OrientationEventListener createOrientationListener() {

		OrientationEventListener orientationListener = new OrientationEventListener(getContext()) {

			@Override
			public void onOrientationChanged(int orientation) {

				// Portrait switches to landscape for angles strictly between 90 and 305, for
				// example 180. Landscape switches to portrait above 305 or below 90, for example
				// 0. Exactly 90 or 305 changes nothing. The listener's unknown value -1 counts as
				// below 90.
				if (orientationState == portraitState && orientation < 305 && orientation > 90)
					applyOrientation(landscapeState);
				if (orientationState == landscapeState && (orientation > 305 || orientation < 90))
					applyOrientation(portraitState);

			}
		};
		return orientationListener;
	}
}
