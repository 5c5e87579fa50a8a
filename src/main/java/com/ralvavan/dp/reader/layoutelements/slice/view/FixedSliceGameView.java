/*
 * Shows one image at a time across stripes of equal width or height. Each stripe cycles through
 * the image indices in its own shuffled order. restart() fills the base-class maps: each stripe's
 * order, its starting index and an unsolved flag. Taps routed through handleTap step a stripe
 * forward or back in that order. When the animation ends, applyStateChange marks the stripe solved
 * if its index equals currentIndex. restart() must run before any tap, because findNextState and
 * findPreviousState read imageOrders.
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
 * Slice Games where the size of the stripes is the same between all stripes.
 */
public class FixedSliceGameView extends AbstractSliceGameView {

    public FixedSliceGameView(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void layoutStripes() {
        boolean isVertical = description.getOrientation().isVertical();

        final int parentSize = isVertical ? getWidth() : getHeight();
        // Each stripe gets the same fraction of the parent. For example, 4 stripes give 0.25 each,
        // so offsets are 0, 0.25, 0.5 and 0.75, and with an 800 px parent the positions are 0,
        // 200, 400 and 600.
        final float stripeSize = 1.0f/stripes.size();

        float offset = 0.0f;

        for (PartialImageView stripe : stripes) {
            stripe.setOffset(offset);
            stripe.setFinalSize(stripeSize);

            // The offset is read back right after setOffset, so the position matches the offset
            // just assigned.
            final int position = (int)(stripe.getOffset() * parentSize);

            offset += stripeSize;

            stripe.setScaleType(ImageView.ScaleType.FIT_XY);

            if (description.getOrientation().isVertical()) {
                stripe.setTranslationX(position);
            } else {
                stripe.setTranslationY(position);
            }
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
            // A new ordering replaces the old one on every restart, so it picks up images added by
            // nextIteration.
            imageOrders.put(partialImageView, imageOrdering);

            // Make sure we choose a *different* image!
            int nextIndex;
            do {
                nextIndex = rand.nextInt(images.size());
            } while (nextIndex == currentIndex);

            // The starting index is chosen to differ from currentIndex.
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
        // Wraps from the last entry to the first. For example, with order [2, 0, 1] and state 1,
        // the position is 2, so the result wraps to 2.
        return order.get(currentIndex + 1 >= order.size() ? 0 : currentIndex + 1);
    }

    @Override
    protected final Number findPreviousState(PartialImageView current) {
        ArrayList<Number> order = imageOrders.get(current);
        int currentIndex = order.indexOf(currentStates.get(current));
        // Wraps from the first entry to the last, the mirror of findNextState.
        return order.get(currentIndex - 1 < 0 ? order.size() - 1 : currentIndex - 1);
    }

    @Override
    protected final void setStripeState(PartialImageView stripe, Number based) {
        // The target is stored before animating, so a tap that arrives before the animation
        // finishes steps on from this target.
        currentStates.put(stripe, based);
        stripe.animateToState(based, this);
    }

    @Override
    protected final void applyStateChange(PartialImageView stripe, Number based) {
        int actualIndex = based.intValue();
        // Solved means the stripe shows the image picked by randomizeImageIndex.
        boolean solved = actualIndex == currentIndex;

        setStripeSolved(stripe, solved);
    }
}
