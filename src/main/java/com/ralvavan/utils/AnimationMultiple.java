package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavan.easing.Easing;

import java.util.EventListener;

public class AnimationMultiple {

    public static enum AnimationState {
        RUNNING,
        PAUSED,
        STOPPED;
    }

    /**
     * Le message envoyé quand démarre une animation.
     */
    private static final int ANIMATION_STARTED = 0x01;

    /**
     * Le message envoyé quand l'animation change d'état.
     */
    private static final int ANIMATION_CHANGED = 0x02;

    private float[] _fromVals;
    private float[] _toVals;
    private long _totalTime;
    private long _ellapsedTime = 0;

    private float[] _currentValues;

    private long _startTime;
    private static long frameDelay = 40;
    private boolean _isReversed;
    private boolean _isReversedState; // utilisé car il faut concerver la première valeur de reverse
    private boolean _isAutoReversed;
    private boolean _isAutoReversedState; // utilisé car il faut concerver la première valeur de autoReverse
    private boolean _loop;

    private int _repeatCount = 0;
    private int _repeatCountState = 0; // Ici au cas où on veut garder la valeur d'origine.

    private AnimationState _state = AnimationState.STOPPED;

    /**
     * Le handler traite les messages sur la thread principale.
     */
    private Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATION_STARTED: {
                    // Notifie le démarrage puis enchaîne sur la première mise à jour
                    performAnimationMultipleStarted();
                }
                case ANIMATION_CHANGED:

                    // Calcule la position entre le début et la fin de l'animation.
                    if (isAnimationRunning()) {

                        long currentTime = System.currentTimeMillis();
                        // The clock is read a second time here, so seek can be a few ms later than
                        // currentTime; currentTime is used only as the frame start for the delay
                        // and the reverse restart.
                        long seek = System.currentTimeMillis() - _startTime;
                        // When seek is exactly _totalTime this branch still runs, so the
                        // end-of-pass handling only happens on the next frame after the duration
                        // is over.
                        if (seek <= _totalTime) {
                            seekTo(seek);
                            if (isAnimationRunning()) {
                                // The next frame is scheduled after frameDelay minus the time this
                                // frame took, for a steady rate. With frameDelay 40 and a frame
                                // taking 15 ms, the delay is 25 ms; it is never negative.
                                _handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - currentTime)));
                            }
                        } else {
                            // Snaps to the exact end value, because the last frame's seek usually
                            // falls short of _totalTime.
                            seekTo(_totalTime);
                            if (_isAutoReversedState) {
                                // Restarts the clock so the reversed half lasts a full _totalTime
                                // as well.
                                _startTime = currentTime;
                                _isReversedState = !_isReversedState;
                                // l'autoreversed ne se lance qu'une seule fois
                                _isAutoReversedState = false;
                                _handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - currentTime)));
                            } else {
                                // Set to STOPPED before startAnimation(), which does nothing while
                                // RUNNING and would not re-read the saved reverse and repeat
                                // values while PAUSED.
                                _state = AnimationState.STOPPED;
                                if (_loop || _repeatCountState > 0) {
                                    // With loop on, this keeps decrementing below zero, but the
                                    // loop flag alone keeps it restarting. The decremented count
                                    // is put back after startAnimation(), which reloads
                                    // _repeatCountState from _repeatCount.
                                    int remainingRepeats = _repeatCountState - 1;
                                    // A restart from STOPPED resets _isReversedState, so with
                                    // auto-reverse each cycle plays forward and then back again.
                                    startAnimation();
                                    _repeatCountState = remainingRepeats;
                                } else {
                                    performAnimationMultipleEnded();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * EventListenerList, unlike the Swing one, comes from this package, and only the add, remove
     * and getListeners calls shown are used here.
     */
    private EventListenerList _animationMultipleListeners = new EventListenerList();
    private Easing _animationEasing;

    /**
     * Crée une animation multiple.
     */
    public AnimationMultiple() {
        _state = AnimationState.STOPPED;
        _animationEasing = Easing.QUADRATIC_OUT;
    }

    /**
     * Crée une animation multiple mono valeur.
     *
     * @param fromValues
     *            la valeur de départ.
     * @param toValues
     *            la valeur finale.
     * @param totalTime
     *            le temps total de l'animation.
     */
    public AnimationMultiple(float fromValues, float toValues, int totalTime) {
        _state = AnimationState.STOPPED;
        _animationEasing = Easing.QUADRATIC_OUT;
        initialize(fromValues, toValues, totalTime);
    }

    /**
     * Crée une animation multiple.
     *
     * @param fromValues
     *            la valeur de départ au format [x, y].
     * @param toValues
     *            la valeur finale au format [x, y].
     * @param currentValues
     *            la valeur courante au format [x, y].
     * @param totalTime
     *            le temps total de l'animation.
     */
    public AnimationMultiple(float[] fromValues, float[] toValues, float[] currentValues, int totalTime) {
        _state = AnimationState.STOPPED;
        _animationEasing = Easing.QUADRATIC_OUT;
        initialize(fromValues, toValues, currentValues, totalTime);
    }

    /**
     * Initialise l'animation multiple en fonction d'une seule valeur.
     *
     * @param fromValues
     *            la valeur de départ.
     * @param toValues
     *            la valeur finale.
     * @param totalTime
     *            le temps total de l'animation.
     */
    private void initialize(float fromValues, float toValues, int totalTime) {
        // Reuses the existing arrays when the size matches, so an array returned earlier by
        // getCurrentVal() sees the new values instead of going stale.
        if (_currentValues != null && _currentValues.length == 1) {
            _currentValues[0] = fromValues;
        } else {
            _currentValues = new float[] { fromValues };
        }

        if (_fromVals != null && _fromVals.length == 1) {
            _fromVals[0] = fromValues;
        } else {
            _fromVals = new float[] { fromValues };
        }

        if (_toVals != null && _toVals.length == 1) {
            _toVals[0] = toValues;
        } else {
            _toVals = new float[] { toValues };
        }

        _totalTime = totalTime;
    }

    /**
     * Initialise l'animation multiple en fonction de deux valeurs.
     *
     * @param fromX
     *            la valeur de départ en x.
     * @param toX
     *            la valeur finale en x.
     * @param fromY
     *            la valeur de départ en y.
     * @param toY
     *            la valeur finale en y.
     * @param totalTime
     *            le temps total de l'animation.
     */
    private void initialize(float fromX, float toX, float fromY, float toY, int totalTime) {
        if (_currentValues != null && _currentValues.length == 2) {
            _currentValues[0] = fromX;
            _currentValues[1] = fromY;
        } else {
            _currentValues = new float[] { fromX, fromY };
        }

        if (_fromVals != null && _fromVals.length == 2) {
            _fromVals[0] = fromX;
            _fromVals[1] = fromY;
        } else {
            _fromVals = new float[] { fromX, fromY };
        }

        if (_toVals != null && _toVals.length == 2) {
            _toVals[0] = toX;
            _toVals[1] = toY;
        } else {
            _toVals = new float[] { toX, toY };
        }

        _totalTime = totalTime;
    }

    /**
     * Initialise l'animation en fonction de tableaux de valeurs.
     *
     * @param fromValues
     *            la valeur de départ au format [x, y].
     * @param toValues
     *            la valeur finale au format [x, y].
     * @param currentValues
     *            la valeur courante au format [x, y].
     * @param totalTime
     *            le temps total de l'animation.
     */
    private void initialize(float[] fromValues, float[] toValues, float[] currentValues, int totalTime) {
        if (fromValues != null && toValues != null && currentValues != null) {
            if (fromValues.length == toValues.length && fromValues.length == currentValues.length) {

                if (_currentValues == null || _currentValues.length != currentValues.length) {
                    _currentValues = new float[currentValues.length];
                }
                // The caller's from and to arrays are kept as given, so changing them later
                // changes the animation. currentValues is copied into _currentValues.
                _fromVals = fromValues;
                _toVals = toValues;
                System.arraycopy(currentValues, 0, _currentValues, 0, currentValues.length);

                _totalTime = totalTime;
            } else {
                throw new RuntimeException("startAnimation() called with bad parameters. Float tab have different sizes.");
            }
        } else {
            throw new RuntimeException("startAnimation() called with bad parameters. At least one parameter is null.");
        }

    }

    /**
     * Permet d'obtenir la valeur finale.
     *
     * @param dimension
     *            indique si l'on souhaite la valeur finale en x ou en y.
     *
     * @return la valeur finale.
     */
    public float getFinalVal(int dimension) {
        // dimension must be below the number of values that were set, for example 0 or 1 for a
        // two-value animation.
        return _toVals[dimension];
    }

    /**
     * Permet d'obtenir la valeur courante.
     *
     * @return la valeur courante.
     */
    public float[] getCurrentVal() {
        // Returns the live array; every seekTo overwrites it in place.
        return _currentValues;
    }

    public Easing getAnimationEasing() {
        return _animationEasing;
    }

    /**
     * Permet de définir la fonction de lissage.
     *
     * @param easing
     * @see com.ralvavan.easing.Easing
     */
    public void setAnimationEasing(Easing easing) {
        _animationEasing = easing;
    }

    /**
     * Permet de lancer une animation si aucune n'est en cours.
     *
     * @param fromValues
     *            la valeur de départ.
     * @param toValues
     *            la valeur finale.
     * @param totalTime
     *            le temps total de l'animation.
     */
    public void startAnimation(float fromValues, float toValues, int totalTime) {
        if (!isAnimationRunning()) {
            initialize(fromValues, toValues, totalTime);
            startAnimation();
        }
    }

    /**
     * Permet de lancer une animation si aucune n'est en cours.
     *
     * @param fromX
     *            la valeur de départ en x.
     * @param toX
     *            la valeur finale en x.
     * @param fromY
     *            la valeur de départ en y.
     * @param toY
     *            la valeur finale en y.
     * @param totalTime
     *            le temps total de l'animation.
     */
    public void startAnimation(float fromX, float toX, float fromY, float toY, int totalTime) {
        if (!isAnimationRunning()) {
            initialize(fromX, toX, fromY, toY, totalTime);
            startAnimation();
        }
    }

    /**
     * Permet de lancer une animation si aucune n'est en cours.
     *
     * @param fromValues
     *            la valeur de départ au format [x, y].
     * @param toValues
     *            la valeur finale au format [x, y].
     * @param currentValues
     *            la valeur courante au format [x, y].
     * @param totalTime
     *            le temps total de l'animation.
     */
    public void startAnimation(float[] fromValues, float[] toValues, float[] currentValues, int totalTime) {
        if (!isAnimationRunning()) {
            initialize(fromValues, toValues, currentValues, totalTime);
            startAnimation();
        }
    }

    /**
     * Lance l'animation.
     */
    public void startAnimation() {

        if (_fromVals == null || _toVals == null || _currentValues == null) {
            return;
        }

        // Si l'animation est déjà en cours on ne ne fait rien.
        if (!isAnimationRunning()) {
            _startTime = System.currentTimeMillis() - _ellapsedTime;

            // Si l'animation est en pause, on la relance sans réinitialiser les états.
            if (isAnimationPaused()) {
                _state = AnimationState.RUNNING;
                // ANIMATION_CHANGED is sent directly, so listeners do not get another started
                // event on resume.
                _handler.sendEmptyMessage(ANIMATION_CHANGED);
            }
            else {
            	// The public settings are copied into working copies here, so that looping and
            	// auto-reverse can use them up during a run without losing what the caller
            	// configured.
            	_repeatCountState = _repeatCount;
            	_isReversedState = _isReversed;
            	_isAutoReversedState = _isAutoReversed;
            	_state = AnimationState.RUNNING;
                _startTime = System.currentTimeMillis();
                _ellapsedTime = 0;
                // The ANIMATION_STARTED case has no break, so it falls through into the first
                // ANIMATION_CHANGED frame after notifying listeners.
                _handler.sendEmptyMessage(ANIMATION_STARTED);
            }
        }
    }

    /**
     * Met en pause le Handler.
     */
    public void pauseAnimation() {
        if (_state == AnimationState.RUNNING) {
            _state = AnimationState.PAUSED;
            // Both message types are removed, so no frame that is already queued runs after the
            // pause.
            _handler.removeMessages(ANIMATION_STARTED);
            _handler.removeMessages(ANIMATION_CHANGED);
        }
    }

    /**
     * Stoppe l'animation en supprimant tous les messages.
     */
    public void stopAnimation() {
        _ellapsedTime = 0;
        _state = AnimationState.STOPPED;
        _handler.removeMessages(ANIMATION_STARTED);
        _handler.removeMessages(ANIMATION_CHANGED);
        performAnimationMultipleStopped();
    }

    /**
     * Le temps écoulé depuis le début de l'animation.
     *
     * @return le temps écoulé depuis le début de l'animation.
     */
    public long getSeek() {
        return _ellapsedTime;
    }

    /**
     * Permet de se replacer à un instant T par rapport au temps de l'animation.
     *
     * @param seek
     */
    public void seekTo(long seek) {

        _ellapsedTime = seek;

        if (_toVals == null || _fromVals == null) {
            return;
        }

        // The loop runs over _toVals but writes into _currentValues, so both must have the same
        // length.
        for (int i = 0; i < _toVals.length; i++) {
            // si jamais on est en reverse, alors permute le _fromVals avec _toVals
            if (!_isReversedState) {
                if (_totalTime > 0) {
                    _currentValues[i] = _animationEasing.ease(seek, _fromVals[i], _toVals[i] - _fromVals[i], _totalTime);
                } else {
                    // With a zero duration there is no interpolation; the end value is stored.
                    _currentValues[i] = _toVals[i];
                }
            } else {
                if (_totalTime > 0) {
                    _currentValues[i] = _animationEasing.ease(seek, _toVals[i], _fromVals[i] - _toVals[i], _totalTime);
                } else {
                    _currentValues[i] = _fromVals[i];
                }
            }

        }

        // Envoi l'évènement aux listeners.
        performAnimationMultipleChanged(_currentValues);
    }

    /**
     * Permet de se replacer à un instant T par rapport au temps de l'animation.
     *
     * @param seek
     */
    public void seekTo(float seek) {
        // seek is a fraction of the duration. For example, 0.5 with _totalTime 800 seeks to 400
        // ms.
        seekTo((long) (seek * _totalTime));
    }

    /**
     * Permet de se placer à la fin de l'animation.
     */
    public void seekToEnd() {
        seekTo(_totalTime);
    }

    /**
     * Permet de se placer au debut de l'animation.
     */
    public void seekToStart() {
        seekTo((long) 0);
    }

    /**
     * Savoir si une animation est en cours.
     */
    public boolean isAnimationRunning() {
        return _state == AnimationState.RUNNING;
    }

    /**
     * Savoir si une animation est en pause.
     */
    public boolean isAnimationPaused() {
        return _state == AnimationState.PAUSED;
    }

    /**
     * Savoir is une animation est arrêtée.
     */
    public boolean isAnimationStopped() {
        return _state == AnimationState.STOPPED;
    }

    /**
     * Permet de changer le framerate manuellement.
     *
     * @param frameRate
     */
    public static void setFrameRate(long frameRate) {
        // frameRate must not be zero. The division is integer division, so 60 fps gives 16 ms (not
        // 16.67). This value is static and is shared by every animation.
        frameDelay = 1000 / frameRate;
    }

    // //////////////////////////////// Les events /////////////////////////////////////////

    public void addAnimationMultipleListener(AnimationMultipleListener listener) {
        _animationMultipleListeners.add(AnimationMultipleListener.class, listener);
    }

    public void removeAnimationMultipleListener(AnimationMultipleListener listener) {
        _animationMultipleListeners.remove(AnimationMultipleListener.class, listener);
    }

    public void performAnimationMultipleStarted() {
        AnimationMultipleListener[] listeners = _animationMultipleListeners
                .getListeners(AnimationMultipleListener.class);
        for (AnimationMultipleListener listener : listeners) {
            listener.onAnimationMultipleStarted(this);
        }
    }

    public void performAnimationMultipleChanged(float[] currentValues) {
        AnimationMultipleListener[] listeners = _animationMultipleListeners
                .getListeners(AnimationMultipleListener.class);
        for (AnimationMultipleListener listener : listeners) {
            listener.onAnimationMultipleChanged(this, currentValues);
        }
    }

    public void performAnimationMultipleStopped() {
        AnimationMultipleListener[] listeners = _animationMultipleListeners
                .getListeners(AnimationMultipleListener.class);
        for (AnimationMultipleListener listener : listeners) {
            listener.onAnimationMultipleStopped(this);
        }
    }

    public void performAnimationMultipleEnded() {
        AnimationMultipleListener[] listeners = _animationMultipleListeners
                .getListeners(AnimationMultipleListener.class);
        for (AnimationMultipleListener listener : listeners) {
            listener.onAnimationMultipleEnded(this);
        }
    }

    public interface AnimationMultipleListener extends EventListener {

        /**
         * Indique à l'écouteur que l'animation commence.
         *
         * @param animation
         *            L'animation concernée.
         */
        public void onAnimationMultipleStarted(Object animation);

        /**
         * Indique à l'écouteur que l'animation a changé d'état.
         *
         * @param animation
         *            L'animation concernée.
         * @param currentValues
         *            Les valeurs courantes de l'animation.
         */
        public void onAnimationMultipleChanged(Object animation, float[] currentValues);

        /**
         * Indique à l'écouteur que l'animation est arrêtée.
         *
         * @param animation
         *            L'animation concernée.
         */
        public void onAnimationMultipleStopped(Object animation);
        
        /**
         * Permet de s'appercevoir que l'animation est terminée de bout en bout.
         * @param animation
         */
        public void onAnimationMultipleEnded(Object animation);

    }

    /**
     * Classe encapsulant la logique d'un AnimationMultipleListener.
     */
    public static abstract class OnAnimationMultipleChangedListener implements AnimationMultipleListener {

        /**
         * {@inheritDoc}
         */
        public void onAnimationMultipleStarted(Object animation) {
        }

        /**
         * {@inheritDoc}
         */
        public abstract void onAnimationMultipleChanged(Object animation, float[] currentValues);

        /**
         * {@inheritDoc}
         */
        public void onAnimationMultipleEnded(Object animation) {
        }

        /**
         * {@inheritDoc}
         */
        public void onAnimationMultipleStopped(Object animation) {
        }

    }

    /**
     *
     * Set the animation auto-reversed (one-shot)
     */
    public void setAutoReversed(boolean autoReversed) {
        _isAutoReversed = autoReversed;
    }

    /**
     *
     * Set the animation on a loop
     */
    public void setLoop(boolean loop) {
        _loop = loop;
    }

    public boolean isLooped() {
        return _loop;
    }

    /**
     *
     * Set the animation reversed
     */
    public void setReversed(boolean reversed) {
        _isReversed = reversed;
        if (!isAnimationRunning()) {
        	// While running, the change is held back until the next start, so the current pass
        	// does not jump direction partway through.
        	_isReversedState = _isReversed;
        }
    }

    /**
     * Permet de connaître le sens de l'animation
     * @return si true alors c'est un reverse
     */
    public boolean isReversed() {
    	return _isReversed;
    }
    
    public void setRepeatCount(int repeatCount) {
    	_repeatCount = repeatCount;
    }

	public int getRepeatCount() {
		return _repeatCount;
	}
}
