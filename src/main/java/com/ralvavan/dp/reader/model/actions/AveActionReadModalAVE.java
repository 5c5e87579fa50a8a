/*
 * Holds what a modal reader action needs: the document source and an optional location, read
 * through the separate location type string. The constructor sets the action type, and all three
 * fields start null.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Opens another AVE document above the current one, optionally at a given location.
 */
public class AveActionReadModalAVE extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    private FileSource _fileSource;
    /**
     * Null means no location was given; both location strings are stored as given, with no check
     * that they agree.
     */
    private String _readerLocation;
    private String _readerLocationType;

    public AveActionReadModalAVE() {
        super(ACTION_TYPE_READMODALAVE);
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        _fileSource = fileSource;
    }

    public String getReaderLocation() {
        return _readerLocation;
    }

    public void setReaderLocation(String readerLocation) {
        _readerLocation = readerLocation;
    }

    public String getReaderLocationType() {
        return _readerLocationType;
    }

    public void setReaderLocationType(String readerLocationType) {
        _readerLocationType = readerLocationType;
    }
}
