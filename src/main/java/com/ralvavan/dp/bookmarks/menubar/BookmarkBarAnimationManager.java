package com.ralvavan.dp.bookmarks.menubar;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.SafeHandler;

/**
 * Class which manages the animations with a bookmark bar
 *
 */
public class BookmarkBarAnimationManager
{
    private Handler _handler;

    private Animation _moveUpNote;
    private Animation _moveDownNote;
    private Animation _moveLeftNote;
    private Animation _moveRightNote;
    private Animation _moveUpBookmark;
    private Animation _moveDownBookmark;
    private Animation _animIn;
    private Animation _animOut;

    private int _bookmarkCurrentPosY;
    private float _bookmarkAlpha;
    private int _noteCurrentPosX;
    private int _noteCurrentPosY;
    private float _noteAlpha;
    private float[] _matrixBookmark;
    private float[] _matrixNote;
    private Transformation _transformationBookmark;
    private Transformation _transformationNote;

    private BookmarkBar _bookmarkBar;
    private Animation _currentBookmarkUpDownAnimation;
    private Animation _currentNoteUpDownAnimation;

    private Runnable _removeBookmarkBarRunnable;

    public BookmarkBarAnimationManager(BookmarkBar bookmarkBar)
    {
        _handler = SafeHandler.getInstance().createHandler();

        _bookmarkBar = bookmarkBar;

        _bookmarkCurrentPosY = 0;
        _matrixBookmark = new float[9];
        _transformationBookmark = new Transformation();
        _matrixNote = new float[9];
        _transformationNote = new Transformation();
    }

    /**
     * Builds a fadeout animation
     *
     * @param from fade value start
     * @param to fade value end
     * @return fadeOutAnim
     */
    public Animation buildFadeOutAnimation(final float from, final float to)
    {
        // Fill-after holds the final alpha after the animation ends, so a fade to 0 leaves the
        // view invisible until visibility is updated. The result is also stored in _animOut, so
        // every call replaces the field.
        _animOut = new AlphaAnimation(from, to);
        _animOut.setDuration(375);        // animation will last 375ms
        _animOut.setFillAfter(true);

        return _animOut;
    }

    /**
     * Builds a fade in animation
     * 
     * @param from fade value start
     * @param to fade value end
     * @return fadeInAnim
     */
    public Animation buildFadeInAnimation(final float from, final float to)
    {
        // The animation is stored in _animIn as well as returned, so each call replaces the
        // previous fade-in in that field.
        _animIn = new AlphaAnimation(from, to);
        _animIn.setDuration(375); // animation will last 375ms
        _animIn.setFillAfter(true);

        return _animIn;
    }

    /**
     * Builds move down animation
     * 
     * @param view view to animate
     * @param from start y
     * @param to end y
     * @return the vertical translate animation
     */
    public Animation buildMoveDownAnimation(final View view, final int from, final int to)
    {
        // Move vertically
        TranslateAnimation tAnimY = new TranslateAnimation(0, 0, from, to);
        tAnimY.setDuration(375); // animation will last 375ms

        return tAnimY;
    }

    /**
     * Builds move up animation
     * 
     * @param view view to animate
     * @param from start y
     * @param to end y
     * @return the vertical translate animation
     */
    public Animation buildMoveUpAnimation(final View view, final int from, final int to)
    {
        // Move vertically
        TranslateAnimation tAnimY = new TranslateAnimation(0, 0, from, to);
        tAnimY.setDuration(375); // animation will last 375ms

        return tAnimY;
    }

    /**
     * Builds move left animation
     * 
     * @param view view to animate
     * @param from start x
     * @param to end x
     * @return the horizontal translate animation
     */
    public Animation buildMoveLeftAnimation(final View view, final int from, final int to)
    {
        // Move to the left
        TranslateAnimation tAnimX = new TranslateAnimation(from, to, 0, 0);
        tAnimX.setDuration(375); // animation will last 375ms

        return tAnimX;
    }

    /**
     * Builds move right animation
     * 
     * @param view view to animate
     * @param from start x
     * @param to end x
     * @return the horizontal translate animation
     */
    public Animation buildMoveRightAnimation(final View view, final int from, final int to)
    {
        // Move to the right
        TranslateAnimation tAnimX = new TranslateAnimation(from, to, 0, 0);
        tAnimX.setDuration(375); // animation will last 375ms

        return tAnimX;
    }

    /**
     * Moves the bookmarkBar down by its offset Y, then initializes it
     */
    public void moveBookmarkBarDown()
    {
        // The bar moves down by its Y offset over 100ms. Fill-before applies the start frame
        // before the animation runs.
        TranslateAnimation anim;
        {
            anim = new TranslateAnimation(0, 0, 0, _bookmarkBar.getOffsetY());
            anim.setDuration(100); // animation will last 100ms
            anim.setFillEnabled(true);
            anim.setFillBefore(true);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                // The bar is reinitialised only once the slide has finished.
                _bookmarkBar.initBookmarkBar(true);
            }
        });
        _bookmarkBar.startAnimation(anim);
    }

    /**
     * Show bookmark with animation
     *
     * @param nextBookmarkNote note to move left alongside, may be null
     */
    @SuppressLint("NewApi")
    public void showBookmark(final BookmarkNote nextBookmarkNote)
    {
        // The true argument makes the move and fade children share the set's interpolator.
        AnimationSet animSet = new AnimationSet(true);

        if (_currentBookmarkUpDownAnimation != null)
        {
            // If animation which moves up/down the bookmark is not finished, check current transformation, alpha and position
            // in order to animate from there.
            _currentBookmarkUpDownAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), _transformationBookmark);
            _transformationBookmark.getMatrix().getValues(_matrixBookmark);

            // MTRANS_Y is the Y translation held in the 3x3 matrix, rounded to whole pixels
            // because the translate builders take ints; for example, 12.6 becomes 13.
            _bookmarkCurrentPosY = Math.round(_matrixBookmark[Matrix.MTRANS_Y]);
            _bookmarkAlpha = _transformationBookmark.getAlpha();

            // The old animation is cleared only after its state has been read, since clearing
            // first would give the new animation nothing to start from.
            _bookmarkBar.getBookmark().clearAnimation();

            _moveDownBookmark = buildMoveDownAnimation(_bookmarkBar.getBookmark(), _bookmarkCurrentPosY, 0);
            _animIn = buildFadeInAnimation(_bookmarkAlpha, 1f);
        }
        else
        {
            // If no bookmark up/down animation is currently running, move down bookmark from offset Y to 0 and fade from alpha 0 to 1.
            _moveDownBookmark = buildMoveDownAnimation(_bookmarkBar.getBookmark(), (-_bookmarkBar.getOffsetY()), 0);
            _animIn = buildFadeInAnimation(0f, 1f);
        }
        animSet.addAnimation(_moveDownBookmark);
        animSet.addAnimation(_animIn);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                // The set itself is recorded as the running animation, so a later show or hide can
                // read its mid-flight transformation. Nothing resets this reference when the
                // animation ends; only resetAnimations() clears it.
                _currentBookmarkUpDownAnimation = animation;

                // The note slides left at the same moment the bookmark starts moving, so both
                // movements run together.
                if (nextBookmarkNote != null)
                    moveToLeft(nextBookmarkNote);
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                // Visibility is committed only at the end. A show that was cleared by a later hide
                // never reaches this callback.
                _bookmarkBar.updateBookmarkVisibility(true);
            }
        });
        _bookmarkBar.getBookmark().startAnimation(animSet);
    }

    public void hideBookmark(final BookmarkNote nextBookmarkNote)
    {
        AnimationSet animSet = new AnimationSet(true);

        if (_currentBookmarkUpDownAnimation != null)
        {
            // If animation which moves up/down the bookmark is not finished, check current transformation, alpha and position
            // in order to animate from there.
            _currentBookmarkUpDownAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), _transformationBookmark);
            _transformationBookmark.getMatrix().getValues(_matrixBookmark);

            _bookmarkCurrentPosY = Math.round(_matrixBookmark[Matrix.MTRANS_Y]);
            _bookmarkAlpha = _transformationBookmark.getAlpha();

            _bookmarkBar.getBookmark().clearAnimation();

            // Uses the move-down builder with an upward target. The two vertical builders are
            // identical, so the direction comes only from the from and to values.
            _moveUpBookmark = buildMoveDownAnimation(_bookmarkBar.getBookmark(), _bookmarkCurrentPosY, -_bookmarkBar.getOffsetY());
            _animOut = buildFadeOutAnimation(_bookmarkAlpha, 0f);
        }
        else
        {
            // If no bookmark up/down animation is currently running, move up bookmark from 0 to offset Y and fade from alpha 1 to 0.
            _moveUpBookmark = buildMoveUpAnimation(_bookmarkBar.getBookmark(), 0, -_bookmarkBar.getOffsetY());
            _animOut = buildFadeOutAnimation(1f, 0f);
        }
        animSet.addAnimation(_moveUpBookmark);
        animSet.addAnimation(_animOut);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                _currentBookmarkUpDownAnimation = animation;

                // nextBookmarkNote only gates the slide. moveToRight() takes no argument and moves
                // whatever note the bar holds.
                if (nextBookmarkNote != null)
                    moveToRight();
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                _bookmarkBar.updateBookmarkVisibility(false);
            }
        });

        _bookmarkBar.getBookmark().startAnimation(animSet);
    }

    public void showNote(Bookmark nextBookmark)
    {
        // resetAnimations() clears both running-animation references, so the interruption branches
        // below are only taken for a note animation that started after this reset.
        _bookmarkBar.updateNotePosition(nextBookmark != null);
        resetAnimations();

        AnimationSet animSet = new AnimationSet(true);

        if (_currentNoteUpDownAnimation != null)
        {
            // If animation which moves up/down the note is not finished, check current transformation, alpha and position
            // in order to animate from there.
            _currentNoteUpDownAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), _transformationNote);
            _transformationNote.getMatrix().getValues(_matrixNote);

            _noteCurrentPosY = Math.round(_matrixNote[Matrix.MTRANS_Y]);
            _noteAlpha = _transformationNote.getAlpha();

            _bookmarkBar.getBookmarkNote().clearAnimation();

            _moveDownNote = buildMoveDownAnimation(_bookmarkBar.getBookmarkNote(), _noteCurrentPosY, 0);
            _animIn = buildFadeInAnimation(_noteAlpha, 1f);
        }
        else
        {
            // If no note up/down animation is currently running, move down note from offset Y to 0 and fade from alpha 0 to 1.
            _moveDownNote = buildMoveDownAnimation(_bookmarkBar.getBookmarkNote(), (-_bookmarkBar.getOffsetY()), 0);
            _animIn = buildFadeInAnimation(0f, 1f);
        }
        animSet.addAnimation(_moveDownNote);
        animSet.addAnimation(_animIn);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                _currentNoteUpDownAnimation = animation;
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                _bookmarkBar.updateNoteVisibility(true);
            }
        });

        _bookmarkBar.getBookmarkNote().startAnimation(animSet);
    }

    public void hideNote(Bookmark nextBookmark)
    {
        _bookmarkBar.updateNotePosition(nextBookmark != null);
        // Clearing both references here means _currentNoteUpDownAnimation is always null right
        // after this call, so this hide always starts from Y 0 and alpha 1.
        resetAnimations();

        AnimationSet animSet = new AnimationSet(true);

        if (_currentNoteUpDownAnimation != null)
        {
            // If animation which moves up/down the note is not finished, check current transformation, alpha and position
            // in order to animate from there.
            _currentNoteUpDownAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), _transformationNote);
            _transformationNote.getMatrix().getValues(_matrixNote);

            _noteCurrentPosY = Math.round(_matrixNote[Matrix.MTRANS_Y]);
            _noteAlpha = _transformationNote.getAlpha();

            _bookmarkBar.getBookmarkNote().clearAnimation();

            // Starts from _bookmarkCurrentPosY, the Y captured by the last bookmark interruption,
            // not _noteCurrentPosY captured just above, so the note can jump to the bookmark's
            // last position before sliding up.
            _moveUpNote = buildMoveDownAnimation(_bookmarkBar.getBookmarkNote(), _bookmarkCurrentPosY, -_bookmarkBar.getOffsetY());
            _animOut = buildFadeOutAnimation(_noteAlpha, 0f);
        }
        else
        {
            // If no note up/down animation is currently running, move up note from 0 to offset Y and fade from alpha 1 to 0.
            _moveUpNote = buildMoveUpAnimation(_bookmarkBar.getBookmarkNote(), 0, -_bookmarkBar.getOffsetY());
            _animOut = buildFadeOutAnimation(1f, 0f);
        }
        animSet.addAnimation(_moveUpNote);
        animSet.addAnimation(_animOut);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                _currentNoteUpDownAnimation = animation;
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                _bookmarkBar.updateNoteVisibility(false);
            }
        });
        _bookmarkBar.getBookmarkNote().startAnimation(animSet);
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //+ GETTER SETTER
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public BookmarkBar getBookmarkBar()
    {
        return _bookmarkBar;
    }

    public void setBookmarkBar(BookmarkBar bookmarkBar)
    {
        _bookmarkBar = bookmarkBar;
    }

    public void updateBookmarkBarVisibility(boolean bookmarkVisibility, boolean noteVisibility)
    {
        _bookmarkBar.updateBookmarkVisibility(bookmarkVisibility);
        _bookmarkBar.updateNoteVisibility(noteVisibility);
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //+ INTERFACING
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void removeBookmarkBarAfter(int milliseconds)
    {
        // The runnable is stored so cancelRemovingBookmark() can remove it. Calling this again
        // overwrites the stored reference, and an earlier runnable that is still pending can no
        // longer be cancelled.
        _handler.postDelayed(_removeBookmarkBarRunnable = new Runnable() {
            @Override
            public void run()
            {
                _bookmarkBar.forceHide();
            }
        }, milliseconds);
    }

    public void cancelRemovingBookmark()
    {
        // Guards against cancelling before any removal has been scheduled, when the runnable is
        // still null.
        if (_handler != null && _removeBookmarkBarRunnable != null)
        {
            _handler.removeCallbacks(_removeBookmarkBarRunnable);
        }
    }

    public void moveToLeft(final BookmarkNote nextBookmarkNote)
    {
        AnimationSet animationSet = new AnimationSet(true);
        // Fill-after keeps the note at its slid position after the animation ends, instead of
        // snapping back to its layout position.
        animationSet.setFillAfter(true);

        if (_currentNoteUpDownAnimation != null)
        {
            // Fresh Transformation and matrix objects replace the shared fields here, unlike the
            // show and hide methods, which reuse the ones made in the constructor.
            _transformationNote = new Transformation();
            _currentNoteUpDownAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), _transformationNote);
            _matrixNote = new float[9];
            _transformationNote.getMatrix().getValues(_matrixNote);

            // Only the X translation is carried over, so any Y offset or partial alpha from an
            // interrupted up/down animation is dropped when this slide starts.
            _noteCurrentPosX = Math.round(_matrixNote[Matrix.MTRANS_X]);

            _bookmarkBar.getBookmarkNote().clearAnimation();

            int endX = 0;

            // When the note's right edge lines up with the bookmark's, the note ends shifted left
            // by the X offset. Otherwise it returns to X 0.
            if (_bookmarkBar.getBookmarkNote().getRight() == _bookmarkBar.getBookmark().getRight())
            {
                endX = -_bookmarkBar.getOffsetX();
            }
            _moveLeftNote = buildMoveLeftAnimation(_bookmarkBar.getBookmarkNote(), _noteCurrentPosX ,endX);
        }
        else
        {
            // With nothing running, the note slides from its laid-out X to the left by the X
            // offset.
            _moveLeftNote = buildMoveLeftAnimation(_bookmarkBar.getBookmarkNote(), 0, -_bookmarkBar.getOffsetX());
        }
        animationSet.addAnimation(_moveLeftNote);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                // A horizontal slide is also stored as the note's running animation, so a later
                // show or hide of the note samples this slide's transformation.
                _currentNoteUpDownAnimation = animation;
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                _bookmarkBar.updateNoteVisibility();
            }
        });

        _bookmarkBar.getBookmarkNote().startAnimation(animationSet);
    }

    public void moveToRight()
    {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);

        if (_currentNoteUpDownAnimation != null)
        {
            _transformationNote = new Transformation();
            _currentNoteUpDownAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), _transformationNote);
            _matrixNote = new float[9];
            _transformationNote.getMatrix().getValues(_matrixNote);

            _noteCurrentPosX = Math.round(_matrixNote[Matrix.MTRANS_X]);

            _bookmarkBar.getBookmarkNote().clearAnimation();

            int endX = 0;

            // This is the mirror of moveToLeft: when the right edges differ, the note ends shifted
            // right by the X offset. Otherwise it returns to X 0.
            if (_bookmarkBar.getBookmarkNote().getRight() != _bookmarkBar.getBookmark().getRight())
            {
                endX = _bookmarkBar.getOffsetX();
            }
            _moveRightNote = buildMoveRightAnimation(_bookmarkBar.getBookmarkNote(), _noteCurrentPosX, endX);

        }
        else
        {
            _moveRightNote = buildMoveRightAnimation(_bookmarkBar.getBookmarkNote(), 0, _bookmarkBar.getOffsetX());
        }
        animationSet.addAnimation(_moveRightNote);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                _currentNoteUpDownAnimation = animation;
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                _bookmarkBar.updateNoteVisibility();
            }
        });

        _bookmarkBar.getBookmarkNote().startAnimation(animationSet);
    }

    public void resetAnimations()
    {
        // Forgets any running animations, so the next show or hide starts from its default
        // positions instead of a sampled mid-flight state.
        _currentBookmarkUpDownAnimation = null;
        _currentNoteUpDownAnimation = null;
    }

}
