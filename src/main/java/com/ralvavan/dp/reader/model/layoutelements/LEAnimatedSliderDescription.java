package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout element that contains some cells
 */
public class LEAnimatedSliderDescription extends LayoutElementDescription {
    public static enum Orientation {
        VERTICAL, HORIZONTAL;

        public static Orientation decode(String orientation) {
            // Only the exact lowercase "vertical" gives VERTICAL. Any other text, including
            // "Vertical", gives HORIZONTAL, and null throws.
            return orientation.equals("vertical") ? VERTICAL : HORIZONTAL;
        }
    }

    private static final long serialVersionUID = 8392521171465584255L;

    /** A simple cell */
    public class Cell {
        private String _title;
        private String _description;
        private String _imagePath;
        private List<AveActionDescription> _actions;

        public Cell() {
            _actions = new ArrayList<AveActionDescription>();
        }

        /** Get this cell title */
        public String getTitle() {
            return _title;
        }

        /** Set the title */
        public void setTitle(String title) {
            _title = title;
        }

        /** Get this cell description */
        public String getDescription() {
            return _description;
        }

        /** Set the description */
        public void setDescription(String description) {
            _description = description;
        }

        /** Get the image path. */
        public String getImagePath() {
            return _imagePath;
        }

        /** Set the image path */
        public void setImagePath(String imagePath) {
            _imagePath = imagePath;
        }

        /** Get the list of actions of this cell */
        public List<AveActionDescription> getActions() {
            return _actions;
        }

        /** Add an action to the list */
        public void addAction(AveActionDescription action) {
            _actions.add(action);
        }

        /** Set the actions list */
        public void setActions(List<AveActionDescription> actions) {
            // The list is cleared before the copy, so passing this cell's own getActions() list
            // would leave it empty.
            _actions.clear();
            _actions.addAll(actions);
        }
    }

    private List<Cell> _cells;

    /**
     * This stays null until one of the setOrientation methods is called.
     */
    private Orientation _orientation;

    private int _cellSize;
    
    private int _gapSize;

    public LEAnimatedSliderDescription( ) {
        _cells = new ArrayList<Cell>();
    }

    /** Get the cells */
    public List<Cell> getCells() {
        return _cells;
    }

    /** Add a cell */
    public void addCell(Cell cell) {
        _cells.add(cell);
    }

    /** Set the cells */
    public void setCells(List<Cell> cells) {
        // The cells are copied into the existing list. Passing getCells() itself empties it,
        // because clear runs first.
        _cells.clear();
        _cells.addAll(cells);
    }

    /** Retrieve the orientation of this layout */
    public Orientation getOrientation() {
        return _orientation;
    }

    /** Set the orientation of this layout */
    public void setOrientation(Orientation orientation) {
        _orientation = orientation;
    }

    /** Set the orientation of this layout using string value */
    public void setOrientation(String orientationStr) {
        _orientation = Orientation.decode(orientationStr);
    }

    /** Retrieve the cell size */
    public int getCellSize() {
        return _cellSize;
    }

    /** Set the cell size */
    public void setCellSize(int cellSize) {
        _cellSize = cellSize;
    }
    
    public int getGapSize()
        {
        return _gapSize;
        }
    public void setGapSize(int gapSize)
        {
        _gapSize = gapSize;
        }

}
