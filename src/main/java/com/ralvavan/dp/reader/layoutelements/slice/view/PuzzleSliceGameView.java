package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.Random;

/**
 * Slice Games where every stripe shows a part of the same image, the parts are shuffled so that
 * no stripe starts at its place, and they have to be put back in the correct order.
 * Thus a slice game of this type is kind of like a puzzle game.
 */
public class PuzzleSliceGameView extends AbstractSliceGameView {

	/** The offsets, kept between layouts and reset on each new iteration. */
    private float[] offsets;

    public PuzzleSliceGameView(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public final void layoutStripes() {
        PartialImageView stripe = null;

        boolean isVertical = description.getOrientation().isVertical();

        final int parentSize = isVertical ? getWidth() : getHeight();
        final float stripeSize = 1.0f/stripes.size();

        float offset = 0.0f;
		
		// The shuffled offsets are built only once per iteration; later layouts reuse them so a
		// relayout does not reshuffle the puzzle. nextIteration clears them.
		boolean isInitialLayout = offsets == null;

        if (isInitialLayout) {
            // The ordered offsets, i.e. the solved configuration
            float[] ordered = new float[stripes.size()];
            ordered[0] = 0.0f;
            // Compute the intermediate offsets that are even sized, forms the base for the final configuration
            for (int i = 1; i < ordered.length; i++) {
                ordered[i] = ordered[i - 1] + stripeSize;
            }

            // We now shuffle the offsets in order to get our random mismatch ordering of every stripe
            // that is different from its state in the ordered list.
            offsets = new float[ordered.length];
            System.arraycopy(ordered, 0, offsets, 0, ordered.length);
            // Shuffles until no offset is in its solved slot. With one stripe this never succeeds
            // and loops forever, so at least two stripes are needed.
            do {
                float[] shuffledOrder = offsets;
                Random rnd = new Random();
                for (int i = 0; i < shuffledOrder.length; i++) {
                    int randomIndex = rnd.nextInt(shuffledOrder.length);
                    float temp = shuffledOrder[i];
                    shuffledOrder[i] = shuffledOrder[randomIndex];
                    shuffledOrder[randomIndex] = temp;
                }
			// Keep shuffling if we don't have a full mismatch.
            } while(!isDerangement(ordered, offsets));
        }

        for (int i = 0; i < stripes.size(); i++) {
            stripe = stripes.get(i);

            if (isInitialLayout) {
                stripe.setOffset(offsets[i]);
                stripe.setFinalSize(stripeSize);
            }

            stripe.setScaleType(ImageView.ScaleType.FIT_XY);

            // The on-screen position follows list order, while the offset set above chooses which
            // part of the image the stripe shows.
            final int position = (int)(offset * parentSize);

            offset += stripeSize;

            if (description.getOrientation().isVertical()) {
                stripe.setTranslationX(position);
            } else {
                stripe.setTranslationY(position);
            }
        }
		
		if (stripe != null) {
			// Only the last stripe gets an extra 0.15 of size, presumably so float rounding does
			// not leave a gap at the far edge.
			final float extendedSize = stripeSize + 0.15f;
			stripe.setFinalSize(extendedSize);
		}
    }

    @Override
    public final void restart() {
        super.restart();

        for (PartialImageView partialImageView : stripes) {
            partialImageView.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));

            partialImageView.setImageIndex(currentIndex);
            // The state is the offset of the part shown, which starts as the deranged offset
            // assigned in layoutStripes.
            currentStates.put(partialImageView, partialImageView.getOffset());
            solvedStates.put(partialImageView, false);
        }
    }

    @Override
    protected final Number findNextState(PartialImageView current) {
        Number startOffset = currentStates.get(current);

		float offsetDelta = 1f / stripes.size();

		Number nextOffset = startOffset.floatValue() + offsetDelta;

		// Wraps past the last slot back to 0. Example: with 4 stripes, 0.75 plus 0.25 reaches 1
		// and becomes 0.
		if (nextOffset.floatValue() >= 1f) {
			nextOffset = 0f;
        }

		return nextOffset;
    }

    @Override
    protected final Number findPreviousState(PartialImageView current) {
        Number startOffset = currentStates.get(current);

		float offsetDelta = 1f / stripes.size();
		float maxOffset = offsetDelta * (stripes.size() - 1);

		Number nextOffset = startOffset.floatValue() - offsetDelta;

		// Moving back from 0 wraps to the last slot. A small negative value left over from float
		// error is clamped to 0 instead.
		if (nextOffset.floatValue() <= -1 * offsetDelta) {
			nextOffset = maxOffset;   // Wrap around to the last offset
		} else if (nextOffset.floatValue() < 0) {
			nextOffset = 0f;
        }

		return nextOffset;
    }

    @Override
    protected final void setStripeState(PartialImageView stripe, Number based) {
        currentStates.put(stripe, based);
        stripe.animateToState(based, this);
    }

    @Override
    protected final void applyStateChange(PartialImageView stripe, Number based) {
        int index = stripes.indexOf(stripe);
		boolean isSolved = false;

		if (index >= 0) {
			float step = 1f/stripes.size();
			float positionOffset = index * step;

			// 0.001f is a small variation to compensate for float comparison errors.
			isSolved = Math.abs(based.floatValue() - positionOffset) <= 0.001f;
		}

		setStripeSolved(stripe, isSolved);

    }

    @Override
    public final void nextIteration() {
        super.nextIteration();
        offsets = null;
    }

    private static boolean isDerangement(float[] ordered, float[] unordered) {
        for (int i = 0; i < ordered.length; i++) {
            if (ordered[i] == unordered[i]) {
                return false;
            }
        }

        return true;
    }
}
