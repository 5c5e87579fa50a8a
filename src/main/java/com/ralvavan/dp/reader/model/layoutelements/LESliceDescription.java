/*
 * Describes a slice game element: its images, chronometer, score and model strings, an
 * orientation, a list of game settings with a default index, and three action lists for finishing,
 * saving a score and losing. Every list setter and add method appends to the existing list rather
 * than replacing it, so repeated calls accumulate entries. Integer or string codes from the input
 * are turned into enums by setOrientation, SliceGameSettings.setSliceMode and
 * SliceGameSettings.setGameType.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LESliceDescription extends LayoutElementDescription {
    private static final long serialVersionUID = 1;
    private String _chronometer;
    private int _defaultSettingsIndex;
    private String _model;
    private SliceOrientation _orientation;
    private String _score;
    private List<FileSource> _images = new ArrayList();
    private List<SliceGameSettings> _gameSettings = new ArrayList();
    /**
     * These three action lists have package access and are filled only by appending.
     */
    List<AveActionDescription> _finishedActions = new ArrayList();
    List<AveActionDescription> _didSaveScoreActions = new ArrayList();
    List<AveActionDescription> _loseActions = new ArrayList();

    public enum SliceOrientation {
        VERTICAL_SLICE,
        HORIZONTAL_SLICE;

        public final boolean isVertical() {
            return equals(VERTICAL_SLICE);
        }
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing
     * LESliceDescription. It must be created through an outer instance, and serializing it also
     * serializes that outer instance.
     */
    public class SliceGameSettings implements Serializable {
        private String _id;
        private int _imageCount;
        private int _iterationMax;
        private int _maxImageCount;
        private int _maxSliceNumber;
        private float _maxTimeScale;
        private boolean _shuffleMode;
        private SliceMode _sliceMode;
        private int _sliceNumber;
        private float _timeScale;
        private GameType _type;

        public boolean shouldShuffle() {
            return this._shuffleMode;
        }

        public void setId(String id) {
            this._id = id;
        }

        public String getId() {
            return this._id;
        }

        /**
         * Stores the value that getIterationMax returns.
         */
        public void setMaxGameIt(int iterationMax) {
            this._iterationMax = iterationMax;
        }

        public int getIterationMax() {
            return this._iterationMax;
        }

        public void setTimeScale(float timeScale) {
            this._timeScale = timeScale;
        }

        public float getTimeScale() {
            return this._timeScale;
        }

        public void setMaxTimeScale(float maxTimeScale) {
            this._maxTimeScale = maxTimeScale;
        }

        public float getMaxTimeScale() {
            return this._maxTimeScale;
        }

        public void setSliceNumber(int sliceNumber) {
            this._sliceNumber = sliceNumber;
        }

        public int getSliceNumber() {
            return this._sliceNumber;
        }

        public void setMaxSliceNumber(int maxSliceNumber) {
            this._maxSliceNumber = maxSliceNumber;
        }

        public int getMaxSliceNumber() {
            return this._maxSliceNumber;
        }

        public SliceMode getSliceMode() {
            return this._sliceMode;
        }

        /**
         * The value 0 maps to RANDOM_SIZE and 1 to FIXED_SIZE. Any other value, such as 2 or -1,
         * maps to PUZZLE_MODE.
         */
        public void setSliceMode(int sliceMode) {
            SliceMode mode;
            if (sliceMode == 0) {
                mode = SliceMode.RANDOM_SIZE;
            } else if (sliceMode == 1) {
                mode = SliceMode.FIXED_SIZE;
            } else {
                mode = SliceMode.PUZZLE_MODE;
            }
            this._sliceMode = mode;
        }

        public void setImageCount(int imageCount) {
            this._imageCount = imageCount;
        }

        public int getImageCount() {
            return this._imageCount;
        }

        public void setMaxImageCount(int maxImageCount) {
            this._maxImageCount = maxImageCount;
        }

        public int getMaxImageCount() {
            return this._maxImageCount;
        }

        public GameType getGameType() {
            return this._type;
        }

        /**
         * Only the exact, case-sensitive string "local.gameSettingsSurvival" gives SLICE_SURVIVAL;
         * any other string gives SLICE_SIMPLE. A null type throws, because equals is called on it.
         */
        public void setGameType(String type) {
            this._type = type.equals("local.gameSettingsSurvival") ? GameType.SLICE_SURVIVAL : GameType.SLICE_SIMPLE;
        }
    }

    public enum GameType {
        SLICE_SIMPLE,
        SLICE_SURVIVAL;

        public final boolean isSurvival() {
            return equals(SLICE_SURVIVAL);
        }
    }

    public enum SliceMode {
        RANDOM_SIZE,
        FIXED_SIZE,
        PUZZLE_MODE;

        public final boolean isPuzzle() {
            return equals(PUZZLE_MODE);
        }
    }

    public String getChronometer() {
        return this._chronometer;
    }

    public void setChronometer(String chronometer) {
        this._chronometer = chronometer;
    }

    public String getScore() {
        return this._score;
    }

    public void setScore(String score) {
        this._score = score;
    }

    public String getModel() {
        return this._model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    public List<FileSource> getImages() {
        return this._images;
    }

    /**
     * Appends, so calling it twice with the same list stores each image twice.
     */
    public void setImages(List<FileSource> images) {
        this._images.addAll(images);
    }

    public SliceOrientation getOrientation() {
        return this._orientation;
    }

    /**
     * Only the value 1 means vertical. Any other value, such as 0 or 2, means horizontal.
     */
    public void setOrientation(int orientation) {
        if (orientation == 1) {
            setOrientation(SliceOrientation.VERTICAL_SLICE);
        } else {
            setOrientation(SliceOrientation.HORIZONTAL_SLICE);
        }
    }

    public void setOrientation(SliceOrientation orientation) {
        this._orientation = orientation;
    }

    public int getDefaultSettingsIndex() {
        return this._defaultSettingsIndex;
    }

    /**
     * The index is meant to point into the game settings list, but it is not range-checked here.
     */
    public void setDefaultSettingsIndex(int defaultSettingsIndex) {
        this._defaultSettingsIndex = defaultSettingsIndex;
    }

    public List<SliceGameSettings> getGameSettings() {
        return this._gameSettings;
    }

    /**
     * Appends to the existing settings, so the positions used by the default index depend on the
     * order of the calls.
     */
    public void setGameSettings(List<SliceGameSettings> gameSettings) {
        this._gameSettings.addAll(gameSettings);
    }

    public List<AveActionDescription> getFinishedActions() {
        return this._finishedActions;
    }

    /**
     * Appends all given actions; the list is never cleared in this class.
     */
    public void addFinishedActions(List<AveActionDescription> finishedActions) {
        this._finishedActions.addAll(finishedActions);
    }

    public List<AveActionDescription> getDidSaveScoreActions() {
        return this._didSaveScoreActions;
    }

    /**
     * Appends, like the other action-list adders.
     */
    public void addDidSaveScoreActions(List<AveActionDescription> didSaveScoreActions) {
        this._didSaveScoreActions.addAll(didSaveScoreActions);
    }

    /**
     * Appends, like the other action-list adders.
     */
    public void addLoseActions(List<AveActionDescription> loseActions) {
        this._loseActions.addAll(loseActions);
    }

    public List<AveActionDescription> getLoseActions() {
        return this._loseActions;
    }
}
