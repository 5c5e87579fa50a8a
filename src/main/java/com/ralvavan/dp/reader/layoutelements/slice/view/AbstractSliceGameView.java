package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageListener;
import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Handles most of the setup and initialization of Slice Games.
 */
public abstract class AbstractSliceGameView extends FrameLayout implements PartialImageListener{
	protected final List<PartialImageView> stripes;
	protected final List<FileSource> images;

	/** Contains the mapping from stripe view to the shuffled order in which it cycles through the image indices */
	protected final HashMap<PartialImageView, ArrayList<Number>> imageOrders;
	/** Contains the mapping from stripe view to their current state */
	protected final HashMap<PartialImageView, Number> currentStates;
	/** Contains all of the stripes and whether or not each slice is in the correct state or not */
	protected final HashMap<PartialImageView, Boolean> solvedStates;
	
	protected int currentIndex;
	private final Context context;
	private int completedIterations;
	private float timeScale;
	
	protected LESliceDescription.SliceGameSettings settings;
	protected LESliceDescription description;
	private SliceGameListener sliceGameListener;

    public AbstractSliceGameView(Context context) {
        super(context);

        this.context = context;
        stripes = new ArrayList<PartialImageView>();
        images = new ArrayList<FileSource>();

        imageOrders = new HashMap<PartialImageView, ArrayList<Number>>();

        currentStates = new HashMap<PartialImageView, Number>();
        solvedStates = new HashMap<PartialImageView, Boolean>();

        completedIterations = 0;
    }

    /**
     * Builds the stripes and picks the image subset; the requested image count is capped at the
     * number of images in the description, so a larger setting never indexes past the list.
     */
    public AbstractSliceGameView(final Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
        this(context);

        this.settings = settings;
        this.description = description;

        int requestedNumberOfImages = settings.getImageCount();
        int totalNumberOfImages = this.description.getImages().size();

        // Cap the number of images on the total number of images
        if (requestedNumberOfImages > totalNumberOfImages) {
            requestedNumberOfImages = totalNumberOfImages;
        }

        final int requestedNumberOfSlices = settings.getSliceNumber();
        final List<FileSource> allImages = this.description.getImages();

        timeScale = settings.getTimeScale();
        // Create the slices
        for (int i = 0; i < requestedNumberOfSlices; i++) {
            PartialImageView stripe = new PartialImageView(this.context, this.description, settings);
            stripe.setOrientation(this.description.getOrientation());
            stripes.add(stripe);
            addView(stripe);
        }

        // shuffle the images if needed
        if (settings.shouldShuffle()) {
            // Shuffles the description's own list in place, so later reads of
            // description.getImages() see the shuffled order too, including the images
            // nextIteration appends.
            Collections.shuffle(allImages);
        }

        // Pick the first N, where N is the number of images that they configured for the game.
        for (int i = 0; i < requestedNumberOfImages; i++) {
            images.add(allImages.get(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            layoutStripes();
        }
    }

    /**
	 * Lays out the stripes based on the orientation of the slice game.
	 */
    public abstract void layoutStripes();

    /**
     * Picks a new random but still different image index for the slices.
     */
    public final void randomizeImageIndex() {
        Random rand = new Random();

        // Make sure we choose a *different* image!
        int nextIndex;
        // Loops until the index differs from the current one; with a single image that image is
        // kept.
        do {
            nextIndex = rand.nextInt(images.size());
        } while (nextIndex == currentIndex && images.size() > 1);
		
		currentIndex = nextIndex;
		
		if (sliceGameListener != null) {
			sliceGameListener.showImage(currentIndex);
		}
	}

    /**
     * Restarts the game: notifies the listener and lays the stripes out again.
     */
    public void restart() {
        if (sliceGameListener != null) {
            sliceGameListener.onGameStart();
        }

        layoutStripes();
    }

    /**
     * Grows the number of images, the number of stripes and the time scale towards their
     * maximums according to the game progress, then picks a new image.
     */
    public void nextIteration() {
        float ratio = getGameRatio();

        // Moves each value part of the way from its current size towards its maximum. Example: 3
        // images, max 7, ratio 0.5 gives 5.
        float nextImageCount = images.size() + ((settings.getMaxImageCount() - images.size()) * ratio);
        float nextStripeCount = stripes.size() + ((settings.getMaxSliceNumber() - stripes.size()) * ratio);
        float nextTimeScale = timeScale + (ratio * (settings.getMaxTimeScale() - timeScale));


        // Counts are truncated with an int cast, so growth only happens once the interpolated
        // value passes the next whole number.
        for (int i = stripes.size(); i < (int)nextStripeCount; i++) {
            PartialImageView stripe = new PartialImageView(context, description, settings);
            stripe.setOrientation(description.getOrientation());
            stripes.add(stripe);
            addView(stripe);
        }

        // Appends images in description order and stops at the description's total, so the image
        // count never goes past the images available.
        for (int i = images.size(); i < (int)nextImageCount && images.size() < description.getImages().size(); i++) {
            images.add(description.getImages().get(images.size()));
        }

        timeScale = nextTimeScale;
        // Called after the lists grow, so the new index can land on one of the newly added images.
        randomizeImageIndex();
    }

    /**
	 * Finds which stripe was clicked and puts it on the next/previous slice
	 * based on which side the tap was on.
	 * 
	 * @param point
	 *            The point that was tapped.
	 */
    public final void handleTap(Constants.Point point) {
        // Past the stripe's middle point = next, before it = previous
        boolean isVertical = description.getOrientation().isVertical();

        // The tap coordinate along the stripe axis finds the stripe; the other coordinate,
        // compared with the stripe's middle point, picks previous or next.
        double tap = isVertical ? point.x : point.y;
        double complementary = isVertical ? point.y : point.x;

        int runningTotalOfSizes = 0;

        for (PartialImageView stripe : stripes) {
            runningTotalOfSizes += stripe.getActualSize();

            // Stripes are walked in list order while their sizes are summed, so this assumes list
            // order matches on-screen order; a tap past the total hits no stripe.
            if (tap <= runningTotalOfSizes) {
                if (stripe.getMiddlePoint() > complementary) {
                    setStripeState(stripe, findPreviousState(stripe));
                } else {
                    setStripeState(stripe, findNextState(stripe));
                }

                return;
            }
        }
    }
	
	/**
	 * @param current The current stripe to find the next state for
	 * @return The next state the given stripe should go to.
	 */
    protected abstract Number findNextState(PartialImageView current);

    /**
	 * @param current The current stripe to find the previous state for
	 * @return The previous state the given stripe should go to.
	 */
    protected abstract Number findPreviousState(PartialImageView current);
	
	/**
	 * Sets the stripe to a new state and animates the movement to this new state.
	 * 
	 * @param stripe The stripe to animate
	 * @param based  Some data that the child classes need, and that is used by #applyStateChange.
	 */
    protected abstract void setStripeState(PartialImageView stripe, Number based);

    /**
	 * Called when a stripe has finished animating; applies the state it moved to.
	 * 
	 * @param view The stripe whose animation finished
	 */
    @Override
    public final void onAnimationFinished(PartialImageView view) {
        // The state is read back from the view, so a subclass only has to hand it over through
        // animateToState.
        applyStateChange(view, view.getNextState());
    }
	
	/**
	 * Performs the task of setting the image of a stripe once
	 * an animation has finished.
	 */
    protected abstract void applyStateChange(PartialImageView stripe, Number based);
    /**
	 * Determines if a stripe is solved or not.
	 * Keeps a mapping of {@link PartialImageView stripes} -> solved state, and provides a way for stripes to quickly set their solved state.
	 * When all of the stripes are solved, the game ends, unless of course we are in survival mode in which case we start the next iteration.
	 * 
	 * @param stripe The stripe
	 * @param isSolved The solved state of the stripe (true if solved, false if not)
	 */
    protected final void setStripeSolved(PartialImageView stripe, boolean isSolved) {
        // Starts as WIN and becomes CONTINUE only in survival mode, so a normal game reports WIN
        // once every stripe is solved.
        SliceGameListener.SliceOutcome outcome = SliceGameListener.SliceOutcome.WIN;

		solvedStates.put(stripe, isSolved);

		// If any stripe is not solved, the game is not over.
		if (solvedStates.values().contains(false)) {
			return;
        }

		if (settings.getGameType().isSurvival()) {
			outcome = SliceGameListener.SliceOutcome.CONTINUE;
			completedIterations++;
			// Runs before the listener is told, so the listener already sees the grown stripe and
			// image lists and the new time scale.
			nextIteration();
		}

		if (sliceGameListener != null) {
			sliceGameListener.onGameEnd(outcome);
		}

	}

    /**
     * @return A number between 0 and 1 that represents how complete the game is.
     */
    private float getGameRatio() {
        // Clamped to 1 so iterations past the maximum keep every value at its maximum. Example: 3
        // of 6 iterations gives 0.5.
        return Math.min(1f, completedIterations / ((float)settings.getIterationMax()));
    }

    /**
     * Dims all the stripes, used as a way of visually indicating that play should stop.
     */
    public final void dimStripes() {
        for (PartialImageView stripe : stripes) {
            stripe.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Undims all the stripes, the reverse of {@link #dimStripes()}
     */
    public final void undimStripes() {
        for (PartialImageView stripe : stripes) {
            stripe.setColorFilter(null);
        }
    }

    /**
	 * Sets the listener that specifies what to do when certain
	 * milestones in the game are reached (e.g. startup, shutdown)
	 * @param listener The listener to notify, may be null
	 */
    public void setSliceGameListener(SliceGameListener listener) {
        sliceGameListener = listener;
    }

    /**
     * Creates the the correct type of slice game view based on the settings.
     */
    public static AbstractSliceGameView create(Context context, LESliceDescription description, LESliceDescription.SliceGameSettings settings) {
        switch (settings.getSliceMode()) {
            case PUZZLE_MODE:
                return new PuzzleSliceGameView(context, settings, description);
            case RANDOM_SIZE:
                return new RandomSliceGameView(context, settings, description);
            default:
                return new FixedSliceGameView(context, settings, description);
        }
    }

    public int getAllocatedTime() {
        // Time grows with images times stripes. Example: 4 images, 5 stripes, scale 1.5 gives 30.
        return Math.round(images.size() * stripes.size() * timeScale);
    }

    public float getCurrentTimeScale() {
        return timeScale;
    }

    public List<PartialImageView> getCurrentStripes() {
        return stripes;
    }

    public List<FileSource> getCurrentImages() {
        return images;
    }
}
