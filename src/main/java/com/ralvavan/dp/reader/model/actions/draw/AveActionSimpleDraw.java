/*
 * Describes a drawing action: colors are appended one by one with addColor and read back in that
 * order, while the model and overlay sources stay null until set.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the simple drawing screen: the colors offered, the model image drawn over and the overlay
 * image put on top.
 */
public class AveActionSimpleDraw extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Duplicates are kept, and the list is empty when no color was added.
     */
    private ArrayList<Integer> _colors = new ArrayList<Integer>();
    private FileSource _model;
    private FileSource _overlay;

    public AveActionSimpleDraw() {
        super(ACTION_TYPE_SIMPLEDRAW);
    }

    public void addColor(int color) {
        _colors.add(color);
    }

    /**
     * Returns the backing list itself, so changes made through it change the action.
     */
    public List<Integer> getColors() {
        return _colors;
    }

    public FileSource getModel() {
        return _model;
    }

    public void setModel(FileSource model) {
        _model = model;
    }

    public FileSource getOverlay() {
        return _overlay;
    }

    public void setOverlay(FileSource overlay) {
        _overlay = overlay;
    }
}
