package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Pager of a slideshow: besides scrolling, it can go to an image with a fade.
 */
public class PagerDiaporama extends Pager
{
	public interface FadeEndListener
	{
		public void onFadeEnd();
	}

	/**
	 * True while a fade runs.
	 */
	public boolean fading;

	private FadeEndListener fadeEndListener;

	public PagerDiaporama(Context context, AVEDocument.NavigationModeType navigationMode)
	{
		super(context, navigationMode);
	}

	public void setFadeAnimationChangeIndexListener(FadeEndListener listener)
	{
		this.fadeEndListener = listener;
	}

	/**
	 * The slideshow follows its images through the index of the pager.
	 */
	public void addPageChangeListener(PageIndexListener listener)
	{
		addPageIndexListener(listener);
	}

	public void removePageChangeListener(PageIndexListener listener)
	{
		removePageIndexListener(listener);
	}

	public void setStartIndex(int index)
	{
		// A negative index starts the slideshow at its first image.
		currentPage = Math.max(0, index);
	}

	public void loadPages()
	{
		refreshScreens();
	}

	public void releasePages()
	{
		release();
	}

	public void preparePages()
	{
		prepareAppearCurrent(Direction.NONE);
	}

	public void startPages()
	{
		activateCurrent();
	}

	public void stopPages()
	{
		prepareDisappearCurrent();
	}

	public void scrollToIndex(GestureListener item, int index, long duration)
	{
		startAnimatedScroll(item, index, duration);
	}

	/**
	 * Fades the current image out, shows the image at the index and fades it in; each half takes
	 * half of the duration.
	 */
	public void fadeToIndex(final int index, long duration)
	{
		// Set before the fade-out starts and cleared only when the fade-in ends, so it covers both
		// halves.
		fading = true;
		// Each half lasts at least 1 ms: a duration of 0 or 1 gives halves of 1 ms, and 1000 gives
		// halves of 500 ms.
		final long halfDuration = Math.max(1, duration / 2);
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(halfDuration);
		fadeOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The image changes while the view is fully transparent, between the two halves.
				setCurrentPage(index, true);
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(halfDuration);
				fadeIn.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						fading = false;
						// The listener is optional. It is read only when the fade ends, so a
						// listener set during the fade still gets the call.
						if (fadeEndListener != null)
						{
							fadeEndListener.onFadeEnd();
						}
					}
				});
				startAnimation(fadeIn);
			}
		});
		startAnimation(fadeOut);
	}
}
