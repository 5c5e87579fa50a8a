/*
 * Turns gallery selection changes into validated selections for the comparator. When the
 * comparator's validation flag is set, each counted change is posted to its handler and later
 * passed to the subclass's onItemValidated. Every counted change also cancels the pending selector
 * hide.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Image swipe area listener base class.
 */
public abstract class ItemSelectionListener implements GalleryAbsSpinner.OnItemSelectedChangeListener {

	protected boolean started = false;
	protected int lastSelected = 0;
	protected LEImageComparator comparator;
	protected List<BitmapWrapper> images;
    protected GalleryAbsSpinner spinner;
	
	public ItemSelectionListener(LEImageComparator comparator, List<BitmapWrapper> images, GalleryAbsSpinner spinner) {
		this.comparator = comparator;
		this.images = images;
        this.spinner = spinner;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onItemSelectedChangeInLayout(int position) { }

    /**
     * {@inheritDoc}
     */
	@Override
	public void onItemSelectedChange(final int position) {
		// Changes are ignored until a position above 0 appears. For the sequence 0, 0, 2, 0, only
		// 2 and the final 0 count.
		if (position > 0 && !started) {
			started = true;
		}
		if (started && position != lastSelected) {
			if (comparator.validationEnabled) {
				// Validate the new selection asynchronously
				comparator.handler.post(new Runnable() {

					@Override
					public void run() {
						onItemValidated(position);
					}
				});
			}
			// These lines run even when validation is off, so lastSelected always tracks the
			// latest counted position.
			comparator.cancelSelectorsHide();
			lastSelected = position;
		}
	}
}
