/*
 * Shows one image at a time across stripes of random, roughly balanced sizes, and each stripe must
 * be turned to the current image. Sizes are drawn once, normalised to sum to 1 and balanced, then
 * kept in offsets until nextIteration clears them. Image handling matches the fixed variant:
 * restart() gives each stripe a shuffled order of image indices and a starting index different
 * from currentIndex. Taps move a stripe along that order, and after the animation a stripe counts
 * as solved when its index equals currentIndex.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Slice Games where the stripes have random sizes and each stripe has to be turned
 * to the current image.
 */
public class RandomSliceGameView extends AbstractSliceGameView {
	/** The stripe sizes, kept between layouts and reset on each new iteration. */
	private float[] offsets;

    public RandomSliceGameView(final Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public final void layoutStripes() {
        PartialImageView lastStripe = null;
        float lastSize = 0;
		int parentSize = description.getOrientation().isVertical() ? getWidth() : getHeight();
		int stripeCount = stripes.size();

		// The sizes are computed once per iteration, so later layouts keep the same stripe sizes.
		// nextIteration resets them so a new stripe count gets new sizes.
		if (offsets == null) {
			Random rand = new Random();
			// This local array shadows the field and is stored in it only after balancing.
			float[] offsets = new float[stripeCount];
			float total = 0;
			for (int i = 0; i < offsets.length; i++) {
                float nextSize = rand.nextFloat();
                total += nextSize;
                offsets[i] = nextSize;
            }

			// Normalising makes the sizes sum to 1. For example, draws of 0.3, 0.9 and 0.3 (total
			// 1.5) become 0.2, 0.6 and 0.2.
			for (int i = 0; i < offsets.length; i++) {
                offsets[i] /= total;
            }

			int[] mismatchIndices = new int[] { -1, -1 };
			// These starting extremes are min 1 and max 0, so any normalised value replaces them.
			// The <= and >= comparisons make ties pick the later index.
			float[] mismatchOffsets = new float[] { 1, 0 };
			
			findExtremes(offsets, mismatchOffsets, mismatchIndices);


			// Move half the difference from the biggest stripe to the smallest one
			// until the biggest is less than twice the size of the smallest.
			while (mismatchOffsets[1] / mismatchOffsets[0] >= 2) {
				// Adding and subtracting the same diff keeps the total at 1. Trace for 0.2, 0.6,
				// 0.2: the ratio is 3, so diff is 0.2, giving 0.4, 0.4, 0.4 but only index 2 gains
				// and index 1 loses. The next search finds min 0.2 at index 0 and max 0.4 at index
				// 2, a ratio of 2, so diff is 0.1, giving 0.3, 0.4, 0.3. The ratio is now about
				// 1.33 and the loop stops.
				final float diff = (mismatchOffsets[1] - mismatchOffsets[0]) / 2;

				offsets[mismatchIndices[0]] += diff;
				mismatchOffsets[0] = offsets[mismatchIndices[0]];
				
				offsets[mismatchIndices[1]] -= diff;
				mismatchOffsets[1] = offsets[mismatchIndices[1]];
				
				// The extremes just updated are real array values, so the search starts from valid
				// candidates.
				findExtremes(offsets, mismatchOffsets, mismatchIndices);
			}
			
			this.offsets = offsets;
		}
		
		float currentOffsetProgress = 0.0f;


		for (int i = 0; i < stripeCount; i++) {
			lastSize = offsets[i];
			PartialImageView stripeView = stripes.get(i);

			// Offsets are running sums of sizes, so the stripes sit edge to edge. For example,
			// sizes 0.3, 0.4 and 0.3 give offsets 0, 0.3 and 0.7, which is 0, 300 and 700 px in a
			// 1000 px parent.
			stripeView.setOffset(currentOffsetProgress);
			stripeView.setFinalSize(lastSize);
            currentOffsetProgress += lastSize;
			stripeView.setScaleType(ImageView.ScaleType.FIT_XY);

			final int position = (int)(parentSize * stripeView.getOffset());
			if (description.getOrientation().isVertical()) {
                stripeView.setTranslationX(position);
            } else {
                stripeView.setTranslationY(position);
            }
			
			lastStripe = stripeView;
			
		}

		if (lastStripe != null) {
			// The last stripe is given 0.1 more than its size, so a stripe ending at 1.0 reaches
			// 1.1.
			final float extendedSize = lastSize + 0.1f;
			lastStripe.setFinalSize(extendedSize);
		}
	}

    @Override
    public final void restart() {
        super.restart();

        Random rand = new Random();

        for (PartialImageView partialImageView : stripes) {
            ArrayList<Number> imageOrdering = new ArrayList<Number>();

            for (int i = 0; i < images.size(); i++) {
                imageOrdering.add(i);
            }

            Collections.shuffle(imageOrdering);
            imageOrders.put(partialImageView, imageOrdering);

            // Make sure we choose a *different* image!
            int nextIndex;
            // The starting index differs from currentIndex.
            do {
                nextIndex = rand.nextInt(images.size());
            } while (nextIndex == currentIndex);

            currentStates.put(partialImageView, nextIndex);
            solvedStates.put(partialImageView, false);

            partialImageView.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            partialImageView.setImageIndex(nextIndex);
        }
    }

    @Override
    protected final Number findNextState(PartialImageView current) {
        ArrayList<Number> order = imageOrders.get(current);
        int currentIndex = order.indexOf(currentStates.get(current));
        // Moves forward through this stripe's own shuffled order, wrapping from the end to the
        // start.
        return order.get(currentIndex + 1 >= order.size() ? 0 : currentIndex + 1);
    }

    @Override
    protected final Number findPreviousState(PartialImageView current) {
        ArrayList<Number> order = imageOrders.get(current);
        int currentIndex = order.indexOf(currentStates.get(current));
        // Moves backward through the same order, wrapping from the start to the end.
        return order.get(currentIndex - 1 < 0 ? order.size() - 1 : currentIndex - 1);
    }

    @Override
    protected final void setStripeState(PartialImageView stripe, Number based) {
        // The target is stored before animating, so a tap during the animation steps on from it.
        currentStates.put(stripe, based);
        stripe.animateToState(based, this);
    }

    @Override
    protected final void applyStateChange(PartialImageView stripe, Number based) {
        int actualIndex = based.intValue();
        // The stripe is solved when it shows the image chosen by randomizeImageIndex.
        boolean solved = actualIndex == currentIndex;

        setStripeSolved(stripe, solved);
    }

	/**
	 * Utility method that finds the smallest and biggest numbers, storing them in
	 * initial[0] and initial[1] and their positions in indices.
	 */
	private static void findExtremes(float[] data, float[] initial, int[] indices) {
		// Updates initial and indices in place, so the caller's arrays hold the results.
		for (int i = 0; i < data.length; i++) {
			if (data[i] <= initial[0]) {
				initial[0] = data[i];
				indices[0] = i;
			}
			
			if (data[i] >= initial[1]) {
				initial[1] = data[i];
				indices[1] = i;
			}
		}
	}

    @Override
    public final void nextIteration() {
        super.nextIteration();
        // Cleared after super.nextIteration has added stripes, so the next layoutStripes call
        // draws sizes for the new count.
        offsets = null;
    }
}
