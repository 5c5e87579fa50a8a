package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionController;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * Base of the PDF page elements: a background image under the tile view that renders the page,
 * and the overlay of the page's annotations above them.
 *
 * @param <T> the PDF description
 */
public abstract class AbsLEPDF<T extends LEPDFDescription> extends LayoutElement<T> {

	/**
	 * The tile view is supplied by the subclass. It is added above the background, so its tiles
	 * are drawn over the background image.
	 */
	protected TileView tileView;

	protected ImageView backgroundView;

	protected Bitmap previewBitmap;

	/**
	 * When false, updateVisibility leaves the visibility of the element alone.
	 */
	protected boolean visibilityEnabled = true;

	/**
	 * Zoom of the reader on the page.
	 */
	protected double factorScale = 1.0;

	/**
	 * Scale of the page at zoom 1.
	 */
	protected double baseScale = 1.0;

	protected AnnotationOverlay annotationOverlay;

	private final LEPDFTouchHandler touchHandler = new LEPDFTouchHandler(this);

	public AbsLEPDF(Context context, TileView tileView) {
		super(context);
		this.tileView = tileView;

		// The background is added first, so it is drawn under the tile view. The annotation
		// overlay is added later and lies on top of both.
		backgroundView = new ImageView(context);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(tileView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * A key of the page this element shows.
	 */
	protected abstract long getCacheKey();

	@Override
	public void onLoad() {
		loadBackground();
	}

	@Override
	public void prepareContent() {
	}

	@Override
	public void onStartContent() {
		refresh();
		// This makes the tiles visible. The element itself stays hidden when visibilityEnabled is
		// false.
		updateVisibility(true);
		// the overlay shows the stored annotations of the page and takes its text selection
		getAnnotationOverlay();
	}

	@Override
	public void onPause() {
		stopLoading();
	}

	@Override
	public void onStart() {
		refresh();
	}

	@Override
	public void onRelease() {
		release();
	}

	@Override
	public void onReset() {
		resetPreview();
	}

	@Override
	public LayoutElementTouchListener<?> getEventWellListener() {
		return touchHandler;
	}

	/**
	 * Shows the background under the page; an element without a background image is loaded at
	 * once.
	 */
	public synchronized void loadBackground() {
		backgroundView.setVisibility(View.VISIBLE);
		String backgroundPath = layoutElementDescription.getBackgroundImagePath();
		// With no background image there is nothing to wait for, so the element is marked loaded
		// here. Otherwise the load state is left as it was.
		if (backgroundPath == null || backgroundPath.length() == 0) {
			setLoadContentState(Status.LoadState.Loaded);
		}
	}

	/**
	 * Lays the tiles out again and renders those in view.
	 */
	public void refresh() {
		tileView.refresh();
		invalidate();
	}

	/**
	 * Stops the rendering of the tiles.
	 */
	public void stopLoading() {
		tileView.release();
	}

	/**
	 * Drops the rendered tiles, the page being shown from its background and preview only.
	 */
	public void resetPreview() {
		tileView.release();
	}

	/**
	 * Called once the tile view has its document.
	 */
	public void onDataSourceReady() {
		refresh();
	}

	/**
	 * Called when the part of the page shown changes.
	 */
	public void onRectChanged(Constants.Rect oldRect, Constants.Rect newRect) {
		refresh();
	}

	/**
	 * Called once the page is rendered.
	 */
	public void onReady() {
	}

	/**
	 * Frees the bitmaps of the element.
	 */
	public void release() {
		tileView.release();
		backgroundView.setImageBitmap(null);
		// The overlay is dropped so that the next getAnnotationOverlay makes and adds a new one.
		if (annotationOverlay != null) {
			removeView(annotationOverlay);
			annotationOverlay = null;
		}
	}

	/**
	 * Shows the tiles only while the element is visible.
	 */
	public void updateVisibility(boolean visible) {
		tileView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		// The tile view follows the visible flag in every case. The element itself follows it only
		// when visibilityEnabled is true.
		if (visibilityEnabled) {
			setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Keeps the page at the quality of its first rendering (no tiles), or lets tiles render again.
	 */
	public void setBlockRendererQuality(boolean block, boolean refresh) {
		if (tileView instanceof PDFTileView) {
			((PDFTileView) tileView).setBlockQuality(block);
		}
		if (refresh) {
			refresh();
		}
	}

	/**
	 * The overlay of the annotations of the page, made the first time; null while no annotation
	 * controller exists.
	 */
	public AnnotationOverlay getAnnotationOverlay() {
		// The overlay is only made once a controller exists. Each call made while it is still null
		// tries again.
		if (annotationOverlay == null && AnnotationSelectionController.instance != null) {
			annotationOverlay = new AnnotationOverlay(getContext(), AnnotationSelectionController.instance);
			addView(annotationOverlay, annotationOverlay.getOverlayLayoutParams());
		}
		return annotationOverlay;
	}

	/**
	 * Runs one of the actions of the page.
	 */
	public void performAction(AveActionDescription action) {
		dispatchAction(action);
	}

	@Override
	public void onLayoutChanged() {
		// Example: a parentScale of 0.5 and a screenFitScale of 2 give a baseScale of 1.0.
		baseScale = parentScale * screenFitScale;
	}

	@Override
	public void setFactorScale(double factorScale) {
		// The zoom is kept here before the super class takes it.
		this.factorScale = factorScale;
		super.setFactorScale(factorScale);
	}
}
