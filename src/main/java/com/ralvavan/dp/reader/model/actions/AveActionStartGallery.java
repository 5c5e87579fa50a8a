package com.ralvavan.dp.reader.model.actions;

/**
 * Opens the document gallery: mode 1 the full screen list, mode 2 the detail view, else the grid.
 */
public class AveActionStartGallery extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, which gives the grid. The image starter stays null until set.
     */
    private int _mode;
    private String _imageStarter;

    public AveActionStartGallery() {
        super(ACTION_TYPE_SHOWGALLERY);
    }

    public int getMode() {
        return _mode;
    }

    public void setMode(int mode) {
        _mode = mode;
    }

    public String getImageStarter() {
        return _imageStarter;
    }

    public void setImageStarter(String imageStarter) {
        _imageStarter = imageStarter;
    }
}
