package com.ralvavan.playeranime.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.cinematic.ScreenConfig;
import com.ralvavan.cinematic.ShotView;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.ResourceCache;
import com.ralvavan.playeranime.ResourceLoader;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.BitmapUtils;

import java.util.Vector;

/**
 * AFAveImageViewer is a carousel image viewer component. It shows the current
 * image and its previous and next neighbours, which can be swiped.
 */
public class AFAveImageViewer extends FrameLayout {
	
	/** Scroll orientation: 1 = horizontal, 2 = vertical */
	int orientation = 1;
	
	/** Alignment: 1 = center, 2 = right/bottom, other = left/top */
	int align = 1;

	/** Viewer dimensions */
	int pictureHeight = 0, pictureWidth = 0;
	
	/** Spacing between pictures */
	int spacing = 10;

	/** The images */
	Vector<ShotView> pictures = null;

	/** Index of image currently shown on viewer */
	int currentIndex = 0;

	/** Scroll animator */
	ScrollAnimator scroller = null;

	/** Scroll params */
	int scrollOffset = 0, dragStart = 0;
	
	/** Image and view background color */
	int backgroundColor = 0;
	
	/** Neighbouring ImageViews' array: 0 = previous, 1 = current, 2 = next */
	ImageView[] neighbourViews = null;
	
	/** Swiping flag */
	private boolean animating = false;
	
	/** ACTION_DOWN motion event used for click detection */
	private MotionEvent downEvent = null;
	
	/** Context */
	Context context = null;
	
	/** Handler of main thread, used for posting runnables */
	Handler handler = null;
	
	/** The key the encrypted pictures are read with */
	String bookKey;
	
	/** Whether the pictures are encrypted */
	boolean encrypted;
	
	/**
	 * Creates an instance of image viewer.
	 */
	public AFAveImageViewer(Context context, boolean encrypted, String bookKey) {
		super(context);
		Log.d("PlayerAnime", "ImageViewer instanciation.");
		this.context = context;
		this.bookKey = bookKey;
		this.encrypted = encrypted;
		/** Get and store handler of main thread */
		handler = new Handler();
		this.pictures = new Vector<ShotView>();
		this.gestureDetector = new GestureDetector(new GestureListener());

		this.setOnTouchListener(new OnTouchListener() {
			public final boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	/**
	 * Sets the current layout params.
	 * 
	 * @param layoutParams the params to load
	 */
	public void setGlobalLayoutParams(LinearLayout.LayoutParams layoutParams) {
		
		/** Set global params */
		if (layoutParams != null) {
			this.pictureWidth = layoutParams.width;
			this.pictureHeight = layoutParams.height;
		}
		
		
		// With no pictures the viewer collapses to zero size; setPictures treats a zero width or
		// height as "not laid out yet" and skips loading.
		if (this.pictures.isEmpty()) {
			/** Set zero values to indicate that there isn't any pictures to show */
			this.pictureWidth = 0;
			this.pictureHeight = 0;
			super.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

		} 
		else {
			MarginLayoutParams m;
			
			/** Initial params */
			switch (orientation) {
			
			default:
				/** Horizontal carousel */
				m = new MarginLayoutParams(pictureWidth * 3 + spacing * 2, pictureHeight);
				// The view is three pictures plus two gaps wide, and the negative margins pull the
				// outer picture and gap on each side out of the parent, so only the middle slot
				// shows. Example: width 300, spacing 10 gives 920 wide with -310 margins.
				m.setMargins(-pictureWidth - spacing, 0, -pictureWidth - spacing, 0);
				super.setLayoutParams(new LinearLayout.LayoutParams(m));
				break;
				
			case 2:
				/** Vertical carousel */
				m = new MarginLayoutParams(pictureWidth, pictureHeight * 3 + spacing * 2);
				// Same three-slot layout as the horizontal case, stacked vertically with negative
				// top and bottom margins.
				m.setMargins(0, -pictureHeight - spacing, 0, -pictureHeight - spacing);
				super.setLayoutParams(new LinearLayout.LayoutParams(m));
				break;
			}
			if (layoutParams != null) {
				if (pictures != null) {
					loadPictureViews();
					fillNeighbours();
					layoutNeighbours();
				}
			}
		}
			
	}

	/**
	 * Resets the image viewer and sets default values
	 */
	public final void reset() {
		
		/** Clear pictures and reset stuff */
		this.pictures.removeAllElements();
		this.orientation = 1;
		this.align = 1;
		this.pictureHeight = 0; 
		this.pictureWidth = 0;
		this.spacing = 10;
		this.currentIndex = 0;
		this.scroller = null;
		this.scrollOffset = 0;
		this.dragStart = 0;
		this.backgroundColor = 0;
	}
	
	/**
	 * Sets the carousel pictures
	 * 
	 * @param pictures - Pictures to add
	 */
	public void setPictures(Vector<ShotView> pictures) {
		
		/** Add pictures to picture vector */
		this.pictures.addAll(pictures);
		// Views are only built once a size is known, because the scaling below divides by
		// pictureWidth and pictureHeight.
		if (!(this.pictureHeight == 0 || this.pictureWidth == 0)) {
			
			/** Load the pictures */
			loadPictureViews();
			fillNeighbours();
			this.layoutNeighbours();
		}
	}

	/**
	 * Sets image viewer background color
	 */
	@Override
	public void setBackgroundColor(int i) {
		/** Set background color */
		super.setBackgroundColor(i);
		this.backgroundColor = i;
	}

	/**
	 * Defines the orientation of image viewer
	 */
	public void setOrientation(int o) {
		if (o == 2)
			swipeThreshold = 80;
		else
			swipeThreshold = 120;
		if (o != orientation) {
			
			/** Set orientation parameter */
			orientation = o;
			this.setGlobalLayoutParams(null);
		}
	}

	/**
	 * Sets the image viewer alignment
	 */
	public void setAlign(int a) {
		/** Set image viewer alignment */
		align = a;
	}
	
	/**
	 * Loads image views
	 */
	private void loadPictureViews() {
		if (pictures == null)
			Log.e("AFAveViewer", " pictures aren't set  !");
		else if (!pictures.isEmpty()) {
			ImageView iv;
			if (this.getChildCount() != 0)
				this.removeAllViews();

			for (int i = 0; i < pictures.size(); i++) {

				/** Create Bitmap */
				iv = new ImageView(context);
				
				ResourceLoader rl = new
				  ResourceLoader(context, pictures.get(i).label, encrypted,
				  bookKey);
				 
				rl.basePath = ((MainPlayerGL)context).avePath;

				// The loader runs synchronously on this thread and is expected to leave the file
				// bytes in the shared cache under the picture label, which the next line reads.
				rl.run();

				byte[] imageByte = ResourceCache.getInstance().fileBytes.get(pictures.get(i).label);
				// If the cache holds no bytes for the label, imageByte.length throws; a byte array
				// that fails to decode gives a null bitmap and an empty view.
				Bitmap b = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
				
				if (b != null) {
					/** Scale bitmap */
					if ((float) b.getWidth() / (float) b.getHeight() >= (float) pictureWidth
							/ (float) pictureHeight) {
						
						/** Get values for scaled bitmap's height */
						int currWidth =  pictureWidth; 
						int currHeight = (int)(currWidth * (1.0f * (float) b.getHeight() / (float) b.getWidth()));
						
						Bitmap resizedBitmap = BitmapUtils.createScaledBitmapNRecycle(b,
					 			currWidth, currHeight, true);
						iv.setImageBitmap(resizedBitmap);
						
					} else {
						
						/** Get values for scaled bitmap's width */
						int currHeight = pictureHeight;
						int currWidth = (int) ((float) pictureHeight * (float) b
								.getWidth() / (float) b.getHeight());
						
						/** Setup scaled image */
                        iv.setImageBitmap(Bitmap.createScaledBitmap(b,
                                        currWidth, currHeight, true));

					}
				}
				iv.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				/** Set image background to bg color */
				iv.setBackgroundColor(backgroundColor);

				/** Store image view to object list */
				pictures.get(i).imageView=iv;
				
				// Child ids equal the picture index.
				iv.setId(i);
				addView(iv);

			}

		}
	}

	/**
	 * Lays out 0-2 neighbour images around the current one: 0 = previous
	 * image, 1 = current image, 2 = next image. Takes Viewer align parameter
	 * into account while positioning images.
	 */
	public final void layoutNeighbours() 
	{
		/** Pass if not scrolling and filled with pictures */
		if (!animating && !this.pictures.isEmpty()) {
			
			// Each view is a full-frame child whose left (or top) padding places it: previous at
			// scrollOffset, current at one slot plus spacing, next at two slots plus two spacings,
			// each plus its alignment offset.
			int offset = 0;
			if (this.orientation == 2) 
			{

				/** Set front view to current position */
				if (neighbourViews[2] != null) 
				{
					this.bringChildToFront(neighbourViews[2]);
					if (align == 1) 
					{
						// The alignment offset is computed from the view's size minus its current
						// padding, i.e. the image's own extent, so repeated passes do not
						// accumulate padding.
						offset = (pictureHeight - (neighbourViews[2].getHeight() - 
								neighbourViews[2].getPaddingTop())) / 2;
					} 
					else if (align == 2)
						offset = pictureHeight - (neighbourViews[2].getHeight() 
								- neighbourViews[2].getPaddingTop());
					neighbourViews[2].setPadding(0, pictureHeight * 2 + offset
							+ spacing * 2 + scrollOffset, 0, 0);
				}
				bringChildToFront(neighbourViews[1]);

				/** Determine neighbour view padding using align parameter */
				if (align == 1) 
				{
					offset = (pictureHeight - (neighbourViews[1].getHeight() - neighbourViews[1].getPaddingTop())) / 2;
					// A centre offset of exactly half the slot means the view had no measured
					// height yet; a fixed offset is used instead.
					if (offset == pictureHeight / 2)
						offset = 59;
				} 
				else if (align == 2)
					offset = pictureHeight 
					- (neighbourViews[1].getHeight() - neighbourViews[1].getPaddingTop());
				neighbourViews[1].setPadding(0, offset + pictureHeight + spacing + scrollOffset, 0, 0);

				/** Set behind view to current position */
				if (neighbourViews[0] != null) 
				{
					if (align == 1)
						offset = (pictureHeight - (neighbourViews[0].getHeight() - neighbourViews[0].getPaddingTop())) / 2;
					else if (align == 2)
						offset = pictureHeight - (neighbourViews[0].getHeight() - neighbourViews[0].getPaddingTop());
					
					/** Set view to front */
					this.bringChildToFront(neighbourViews[0]);
					// The previous view's alignment offset is computed but not applied; only
					// scrollOffset positions it.
					neighbourViews[0].setPadding(0, scrollOffset, 0, 0);
				}
			} 
			
			/** Orientation is horizontal */
			else {
				if (neighbourViews[2] != null) {
					this.bringChildToFront(neighbourViews[2]);
					/** Determine neighbour view padding using align parameter */
					if (align == 1) {
						offset = (pictureWidth - (neighbourViews[2].getWidth() - neighbourViews[2]
								.getPaddingLeft())) / 2;
					} else if (align == 2)
						offset = pictureWidth - (neighbourViews[2].getWidth() - neighbourViews[2]
								.getPaddingLeft());
					neighbourViews[2].setPadding(pictureWidth * 2 + offset + spacing * 2
							+ scrollOffset, 0, 0, 0);
				}
				bringChildToFront(neighbourViews[1]);
				if (align == 1) 
				{
					offset = (pictureWidth - (neighbourViews[1].getWidth() - neighbourViews[1].getPaddingLeft())) / 2;
							
				}
				else if (align == 2)
				{
					offset = pictureWidth - (neighbourViews[1].getWidth() - neighbourViews[1].getPaddingLeft());
				}
				neighbourViews[1].setPadding(offset + pictureWidth + spacing + scrollOffset, 0, 0, 0);
				if (neighbourViews[0] != null) 
				{
					if (align == 1)
					{
						offset = (pictureWidth - (neighbourViews[0].getWidth() - neighbourViews[0].getPaddingLeft())) / 2;
					}
					else if (align == 2)
					{
						offset = pictureWidth - (neighbourViews[0].getWidth() - neighbourViews[0].getPaddingLeft());
					}
					this.bringChildToFront(neighbourViews[0]);
					neighbourViews[0].setPadding(scrollOffset, 0, 0, 0);
				}
			}
		} 
		/** Skip this layout pass once after a scroll animation was started */
		else
			animating = false;
	}

	/**
	 * Detects flings and drags
	 */
	private GestureDetector gestureDetector;

	/**
	 * Implementation of the needed gesture callbacks.
	 */
	final class GestureListener extends GestureDetector.SimpleOnGestureListener 
	{

		/**
		 * Detects finger flinging. Snaps back if the fling is too short or
		 * too slow.
		 */
		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			float speed;
			float level;
			// Flings with more than 250 px of vertical travel are ignored so they do not count as
			// horizontal swipes.
			if (Math.abs(e1.getY() - e2.getY()) > 250) {
				return false;
			}

			if (e1.getX() - e2.getX() > swipeThreshold
					&& Math.abs(velocityX) > 200) {
				if (currentIndex < pictures.size() - 1) {
					level = Math.abs(velocityX);

					/** Set speed which varies depending on fling velocity. */
					if (level <= 900) {
						level = (level - 200) / 700;
						speed = level;
                        speed *= 0.08f;
                        speed += 0.02f;
                    }
                    else {
                        level = (level - 900) / 3100;
                        speed = level;
                        speed *= 0.4f;
                        speed += 0.1f;
                    }
					scrollToNext(speed);
					return true;
				}
			} else if (e2.getX() - e1.getX() > swipeThreshold
					&& Math.abs(velocityX) > 200) {
				if (currentIndex > 0) {
					level = Math.abs(velocityX);
					if (level <= 900) {
						level = (level - 200) / 700;
						speed = level;
                        speed *= 0.08f;
                        speed += 0.02f;
                    }
                    else {
                        level = (level - 900) / 3100;
                        speed = level;
                        speed *= 0.4f;
                        speed += 0.1f;
                    }
					scrollToPrevious(speed);
					return true;
				}
			}

			// scroll back to original position
			snapBack();
			return false;
		}

		/**
		 * Detect finger dragging.
		 */
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			/**
			 * set downEvent to null so that the release is not treated as a
			 * click.
			 */
			downEvent = null;

			// distanceX/Y are deltas since the previous scroll event, so the offset is accumulated
			// in dragStart rather than measured from the down point.
			final int x = (int) distanceX;
			final int y = (int) distanceY;

			// The update is posted so offset changes and layout run in order on the main thread
			// with the animator's posts.
			handler.post(new Runnable() {
				public final void run() {

					if (orientation == 1) {
						scrollOffset = dragStart - x;
					} else {
						scrollOffset = dragStart - y;
					}
					dragStart = scrollOffset;

					layoutNeighbours();
				}
			});

			return true;
		}

	}

	/**
	 * Detects touch events. ACTION_DOWN-ACTION_UP pairs are parsed into
	 * click-action. If photo clicked, it is shown full screen in the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isShown()) {
			return false;
		}

		// save and and check the view for click action
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event is kept for click detection and not passed to the gesture detector
			// here; onScroll clears it so a drag is not taken as a click.
			downEvent = event;
			return true;
		}

		/**
		 * Let gesture detector handle dragging and flinging. If returns
		 * true then drag/fling detected and return.
		 */
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {

			/**
			 * If we have ACTION_DOWN-ACTION_UP pair and both points are the
			 * same or almost the same, then it's a click event
			 */
			if (this.downEvent != null
					&& Math.abs(event.getX() - this.downEvent.getX()) < 5
					&& Math.abs(event.getY() - this.downEvent.getY()) < 5) {

				ResourceLoader rl = new ResourceLoader(context,
						pictures.get(currentIndex).label, encrypted, bookKey);

				rl.basePath = ((MainPlayerGL) getContext()).avePath;
				rl.run();

				byte[] imageByte = ResourceCache.getInstance().fileBytes.get(pictures.get(currentIndex).label);
				// The full image is reloaded at its original size for the full-screen view, then
				// fitted to the screen with the leftover split as equal padding on both sides.
				Bitmap b = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
				if (b == null)
					return true;

				// Assumes the grandparent view is an AFAveArticleViewer; any other nesting throws
				// ClassCastException.
				AFAveArticleViewer parent = (AFAveArticleViewer) ((getParent()).getParent());
				parent.image = b;
				if ((float) b.getWidth() / (float) b.getHeight() >= (float) ScreenConfig.width
						/ (float) ScreenConfig.height) {
					int currWidth = ScreenConfig.width;
					int currHeight = (int) (ScreenConfig.width * (1.0f * (float) b
							.getHeight() / (float) b.getWidth()));
					parent.image = Bitmap.createScaledBitmap(b, currWidth,
							currHeight, true);
					parent.imageView.setPadding(0,
							(ScreenConfig.height - currHeight) / 2, 0,
							(ScreenConfig.height - currHeight) / 2);
				} else {
					int currHeight = ScreenConfig.height;
					int currWidth = (int) (ScreenConfig.height * (float) b
							.getWidth() / (float) b.getHeight());
					parent.image = Bitmap.createScaledBitmap(b, currWidth,
							currHeight, true);
					parent.imageView.setPadding((ScreenConfig.width - currWidth)
							/ 2, 0, (ScreenConfig.width - currWidth) / 2, 0);
				}
				parent.imageView.setImageBitmap(parent.image);
				parent.imageView.setVisibility(View.VISIBLE);
				parent.imageView.setBackgroundColor(0xCC555555);
				parent.bringChildToFront(parent.imageView);
				return true;
			}

			/**
			 * Otherwise it's an up event - cancel dragging
			 */
			if (scrollOffset < -swipeThreshold) {
				if (currentIndex < pictures.size() - 1) {
					scrollToNext(0);
					return true;
				}
			} else if (scrollOffset > swipeThreshold) {
				if (currentIndex > 0) {
					scrollToPrevious(0);
					return true;
				}
			}
			snapBack();
			return true;
		}

		return false;

	}

	/**
	 * Process key events, specially DPad movements
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& (orientation == 1)) {
			// Only arrow keys matching the orientation move; every key is reported as handled.
			if (!(currentIndex == pictures.size() - 1))
				scrollToNext(0.0f);
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				&& (orientation == 1)) {
			if (!(currentIndex == 0))
				scrollToPrevious(0.0f);
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& (orientation == 2)) {
			if (!(currentIndex == pictures.size() - 1))
				scrollToNext(0.0f);
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)
				&& (orientation == 2)) {
			if (!(currentIndex == 0))
				scrollToPrevious(0.0f);
		}
		return true;
	}

	/**
	 * Fills neighbours of the current picture using the following naming:
	 * 0 = previous, 1 = current, 2 = next. Views are stored in the
	 * neighbourViews array.
	 */
	public final void fillNeighbours() 
	{
		int index = currentIndex;
		
		/** Check if pictures have been loaded */
		if (!this.pictures.isEmpty())
		{
			ImageView[] neighbours = new ImageView[3];
			/** Take from logical neighbours to previous, current and next */
			
			neighbours[1] = pictures.get(index).imageView;
			// At the ends of the list the missing neighbour is null, which layoutNeighbours checks
			// before use.
			if (index > 0) 
				neighbours[0] = pictures.get(index - 1).imageView;
			
			else 
				neighbours[0] = null;
			
			if (index < pictures.size() - 1) 
				neighbours[2] = pictures.get(index + 1).imageView;
			
			else 
				neighbours[2] = null;
			
			/** Save to field */
			this.neighbourViews = neighbours;
		}
	}

	/**
	 * Animates scrolling to next picture
	 * @param targetSpeed - The scrolling speed
	 */
	public final void scrollToNext(float targetSpeed) 
	{
		/** Set adequate default speed */
		if (targetSpeed <= 0)
			targetSpeed = 0.1f;
		int offset = pictureWidth;

		
		/** Set offset to picture height if vertical orientation */
		if (orientation == 2)
			offset = pictureHeight;
		
		// The drag accumulator is cleared so a later drag starts from the animated offset.
		dragStart = 0;

		/** Stop and trash the scroller if is still running */
		if (scroller != null) 
			scroller.running = false;
		
		/**
		 * Create new scroller.
		 */

		scroller = new ScrollAnimator(this, scrollOffset, -offset - spacing
				+ 10, targetSpeed);

		// Before starting scroller animation, set runnable that is called after
		// animation and refreshes neighbours for new positions
		scroller.onFinish = new Runnable() {
			public final void run() 
			{
				scroller = null;
				// The index is moved and offsets reset only once the animation ends; the bound
				// check guards against a second finish past the end.
				if (currentIndex < pictures.size() - 1) 
				{
					currentIndex++;
					fillNeighbours();
					scrollOffset = 0;
					dragStart = 0;
					layoutNeighbours();
				}
			}
		};

		/** Start the scroll animation */
		animating = true;
		this.scroller.start();
	}

	/**
	 * Animates scrolling to previous picture
	 */
	public final void scrollToPrevious(float targetSpeed) 
	{

		/** Set adequate default speed */
		if (targetSpeed <= 0)
			targetSpeed = 0.1f;
		int offset = pictureWidth;

		/** Set offset to picture height if vertical orientation */
		if (orientation == 2)
			offset = pictureHeight;

		dragStart = 0;

		/** Stop and trash the scroller if is still running */
		if (scroller != null)
			scroller.running = false;

		/**
		 * Create new scroller.
		 */

		scroller = new ScrollAnimator(this, scrollOffset, offset + spacing,
				targetSpeed);

		// Before starting scroller animation, set runnable that is called after
		// animation and refreshes neighbours for new positions
		scroller.onFinish = new Runnable() {
			public final void run() 
			{
				scroller = null;

				if (currentIndex > 0) {
					currentIndex--;
					fillNeighbours();
					scrollOffset = 0;
					dragStart = 0;
					layoutNeighbours();
				}
			}
		};

		/** Start the scroll animation */
		animating = true;
		this.scroller.start();
	}

	/** Controls swipe/fling snap-back to original place threshold */
	private static int swipeThreshold = 120;

	/**
	 * Moves images back to their position before dragging
	 */
	private void snapBack() 
	{
		dragStart = 0;
		

		/** Stop and trash the scroller if is still running */
		if (scroller != null)
			scroller.running = false;

		/**
		 * Create new scroller.
		 */

		scroller = new ScrollAnimator(this, scrollOffset, 0, 0.1f);
		animating = true;

		/** Reset scroller after snapback scrolling finished */
		scroller.onFinish = new Runnable() {
			public final void run() {
				scroller = null;
			}
		};

		/** Start the scrolling */
		scroller.start();

	}

}
