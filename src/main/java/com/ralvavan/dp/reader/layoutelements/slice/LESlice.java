/*
 * Runs a slice game inside a layout element: a still image is shown until a start action builds a
 * game view, which reports back through onGameStart, onGameEnd and showImage. Engine actions
 * arrive in onResult and move GameState between WAITING, PLAYING and SAVING_SCORE, while the
 * chronometer, score text and highscore dialog are driven by dispatched actions. showImage hands
 * the loaded bitmap to SliceActionListener listeners; once one runs the supplied callback, the
 * hide animation starts and its end swaps in the game view. onLoad, prepareContent and
 * onStartContent must run in that order, as each uses what the one before creates.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.HighscoreDialog;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription.SliceGameSettings;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class LESlice extends LayoutElement<LESliceDescription> implements GenActionListener<Map<String, String>>, SliceGameListener {

    /**
     * Receives the transition between the still image and the game: the slice's on-screen
     * rectangle, the model id, the loaded bitmap and a callback. The hide animation, and so the
     * game view, appears only after a listener runs that callback.
     */
    public static interface SliceActionListener {

        void onImageTransition(Rect sliceArea, String modelId, Bitmap sliceBitmap, Runnable onAnimationFinished);

    }

    /**
     * Shared by every instance; only used to pick the first still image.
     */
    private static final Random RANDOM = new Random();

    /**
     * Package-visible so SliceEventWellListener can forward taps only while PLAYING. It is null
     * until onStartContent and again after onReset, while onResult, handleConfigurationChange and
     * onAnimationStart call equals on it.
     */
    GameState state;
    private AveGenAction scoreAction;
    private int score;
    /**
     * Built by each accepted start action and attached to the layout only when the hide animation
     * ends; SliceEventWellListener also reads it.
     */
    AbstractSliceGameView gameView;
    /**
     * Settings for the next game, replaced by changeGameSettings only while WAITING. The image
     * view keeps the slice mode of the settings it was constructed with.
     */
    private SliceGameSettings gameSettings;
    PartialImageView imageView;
    private AveGenAction startAction;
    /**
     * Wall-clock milliseconds set in onGameStart, the base for the elapsed seconds in onGameEnd.
     */
    private long startTime;

    private SliceEventWellListener eventListener = new SliceEventWellListener(this);

    private AveGenAction resetAction;
    /**
     * Collapses the height toward the middle line (y scale 1 to 0, pivot at half height); the show
     * animation below reverses it.
     */
    Animation hideAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, .5f);
    private Animation showAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, .5f);

    public LESlice(Context context) {
        super(context);

        // The hide waits 500 ms and both run 175 ms; fill-after keeps the collapsed or expanded
        // frame after they end.
        hideAnimation.setStartOffset(500);
        hideAnimation.setDuration(175);
        showAnimation.setDuration(175);
        hideAnimation.setFillAfter(true);
        showAnimation.setFillAfter(true);
        // This element listens to both, so onAnimationEnd can swap in the game view after the hide
        // and onAnimationStart can restart play as the show begins.
        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
    }

    /**
     * Sizes the image view's crop container to this element's bounds, rounded to whole pixels,
     * then loads a random image. The images list must be non-empty, as Random.nextInt(0) throws.
     */
    private void setupRandomImage() {
        final Constants.Rect parentContainer = getBounds();
        int width = (int) Math.round(parentContainer.size.width);
        int height = (int) Math.round(parentContainer.size.height);
        imageView.setParentContainer(new android.graphics.Rect(0, 0, width, height));
        int randomFirstImageIndex = RANDOM.nextInt(layoutElementDescription.getImages().size());
        imageView.setImageIndex(randomFirstImageIndex);
    }

    @Override
    public final void onLoad() {

        String defaultChronometer = layoutElementDescription.getChronometer();

        // Start and reset both target the chronometer named by the description; onGameStart fills
        // in the start action's XML.
        startAction = new AveGenAction("812");
        startAction.setTypeId("start");
        startAction.setContentId(defaultChronometer);

        resetAction = new AveGenAction("resetSelection");
        resetAction.setTypeId("resetSelection");
        resetAction.setContentId(defaultChronometer);

        int defaultSettingsIndex = layoutElementDescription.getDefaultSettingsIndex();
        // The default index must lie within the settings list.
        gameSettings = layoutElementDescription.getGameSettings().get(defaultSettingsIndex);

        imageView = new PartialImageView(getContext(), layoutElementDescription, gameSettings);
        // Offset 0 with size 1 makes SliceClipDrawable draw the whole image.
        imageView.setOffset(0f);
        imageView.setFinalSize(1f);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOrientation(layoutElementDescription.getOrientation());
        setupRandomImage(); // Fire & forget
        addView(imageView);

    }

    @Override
    public final void prepareContent() {

        // After a game the image view is detached, since onAnimationEnd replaced it with the game
        // view, so it is re-attached here when missing.
        if (imageView.getParent() == null) {
            addView(imageView);
        }

        String scorePlaceHolder = layoutElementDescription.getScore();
        scoreAction = new AveGenAction("setText");
        scoreAction.setTypeId("setText");
        scoreAction.setContentId(scorePlaceHolder);
    }

    @Override
    public final void onStartContent() {
        score = 0;
        state = GameState.WAITING;
        // Puts text="0" in the score placeholder's setText action.
        String scoreUpdateXml = "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>";
        scoreAction.setActionXml(scoreUpdateXml);
        dispatchAction(scoreAction);
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onRelease() {

        // Sends a freshly constructed FileSource to the model content, then drops the game view
        // and loads a new random still image for the next run.
        AveActionSetImageFileSource setImageAction = new AveActionSetImageFileSource();
        FileSource fileSource = new FileSource();
        setImageAction.setFileSource(fileSource);
        setImageAction.setContentId(layoutElementDescription.getModel());
        dispatchAction(setImageAction);

        if (gameView != null) {
            ViewGroup parent = (ViewGroup) gameView.getParent();
            if (parent != null) {
                parent.removeView(gameView);
            }
        }

        setupRandomImage(); // Fire & forget

    }

    @Override
    public final void onReset() {
        // Detaches both views from whatever parent holds them, then clears every field back to
        // null or zero.
        if (imageView != null) {
            ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }
        }

        if (gameView != null) {
            ViewGroup parent = (ViewGroup) gameView.getParent();
            if (parent != null) {
                parent.removeView(gameView);
            }
        }

        gameView = null;
        imageView = null;
        state = null;
        eventListener = null;
        hideAnimation = null;
        showAnimation = null;
        score = 0;
        scoreAction = null;
        gameSettings = null;
        startAction = null;
        startTime = 0;
        resetAction = null;
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    public final void onViewAction(final View view, final AveGenAction action) {
        // Execute the action later on the handler
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The executor gets this element as its target.
                ActionExecutor actionExecutor = new ActionExecutor(action);
                actionExecutor.layoutElement = LESlice.this;
                actionExecutor.execute();
            }
        });
    }

    @Override
    public final void onResult(AveGenAction aveGenAction, List<Map<String, String>> results) {
        // Names are matched exactly. Start and saveScore are honoured only while WAITING, so a
        // start during play or while the dialog is pending falls through to the last branch and is
        // ignored.
        if (aveGenAction.getActionName().contentEquals("changeGameSettings")) {
            // Handle game configuration change
            if (results != null && results.size() > 0) {

                // Only the first result map's settingsIndex entry is used; a null or empty list or
                // map changes nothing.
                Map<String, String> result = results.get(0);
                if (result != null && result.size() > 0) {
                    String stringValue = result.get("settingsIndex");
                    handleConfigurationChange(stringValue);
                }
            }
        }
        else if (aveGenAction.getActionName().contentEquals("start") && state.equals(GameState.WAITING)) {

            // Reset score
            score = 0;
            String scoreUpdateXml = "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>";
            scoreAction.setActionXml(scoreUpdateXml);
            dispatchAction(scoreAction);

            // Show game view
            gameView = AbstractSliceGameView.create(getContext(), layoutElementDescription, gameSettings);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gameView.setLayoutParams(params);
            gameView.setSliceGameListener(this);
            gameView.randomizeImageIndex();
            state = GameState.PLAYING;
        }
        else if (aveGenAction.getActionName().contentEquals("saveScore") && state.equals(GameState.WAITING)) {

            // SAVING_SCORE blocks further start and saveScore actions until the dialog's close
            // listener dispatches the did-save-score actions and returns to WAITING.
            state = GameState.SAVING_SCORE;
            final HighscoreDialog dialog = new HighscoreDialog(getContext(), layoutElementDescription.getID(), new HighscoreDialog.CloseListener() {
                @Override
                public void onClose() {
                    dispatchActions(layoutElementDescription.getDidSaveScoreActions());
                    state = GameState.WAITING;
                }
            }, score);

            // gameView is only set by a start action, so the stripes are dimmed only once a game
            // has been created.
            if (gameView != null) {
                gameView.dimStripes();
            }
            // Show the highscore dialog after 1.5 seconds
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Stripes stay dimmed during the 1500 ms delay and are restored as the dialog
                    // appears.
                    dialog.show();
                    if (gameView != null) {
                        gameView.undimStripes();
                    }

                }
            }, 1500);
        }
        else {
            // if it's a global action
            if (aveGenAction.getActionName().contentEquals("notifyEndOfLoop")) {

                // Ends the current game as a timeout whatever the state; a game view must exist,
                // as onGameEnd reads its allocated time.
                onGameEnd(SliceOutcome.TIMEOUT);

            } else {
                // Silent.
                new StringBuilder("Unhandled Generic Action : ").append(aveGenAction.getActionName());
            }

        }

    }

    /**
     * Ignores null and any change outside WAITING, so a running game keeps its settings; the
     * parsed index must lie within the settings list.
     */
    private void handleConfigurationChange(String stringValue) {
        if (stringValue == null) {
            return;
        }

        if (state.equals(GameState.WAITING)) {
            int newIndex = Constants.parseInt(stringValue);
            gameSettings = layoutElementDescription.getGameSettings().get(newIndex);
        }
    }

    @Override
    public final void onGameEnd(SliceOutcome outcome) {

        // The chronometer's resetSelection action goes out first, whatever the outcome.
        dispatchAction(resetAction);

        // Elapsed time since game start, in seconds
        long duration = Math.round((System.currentTimeMillis() - startTime) / (1000f)); // Seconds that we used
        long maxDuration = gameView.getAllocatedTime();

        // if game is not time out..
        if (!outcome.equals(SliceOutcome.TIMEOUT)) {

            // Every outcome but TIMEOUT scores, CONTINUE included.
            Double oldScore = (double) score;
            float strips = gameView.getCurrentStripes().size() * gameView.getCurrentImages().size();

            double timeScale = gameView.getCurrentTimeScale();
            // Gain is stripes times images plus unused time over the time scale, floored: 4
            // stripes and 3 images give 12, and 60 allocated with 20 elapsed at scale 2 add 20, so
            // 32 is added. Running past the allocation makes the time term negative.
            Double gain = Math.floor(strips + ((maxDuration - duration) / timeScale));
            oldScore += gain.intValue();

            score = oldScore.intValue();
            String scoreUpdateXml = "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>";
            scoreAction.setActionXml(scoreUpdateXml);
            dispatchAction(scoreAction);
        }

        // Survival games end only on TIMEOUT, with the finished actions; other games end on
        // TIMEOUT with the lose actions or on WIN with the finished actions. An outcome that ends
        // nothing leaves state at PLAYING.
        if (gameSettings.getGameType().isSurvival()) {
            if (outcome.equals(SliceOutcome.TIMEOUT)) {
                state = GameState.WAITING;
                dispatchActions(layoutElementDescription.getFinishedActions());
            }

        } else {
            if (outcome.equals(SliceOutcome.TIMEOUT)) {
                state = GameState.WAITING;
                dispatchActions(layoutElementDescription.getLoseActions());
            }
            else if (outcome.equals(SliceOutcome.WIN)) {
                state = GameState.WAITING;
                dispatchActions(layoutElementDescription.getFinishedActions());
            }
        }

    }

    @Override
    public final void onGameStart() {
        startTime = System.currentTimeMillis();
        // Notify chronometer
        float timeout = Math.round(gameView.getAllocatedTime());
        String startUpdateXml = "<action typeId=\"start\" name=\"812\"><actionData duration=\"" + timeout + "\"/></action>";
        startAction.setActionXml(startUpdateXml);
        dispatchAction(startAction);

    }

    @Override
    public final void showImage(int imageIndex) {
        // Removes the game view and re-adds the image view sized to the current measured size, so
        // only the image is on screen during the transition.
        removeAllViews();
        imageView.setParentContainer(new android.graphics.Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()));

        final LESlice me = this;
        imageView.setImageIndex(imageIndex, new Runnable() {
            @Override
            public void run() {
                // Runs once the requested bitmap has loaded; the slice's screen rectangle is
                // derived from its on-screen location and current size.
                final String modelId = layoutElementDescription.getModel();
                int[] screenloc = new int[2];
                me.getLocationOnScreen(screenloc);
                final Rect area = new Rect(screenloc[0], screenloc[1], screenloc[0] + me.getWidth(), screenloc[1] + me.getHeight());

                DispatchEvent4 event = new DispatchEvent4(SliceActionListener.class) {
                    @Override
                    public void dispatch(Object listener, Object rect, Object model, Object bitmap, Object callback) {
                        ((SliceActionListener) listener).onImageTransition((Rect) rect, (String) model, (Bitmap) bitmap, (Runnable) callback);
                    }
                };

                DispatchListenersManager.getInstance().perform(event, area, modelId, imageView.getBitmap(), new Runnable() {
                    @Override
                    public void run() {
                        imageView.startAnimation(hideAnimation);
                    }
                });
            }
        });
        addView(imageView);
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Play restarts as the show animation begins, and only while PLAYING.
        if (animation == showAnimation && state.equals(GameState.PLAYING)) {
            gameView.restart();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Once the image has collapsed, the game view replaces it and expands.
        if (animation == hideAnimation) {
            removeAllViews();
            addView(gameView);
            gameView.startAnimation(showAnimation);
        }
    }

    /**
     * WAITING accepts start, saveScore and settings changes; PLAYING forwards taps to the game
     * view; SAVING_SCORE lasts while the highscore dialog is pending or open.
     */
    enum GameState {

        WAITING, PLAYING, SAVING_SCORE

    }

}
