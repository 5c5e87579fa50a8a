/*
 * Shows an image under one or two crop rectangles that can each be held to an aspect ratio. When
 * the validate button is pressed, it writes each rectangle's part of the image as a JPEG and
 * reports the path to a ClippingListener. The rectangles are RectSelectionView overlays stacked in
 * this FrameLayout above the ImageView. Each one asks this class through executeApplyLimits to
 * bend its rectangle to its ratio, and calls onSelectionDraw to paint its frame. When the two
 * ratios differ, the screen orientation picks the active rectangle, which can pass its touches,
 * moves and width changes on to the other; when the ratios are equal, only the horizontal one is
 * shown. layoutSelections fits both rectangles to the displayed image bounds, either afresh after
 * a new image or proportionally after a size change.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.CameraView;
import com.ralvavan.utils.widgets.RectSelectionTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as limit executor and listener for both selection views, so ratio limits, frame drawing
 * and button clicks all meet in this class.
 */
public class ClippingImageView extends FrameLayout implements View.OnClickListener,
		RectSelectionTool.IRectLimitSelectionToolExecutor, RectSelectionTool.RectSelectionToolListener {

	/**
	 * Static and public, so all instances share it; init overwrites it with 65 dp in pixels, and
	 * it is the floor applyRatio keeps on either side and the width toRelativeRect requires.
	 */
	public static int minimumSize = 250;

	protected ImageView imageView;

	/**
	 * Inner, non-static class, so it can read the outer ratios and orientation locks; a view set
	 * through rectViewWhichCacthGesture follows this one's touches, centre and width changes.
	 */
	public class RectSelectionView extends RectSelectionTool {

		/**
		 * The selection that mirrors this one's gestures; null leaves this selection working
		 * alone. selectVertical and selectHorizontal rewire it so only the active selection drives
		 * the other.
		 */
		protected RectSelectionView rectViewWhichCacthGesture;

		/**
		 * Set by onScroll when a scroll arrives with no active selection; onTouchEvent then skips
		 * forwarding and orientation locking for one event and clears it.
		 */
		protected boolean ignoreTouch;

		public RectSelectionView(Context context, Rect availableSurface, Rect selection, RectSelectionToolListener listener) {
			super(context, availableSurface, selection, listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The base handling runs first, so any ignoreTouch set while it runs is seen by the
			// checks below.
			boolean isClickTouch = super.onTouchEvent(event);
			boolean isRectViewTouch = false;

			// The linked selection gets the same event through the base handler only, so it does
			// not forward it again; a user touch also locks the current orientation.
			if (rectViewWhichCacthGesture != null && !ignoreTouch) {
				lockOrientation();
				isRectViewTouch |= rectViewWhichCacthGesture.superOnTouchEvent(event);
			} else {
				// Reached without a link or while ignoring: an ignored event just clears the flag,
				// any other touch still locks the orientation.
				if (ignoreTouch) {
					ignoreTouch = false;
				} else if (!ignoreTouch) {
					lockOrientation();
				}
			}

			// Non-short-circuit OR of two already computed results: the event counts as handled if
			// either selection used it.
			return isClickTouch | isRectViewTouch;
		}

		@Override
		protected void boundToAvailableSurface(boolean resizeIfNeeded) {
			// Base bounding runs first, so the centre copied to the linked selection below is the
			// already bounded one.
			super.boundToAvailableSurface(resizeIfNeeded);
			// Keep the linked selection centred on this one
			if (rectViewWhichCacthGesture != null) {
				rectViewWhichCacthGesture.setRectCenter(this.getSelection().centerX(),
						this.getSelection().centerY());
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Width before the base scroll; it stays 0 when no selection is active, and
			// ignoreTouch is then set so the touch is neither forwarded nor used for locking.
			float initialWidth = 0;
			if (!hasActiveSelection()) {
				ignoreTouch = true;
			} else {
				initialWidth = this.getSelection().width();
			}

			boolean result = super.onScroll(e1, e2, distanceX, distanceY);

			if (hasActiveSelection() && rectViewWhichCacthGesture != null) {

				float newWidth = this.getSelection().width();

				// Scales the link by the same proportion this selection's width changed, e.g. 400
				// to 440 px gives 1.1; bounding the link afterwards also recentres any selection
				// linked to it.
				rectViewWhichCacthGesture.applyScaleFactor(newWidth / initialWidth);
				rectViewWhichCacthGesture.boundToAvailableSurface(false);
			}

			return result;
		}

		public RectSelectionView getRectViewWhichCacthGesture() {
			return rectViewWhichCacthGesture;
		}

		public void setRectViewWhichCacthGesture(RectSelectionView rectViewWhichCacthGesture) {
			this.rectViewWhichCacthGesture = rectViewWhichCacthGesture;
		}

		/**
		 * Acts only when the ratios differ: a touch in portrait sets portraitLocked and in
		 * landscape sets landscapeLocked. After that, selectHorizontal no longer links horizontal
		 * to vertical once portrait is locked, and selectVertical no longer links vertical to
		 * horizontal once landscape is locked. The setImage methods clear both locks.
		 */
		private void lockOrientation() {
			if (horizontalRatio != verticalRatio) {
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					portraitLocked = true;
				} else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					landscapeLocked = true;
				}
			}
		}

		// Runs only the base selection handling, without forwarding to the linked selection
		private boolean superOnTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Held to horizontalRatio through executeApplyLimits and saved to hFilePath on validate; the
	 * only selection shown when the ratios are equal.
	 */
	protected RectSelectionView horizontalSelection;

	/**
	 * Held to verticalRatio; hidden when the two ratios are equal, and saved to vFilePath
	 * otherwise.
	 */
	protected RectSelectionView verticalSelection;

	protected RelativeLayout buttonLayout;

	protected Button validateButton;

	protected Button cancelButton;

	protected BitmapWrapper verticalArrow;

	protected BitmapWrapper horizontalArrow;

	protected LayoutParams imageParams;

	protected LayoutParams selectionParams;

	protected LayoutParams buttonLayoutParams;

	protected RelativeLayout.LayoutParams validateParams;

	protected RelativeLayout.LayoutParams cancelParams;

	protected ClippingListener listener;
	/**
	 * Set by lockOrientation on user touches and cleared when a new image is set; each one blocks
	 * one direction of the selection link.
	 */
	protected boolean portraitLocked;
	protected boolean landscapeLocked;

	protected boolean flipped = false;
	/**
	 * Despite the names, onSelectionDraw paints the horizontal selection with selectedPaint and
	 * the vertical one with unselectedPaint; whichever paint is opaque white also gets a shadow
	 * and corner marks.
	 */
	protected Paint unselectedPaint = new Paint();
	protected Paint cornerPaint = new Paint();
	protected Paint selectedPaint = new Paint();

	/**
	 * Target width-to-height ratios of the two selections; 0 means no ratio limit. Equal values,
	 * such as the 0 left by every constructor except the ratio one, make the view work with a
	 * single selection.
	 */
	protected float verticalRatio = 0;
	protected float horizontalRatio = 0;

	/**
	 * Output paths for the two crops; a null or empty path makes saveClipping fall back to a file
	 * from CameraView.
	 */
	protected String hFilePath;
	protected String vFilePath;

	/**
	 * Makes the vertical selection active: it is raised above the horizontal one with the buttons
	 * kept on top, and it gets the dimmed outside area plus an opaque white 3 dp frame with
	 * corners. The horizontal one loses its link and dimming and is drawn 1 dp translucent. The
	 * vertical one drives the horizontal unless landscape is locked. Nothing changes when the
	 * ratios are equal.
	 */
	public final void selectVertical() {

		if (horizontalRatio != verticalRatio) {

			bringChildToFront(verticalSelection);
			bringChildToFront(buttonLayout);
			horizontalSelection.setRectViewWhichCacthGesture(null);
			horizontalSelection.setOutPaintingZoneColor(0x00000000);
			verticalSelection.setOutPaintingZoneColor(0x99000000);

			unselectedPaint.setColor(0xFFFFFFFF);
			unselectedPaint.setStrokeWidth(Pixels.convertDipsToPixels(getContext(), 3));

			selectedPaint.setColor(0x99FFFFFF);
			selectedPaint.setStrokeWidth(Pixels.convertDipsToPixels(getContext(), 1));

			if (!landscapeLocked) {
				verticalSelection.setRectViewWhichCacthGesture(horizontalSelection);
			}

			requestLayout();
			invalidate();

		}

	}

	/**
	 * Mirror of selectVertical for the horizontal selection: a 5 dp white frame against a 2 dp
	 * translucent one, linked to the vertical selection unless portrait is locked.
	 */
	public final void selectHorizontal() {

		if (horizontalRatio != verticalRatio) {

			bringChildToFront(horizontalSelection);
			bringChildToFront(buttonLayout);
			verticalSelection.setRectViewWhichCacthGesture(null);
			verticalSelection.setOutPaintingZoneColor(0x00000000);
			horizontalSelection.setOutPaintingZoneColor(0x99000000);

			selectedPaint.setColor(0xFFFFFFFF);
			selectedPaint.setStrokeWidth(Pixels.convertDipsToPixels(getContext(), 5));

			unselectedPaint.setColor(0x99FFFFFF);
			unselectedPaint.setStrokeWidth(Pixels.convertDipsToPixels(getContext(), 2));

			if (!portraitLocked) {
				horizontalSelection.setRectViewWhichCacthGesture(verticalSelection);
			}

			requestLayout();
			invalidate();
		}
	}

	/**
	 * Builds the children once, from every constructor and before any image is set, so each
	 * selection starts as a 1x1 rectangle inside the display-sized fallback of getImageBounds.
	 */
	private void init() {

		// Overwrites the shared static default, for every instance, with 65 dp converted to
		// pixels.
		minimumSize = Pixels.convertDipsToPixels(getContext(), 65);

		// Paint
		cornerPaint.setColor(Color.WHITE);

		imageView = new ImageView(getContext());

		// Both selections get the same starting surface; layoutSelections replaces it once an
		// image is set or the image view's bounds change.
		horizontalSelection = new RectSelectionView(getContext(), getImageBounds(), new Rect(0, 0, 1, 1), this);
		verticalSelection = new RectSelectionView(getContext(), getImageBounds(), new Rect(0, 0, 1, 1), this);
		buttonLayout = new RelativeLayout(getContext());
		validateButton = new Button(getContext());
		cancelButton = new Button(getContext());

		validateButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
		cancelButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));

		imageView.setAdjustViewBounds(true);
		horizontalSelection.setLimitExecutor(this);
		horizontalSelection.setMinimumRectSize(minimumSize);
		// The horizontal selection starts linked to the vertical one until selectVertical or
		// selectHorizontal rewires the pair.
		horizontalSelection.setRectViewWhichCacthGesture(verticalSelection);
		verticalSelection.setLimitExecutor(this);
		verticalSelection.setMinimumRectSize(minimumSize);
		verticalArrow = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_cameracapture_vertical_arrow, null);
		horizontalArrow = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_cameracapture_horizontal_arrow,
				null);

		// Equal ratios mean one selection: the vertical one is hidden, no arrows are loaded so
		// none are drawn, and the horizontal frame is painted opaque white so it gets corner
		// marks.
		if (verticalRatio == horizontalRatio) {
			verticalSelection.setVisibility(View.INVISIBLE);

			selectedPaint.setColor(Color.WHITE);
			selectedPaint.setStrokeWidth(Pixels.convertDipsToPixels(getContext(), 5));
		} else {
			verticalArrow.load();
			horizontalArrow.load();
		}

		// Flipped mode takes the horizontal ratio as the inverse of the vertical one and shows
		// both selections with their arrows.
		if (flipped) {
			horizontalRatio = 1 / verticalRatio;
			verticalSelection.setVisibility(View.VISIBLE);
			verticalArrow.load();
			horizontalArrow.load();
		}

		// The validate button needs an id because the cancel button is placed above it by a
		// RelativeLayout rule.
		validateButton.setId(EngineResources.Ids.afdpreaderengine_cameracapture_validate_button);

		ViewUtils.setBackgroundDrawable(cancelButton, getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_cancel_button));
		ViewUtils.setBackgroundDrawable(validateButton, getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_validate_button));
		int margin = Pixels.convertDipsToPixels(getContext(), 7);

		imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.gravity = Gravity.CENTER;

		selectionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		selectionParams.gravity = Gravity.CENTER;

		// The buttons form a full-height column at the top right: validate is centred, and cancel
		// sits just above it with 7 dp vertical margins.
		buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		buttonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

		cancelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		validateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		cancelParams.setMargins(0, margin, 0, margin);
		cancelParams.addRule(RelativeLayout.ABOVE, validateButton.getId());
		cancelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		validateParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		cancelButton.setOnClickListener(this);
		validateButton.setOnClickListener(this);

		// When the image view's bounds change, as on rotation or a resize, this re-picks the
		// active selection from the orientation and rescales both selections rather than resetting
		// them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
						if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							selectVertical();
						} else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							selectHorizontal();
						}
						// false keeps each selection's position relative to the image bounds.
						layoutSelections(false);
					}
				}

			});
		} else {
			// On scrute la taille de la view à chaque changement pour
			// réappliquer le bon ratio (Cas du passage du mode splitscreen au
			// mode plein écran / ou de la rotation du tel).
			imageView = new ImageView(getContext()) {

				// Platforms without layout-change listeners get the same work from onSizeChanged;
				// the active selection is chosen before the base call, and the selections are
				// relaid after it.
				@Override
				protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						selectVertical();
					} else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						selectHorizontal();
					}
					super.onSizeChanged(w, h, oldw, oldh);
					layoutSelections(false);
				}

			};
		}

		buttonLayout.addView(cancelButton, cancelParams);
		buttonLayout.addView(validateButton, validateParams);

		// Add order sets the stacking: image at the bottom, then the vertical and horizontal
		// selections, and the buttons on top until selectVertical or selectHorizontal reorders the
		// children.
		addView(imageView, imageParams);
		addView(verticalSelection, selectionParams);
		addView(horizontalSelection, selectionParams);
		addView(buttonLayout, buttonLayoutParams);
	}

	/**
	 * Crops with ViewUtils.drawViewRect on the image view, using the selection rounded to whole
	 * pixels, then writes the result as a JPEG at quality 85. The listener gets the path only
	 * after the write succeeds; file errors are caught and end the save with no callback.
	 */
	private void saveClipping(String imagePath, RectF selectedZone) {

		Rect rect = new Rect();
		selectedZone.round(rect);
		Bitmap bitmap = ViewUtils.drawViewRect(imageView, rect, null);

		if (TextUtils.isEmpty(imagePath)) {
			// A null or empty path falls back to CameraView.getOutputMediaFile; the check below
			// still guards the write.
			imagePath = CameraView.getOutputMediaFile(1).getAbsolutePath();
		}

		if (!TextUtils.isEmpty(imagePath)) {
			try {
				File file = new File(imagePath);

				// Missing parent directories and the file are created before the stream opens.
				if (!file.exists()) {
					File parentDirectory = new File(file.getParent());

					if (!parentDirectory.exists()) {
						parentDirectory.mkdirs();
					}

					file.createNewFile();
				}

				FileOutputStream outputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
				outputStream.flush();
				outputStream.close();

				if (listener != null) {
					listener.onClippingSaved(imagePath);
				}

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * No ratios are given, so both stay 0 and a single selection with no ratio limit is used.
	 */
	public ClippingImageView(Context context) {
		super(context);
		init();
	}

	/**
	 * The only constructor that sets ratios; they are assigned before init, which decides between
	 * one and two selections from them.
	 */
	public ClippingImageView(Context context, float verticalRatio, float horizontalRatio) {
		super(context);
		this.verticalRatio = verticalRatio;
		this.horizontalRatio = horizontalRatio;

		init();
	}

	public ClippingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClippingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each image setter clears the orientation locks and resets both selections to their default
	 * placement for the new image.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		portraitLocked = false;
		landscapeLocked = false;
		layoutSelections(true);
	}

	public void setImageRessource(int ressourceId) {
		imageView.setImageResource(ressourceId);
		portraitLocked = false;
		landscapeLocked = false;
		layoutSelections(true);
	}

	public void setImageUri(Uri uri) {
		imageView.setImageURI(uri);
		portraitLocked = false;
		landscapeLocked = false;
		layoutSelections(true);
	}

	public String getVFilePath() {
		return vFilePath;
	}

	public void setVFilePath(String vFilePath) {
		this.vFilePath = vFilePath;
	}

	public String getHFilePath() {
		return hFilePath;
	}

	public void setHFilePath(String hFilePath) {
		this.hFilePath = hFilePath;
	}

	public ClippingListener getOnClippingImageViewListener() {
		return listener;
	}

	public void setOnClippingImageViewListener(ClippingListener listener) {
		this.listener = listener;
	}

	/**
	 * Required by RectSelectionToolListener; nothing is done at the start or end of an
	 * interaction.
	 */
	@Override
	public void onRectUserInteractionStart() {
	}

	@Override
	public void onRectUserInteractionEnd() {
	}

	/**
	 * Called by each selection view to paint its frame. The horizontal selection is recognised by
	 * equal coordinates, so when both selections hold the same rectangle both are painted as the
	 * horizontal one.
	 */
	@Override
	public void onSelectionDraw(Canvas canvas, RectF selection) {

		Paint handleColor = unselectedPaint;

		if (selection.equals(horizontalSelection.getSelection())) {

			// Play with alpha to make inactive rect clearer
			handleColor = selectedPaint;

			if (horizontalArrow.loaded()) {
				// The arrow sits in the bottom-right corner, inset by the frame's stroke width.
				float xArrow = selection.right - horizontalArrow.get().getWidth() - handleColor.getStrokeWidth();
				float yArrow = selection.bottom - horizontalArrow.get().getHeight() - handleColor.getStrokeWidth();
				canvas.drawBitmap(horizontalArrow.get(), xArrow, yArrow, new Paint());
			}

		} else {
			if (verticalArrow.loaded()) {

				float xArrow = selection.right - verticalArrow.get().getWidth() - handleColor.getStrokeWidth();
				float yArrow = selection.bottom - verticalArrow.get().getHeight() - handleColor.getStrokeWidth();

				canvas.drawBitmap(verticalArrow.get(), xArrow, yArrow, new Paint());
			}
		}

		// Each edge is shifted inward by half the stroke, so the whole line stays inside the
		// selection rectangle.
		canvas.drawLine(selection.left + handleColor.getStrokeWidth() / 2, selection.top, selection.left + handleColor.getStrokeWidth() / 2,
				selection.bottom, handleColor);

		canvas.drawLine(selection.right - handleColor.getStrokeWidth() / 2, selection.top, selection.right - handleColor.getStrokeWidth() / 2,
				selection.bottom, handleColor);

		canvas.drawLine(selection.left, selection.top + handleColor.getStrokeWidth() / 2, selection.right, selection.top + handleColor
				.getStrokeWidth() / 2, handleColor);

		canvas.drawLine(selection.left, selection.bottom - handleColor.getStrokeWidth() / 2, selection.right, selection.bottom
				- handleColor.getStrokeWidth() / 2, handleColor);

		// Corners
		if (handleColor.getColor() == Color.WHITE) {
			// Only an opaque white frame, meaning the active selection or the single one, gets the
			// nine-patch shadow grown outward by its padding and four 10 dp corner marks.
			NinePatchDrawable shadow = (NinePatchDrawable) getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_shadow);
			Rect shadowPadding = new Rect();
			shadow.getPadding(shadowPadding);
			if (shadow != null) {
				shadow.setBounds((int) selection.left - shadowPadding.left, (int) (selection.top - shadowPadding.top),
						(int) selection.right + shadowPadding.right, (int) (selection.bottom + shadowPadding.left));
				shadow.draw(canvas);
			}

			int cornerSize = Pixels.convertDipsToPixels(getContext(), 10);
			drawCorner(canvas, selection.left, selection.top, cornerSize, cornerPaint);
			drawCorner(canvas, selection.left, selection.bottom, cornerSize, cornerPaint);
			drawCorner(canvas, selection.right, selection.top, cornerSize, cornerPaint);
			drawCorner(canvas, selection.right, selection.bottom, cornerSize, cornerPaint);
		}
	}

	/**
	 * Draws a square outline of side size centred on the given point, each side inset by half the
	 * stroke; size / 2 is integer division, so an odd size loses a pixel, e.g. 31 gives a 30-pixel
	 * square.
	 */
	private static void drawCorner(Canvas canvas, float centerX, float centerY, int size, Paint paint) {

		// Vertical left
		canvas.drawLine(centerX - size / 2 + paint.getStrokeWidth() / 2, centerY - size / 2,
				centerX - size / 2 + paint.getStrokeWidth() / 2, centerY + size / 2, paint);

		// Vertical Right
		canvas.drawLine(centerX + size / 2 - paint.getStrokeWidth() / 2, centerY - size / 2, centerX + size / 2 - paint.getStrokeWidth() / 2,
				centerY + size / 2, paint);

		// Horizontal top
		canvas.drawLine(centerX - size / 2, centerY - size / 2 + paint.getStrokeWidth() / 2, centerX + size / 2, centerY - size / 2
				+ paint.getStrokeWidth() / 2, paint);

		// Horizontal bottom
		canvas.drawLine(centerX - size / 2, centerY + size / 2 - paint.getStrokeWidth() / 2, centerX + size / 2, centerY + size / 2
				- paint.getStrokeWidth() / 2, paint);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Equal ratios save only the horizontal selection; otherwise both are saved, horizontal
		// first, so the listener may get onClippingSaved twice.
		if (view == validateButton) {
			if (horizontalRatio == verticalRatio) {
				saveClipping(hFilePath, horizontalSelection.getSelection());
			} else {
				saveClipping(hFilePath, horizontalSelection.getSelection());
				saveClipping(vFilePath, verticalSelection.getSelection());
			}

		} else if (view == cancelButton) {
			if (listener != null) {
				listener.onClippingCanceled();
			}
		}
	}

	/**
	 * Callback from each selection view that fits its rectangle to that view's ratio; a tool that
	 * is neither selection gets an empty rectangle.
	 */
	@Override
	public RectF executeApplyLimits(RectSelectionTool rectSelectionTool) {

		if (rectSelectionTool == horizontalSelection) {
			return applyRatio(horizontalRatio, rectSelectionTool);
		} else if (rectSelectionTool == verticalSelection) {
			return applyRatio(verticalRatio, rectSelectionTool);
		}

		return new RectF();
	}

	/**
	 * Works on a copy of the tool's selection and returns it; a ratio of 0 or less returns the
	 * copy unchanged. The ratio is width over height and is compared at two decimals; the border
	 * being dragged decides which edges move.
	 */
	private static RectF applyRatio(float ratio, RectSelectionTool rectSelectionTool) {

		RectF selection = new RectF(rectSelectionTool.getSelection());

		// Worked example, ratio 1.5 on a 300 x 250 selection: deltaHWidth = 250 * 1.5 - 300 = 75
		// is the width change that fits the current height, and deltaWHeight = 300 / 1.5 - 250 =
		// -50 is the height change that fits the current width.
		if (ratio > 0) {

			// Compute the difference
			int deltaHWidth = (int) (selection.height() * ratio - selection.width());
			int deltaWHeight = (int) (selection.width() / ratio - selection.height());

			// Round to check that the ratio is valid
			if (Math.round(selection.width() / selection.height() * 100) / 100f != Math.round(ratio * 100) / 100f) {

				// A corner drag moves only the two edges at that corner: the height changes when
				// the rectangle is narrower than the ratio, so in the example the top moves down
				// 50 to give 300 x 200. A side drag splits the height change, a top or bottom drag
				// splits the width change, and a drag with no border flagged falls through to the
				// block below.
				boolean correctionNeeded = false;
				// Check which border is touched
				if (rectSelectionTool.isLeftBorderSelected() && rectSelectionTool.isTopBorderSelected()) {

					if (ratio >= selection.width() / selection.height()) {
						selection.top -= deltaWHeight;
					} else {
						selection.left -= deltaHWidth;
					}
				} else if (rectSelectionTool.isRightBorderSelected() && rectSelectionTool.isBottomBorderSelected()) {

					if (ratio >= selection.width() / selection.height()) {
						selection.bottom += deltaWHeight;
					} else {
						selection.right += deltaHWidth;
					}
				} else if (rectSelectionTool.isLeftBorderSelected() && rectSelectionTool.isBottomBorderSelected()) {

					if (ratio >= selection.width() / selection.height()) {
						selection.bottom += deltaWHeight;
					} else {
						selection.left -= deltaHWidth;
					}
				} else if (rectSelectionTool.isRightBorderSelected() && rectSelectionTool.isTopBorderSelected()) {

					if (ratio >= selection.width() / selection.height()) {
						selection.top -= deltaWHeight;
					} else {
						selection.right += deltaHWidth;
					}
				} else if ((rectSelectionTool.isLeftBorderSelected()) || (rectSelectionTool.isRightBorderSelected())) {

					// The halves use integer division, so an odd delta leaves the result one pixel
					// short.
					selection.top -= deltaWHeight / 2;
					selection.bottom += deltaWHeight / 2;
				} else if ((rectSelectionTool.isTopBorderSelected()) || (rectSelectionTool.isBottomBorderSelected())) {

					selection.left -= deltaHWidth / 2;
					selection.right += deltaHWidth / 2;
				} else {
					correctionNeeded = true;
				}

				// Correct the bug caused from cornerSelected bug when the user drags with 2 fingers
				// Round to check that the ratio is valid
				if (Math.round(selection.width() / selection.height() * 100) / 100f != Math.round(ratio * 100) / 100f && correctionNeeded
						&& selection.height() != 0) {
					// Same choice as a corner drag but centred: in the example the top and bottom
					// each move in by 25, giving 300 x 200.
					if (ratio >= selection.width() / selection.height()) {
						selection.top -= deltaWHeight / 2;
						selection.bottom += deltaWHeight / 2;
					}

					else if (ratio < selection.width() / selection.height()) {
						selection.left -= deltaHWidth / 2;
						selection.right += deltaHWidth / 2;
					}
				}
			}

			// Store current center before applying resize correction
			float currentCenterX = selection.centerX();
			float currentCenterY = selection.centerY();

			// Check that the selection is in the available surface
			if (selection.height() >= rectSelectionTool.getAvailableSurface().height()) {

				// Taller than the surface: pinned to its top and bottom, and the width changes by
				// the delta computed before the ratio correction. Only the first matching case of
				// this chain applies.
				selection.top = rectSelectionTool.getAvailableSurface().top;
				selection.bottom = rectSelectionTool.getAvailableSurface().bottom;
				selection.left -= deltaHWidth / 2;
				selection.right += deltaHWidth / 2;

			} else if (selection.width() >= rectSelectionTool.getAvailableSurface().width()) {

				// The same pinning, done horizontally, for a rectangle at least as wide as the
				// surface.
				selection.left = rectSelectionTool.getAvailableSurface().left;
				selection.right = rectSelectionTool.getAvailableSurface().right;
				selection.top -= deltaWHeight / 2;
				selection.bottom += deltaWHeight / 2;

			} else if (selection.height() < minimumSize) {
				// Too short: the height becomes minimumSize about the stored centre and the width
				// follows the ratio, e.g. minimumSize 195 and ratio 1.5 give 194 x 290, since both
				// halves are truncated to int.
				selection.top = currentCenterY - minimumSize / 2;
				selection.bottom = currentCenterY + minimumSize / 2;
				selection.left = currentCenterX - (int) (selection.height() * ratio / 2);
				selection.right = currentCenterX + (int) (selection.height() * ratio / 2);
			} else if (selection.width() < minimumSize) {
				// Too narrow: the mirror case, with the width set to minimumSize and the height
				// found by dividing by the ratio.
				selection.left = currentCenterX - minimumSize / 2;
				selection.right = currentCenterX + minimumSize / 2;
				selection.top = currentCenterY - (int) (selection.width() / ratio / 2);
				selection.bottom = currentCenterY + (int) (selection.width() / ratio / 2);
			}
		}
		return selection;

	}

	/**
	 * Gives the first rectangle's edges as fractions of the second's size, measured from its
	 * top-left, e.g. a selection from x 150 to 850 on a surface at x 0 and 1000 wide gives left
	 * 0.15 and right 0.85. Returns null when either rectangle is null, when either width is not
	 * above minimumSize, or when either left edge is negative; layoutSelections then uses the
	 * default placement.
	 */
	private static RectF toRelativeRect(RectF relativeTo, RectF selection) {

		RectF result = null;

		if (relativeTo != null && selection != null) {

			if (relativeTo.width() > minimumSize && selection.width() > minimumSize) {

				if (relativeTo.left >= 0 && selection.left >= 0) {

					result = new RectF();

					result.left = (relativeTo.left - selection.left) / selection.width();
					result.right = (relativeTo.right - selection.left) / selection.width();
					result.top = (relativeTo.top - selection.top) / selection.height();
					result.bottom = (relativeTo.bottom - selection.top) / selection.height();
				}
			}
		}
		return result;
	}

	/**
	 * Places both selections inside the current image bounds. With reset false it restores each
	 * selection's relative position; with reset true, or when no relative position could be taken,
	 * each gets the largest rectangle of its ratio centred in the image, then scaled by 0.7.
	 */
	public final void layoutSelections(boolean reset) {

		RectF verticalSelectionRelativePosition = null;
		RectF horizontalSelectionRelativePosition = null;

		// Relative positions are taken before setAvailableSurface below replaces the old surface
		// they are measured against.
		if (!reset) {
			verticalSelectionRelativePosition = toRelativeRect(verticalSelection.getSelection(),
					verticalSelection.getAvailableSurface());
			horizontalSelectionRelativePosition = toRelativeRect(horizontalSelection.getSelection(),
					horizontalSelection.getAvailableSurface());
		}

		int imageViewWidth;
		int imageViewHeight;

		int left;
		int right;
		int top;
		int bottom;

		Rect imageBounds = getImageBounds();

		horizontalSelection.setAvailableSurface(imageBounds);
		verticalSelection.setAvailableSurface(imageBounds);

		imageViewWidth = imageBounds.width();
		imageViewHeight = imageBounds.height();

		// verticalRatio is used directly when it is wider than the image, and inverted otherwise.
		// A ratio of 0 falls back to the image's own proportions.
		float ratioStart;
		// Example on 1000 x 800 image bounds (aspect 1.25): verticalRatio 0.75 is narrower, so
		// ratioStart is 1 / 0.75 and the default rectangle is 800 high and about 600 wide,
		// starting about 200 px from the left. A ratio of 0 gives the whole image.
		if (verticalRatio >= (float) imageViewWidth / imageViewHeight) {
			ratioStart = verticalRatio;
		} else {
			ratioStart = verticalRatio > 0 ? 1 / verticalRatio : (float) imageViewHeight / imageViewWidth;
		}

		if (verticalSelectionRelativePosition == null) {
			if (verticalRatio >= (float) imageViewWidth / imageViewHeight) {
				left = imageBounds.left;
				top = imageBounds.top + (int) ((imageBounds.height() - imageBounds.width() / ratioStart) / 2);
				right = left + imageBounds.width();
				bottom = (int) (imageBounds.width() / ratioStart + top);
			} else {
				left = imageBounds.left + (int) ((imageBounds.width() - imageBounds.height() / ratioStart) / 2);
				top = imageBounds.top;
				right = (int) (imageBounds.height() / ratioStart + left);
				bottom = top + imageBounds.height();
			}

		} else {

			// Fractions are scaled by the surface read after setAvailableSurface above, then
			// offset from the new image bounds.
			RectF currentAvailableAreaVertical = verticalSelection.getAvailableSurface();

			left = imageBounds.left + (int) (currentAvailableAreaVertical.width() * verticalSelectionRelativePosition.left);
			top = imageBounds.top + (int) (currentAvailableAreaVertical.height() * verticalSelectionRelativePosition.top);
			right = imageBounds.left + (int) (currentAvailableAreaVertical.width() * verticalSelectionRelativePosition.right);
			bottom = imageBounds.top + (int) (currentAvailableAreaVertical.height() * verticalSelectionRelativePosition.bottom);
		}

		verticalSelection.setSelection(new Rect(left, top, right, bottom));

		if (verticalSelectionRelativePosition == null) {
			// Only fresh default placements are scaled to 70%; restored positions keep their size.
			verticalSelection.applyScaleFactor(0.7f);
		}

		if (horizontalSelectionRelativePosition == null) {

			// Same default placement for the horizontal ratio, e.g. 1.5 on a 1000 x 800 image
			// gives the full width and a height of about 666, centred vertically.
			if (horizontalRatio >= (float) imageViewWidth / imageViewHeight) {
				ratioStart = horizontalRatio;
			} else {
				ratioStart = horizontalRatio > 0 ? 1 / horizontalRatio : (float) imageViewHeight / imageViewWidth;
			}

			if (horizontalRatio >= (float) imageViewWidth / imageViewHeight) {
				left = imageBounds.left;
				top = imageBounds.top + (int) ((imageBounds.height() - imageBounds.width() / ratioStart) / 2);
				right = left + imageBounds.width();
				bottom = (int) (imageBounds.width() / ratioStart + top);
			} else {
				left = imageBounds.left + (int) ((imageBounds.width() - imageBounds.height() / ratioStart) / 2);
				top = imageBounds.top;
				right = (int) (imageBounds.height() / ratioStart + left);
				bottom = top + imageBounds.height();
			}
		} else {

			RectF currentAvailableAreaHorizontal = horizontalSelection.getAvailableSurface();

			left = imageBounds.left + (int) (currentAvailableAreaHorizontal.width() * horizontalSelectionRelativePosition.left);
			top = imageBounds.top + (int) (currentAvailableAreaHorizontal.height() * horizontalSelectionRelativePosition.top);
			right = imageBounds.left + (int) (currentAvailableAreaHorizontal.width() * horizontalSelectionRelativePosition.right);
			bottom = imageBounds.top + (int) (currentAvailableAreaHorizontal.height() * horizontalSelectionRelativePosition.bottom);
		}

		horizontalSelection.setSelection(new Rect(left, top, right, bottom));

		if (horizontalSelectionRelativePosition == null) {
			horizontalSelection.applyScaleFactor(0.7f);
		}

		verticalSelection.invalidate();
		horizontalSelection.invalidate();
	}

	/**
	 * Get the bounds in which the drawable is displayed on image view
	 * 
	 * @return Rect
	 */
	private Rect getImageBounds() {

		Drawable drawable = imageView.getDrawable();
		Matrix matrix = imageView.getImageMatrix();

		Rect result;

		// Multiplies the drawable's intrinsic size by the matrix scale and centres the result in
		// the image view's frame position. For example, a 2000 x 1500 drawable at scale 0.5 in a
		// 1080 x 900 view at (0, 0) gives (40, 75, 1040, 825).
		if (matrix != null && drawable != null) {

			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);

			drawable.copyBounds(new Rect());

			// Compute the size of the displayed image
			int fWidth = (int) (drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X]);
			int fHeight = (int) (drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y]);

			int fleft = imageView.getLeft() + (imageView.getWidth() - fWidth) / 2;
			int ftop = imageView.getTop() + (imageView.getHeight() - fHeight) / 2;

			result = new Rect(fleft, ftop, fleft + fWidth, ftop + fHeight);

		} else {
			// With no drawable or matrix, the whole display size is used; this is the surface the
			// selections start with in init.
			result = new Rect(0, 0, DeviceUtils.getDisplaySize(getContext()).x,
					DeviceUtils.getDisplaySize(getContext()).y);
		}

		return result;
	}

	/**
	 * Package-private callback: onClippingSaved fires once for each file written, with its path,
	 * and onClippingCanceled fires on the cancel button.
	 */
	interface ClippingListener {
		void onClippingSaved(String imgPath);

		void onClippingCanceled();
	}
}
