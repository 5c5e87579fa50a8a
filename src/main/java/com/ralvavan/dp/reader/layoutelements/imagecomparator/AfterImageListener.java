/*
 * Handles a validated selection in the "after" gallery. It replaces the comparator's after bitmap
 * with the image at that position, then restarts the selector hide timer and the delayed preview
 * dismissal.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Listener for a change of image on the "after" side of the image comparator.
 */
final class AfterImageListener extends ItemSelectionListener {

	public AfterImageListener(LEImageComparator comparator, List<BitmapWrapper> images, GalleryAbsSpinner galleryView) {
		super(comparator, images, galleryView);
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public final void onItemValidated(int position) {
		// An out-of-range position, such as 3 when there are three after images, skips the reload
		// but still reaches the hide and dismiss calls.
		if (position >= 0
				&& position < comparator.layoutElementDescription.getAfterImages().size()) {
	        // The old wrapper is unloaded before the field is reassigned, because afterwards
	        // nothing here refers to it.
	        if (comparator.afterBitmap.loaded()) {
	            comparator.afterBitmap.unload();
	        }
			comparator.afterBitmap =
				new BitmapWrapper(comparator.getContext(),
						comparator.layoutElementDescription.getAfterImages().get(position).getImage().getAbsoluteFilePath(),
						comparator
					);
	        comparator.afterBitmap.load();
		}
		comparator.scheduleSelectorsHide();
        comparator.dismissPreviewDelayed();
	}
}
