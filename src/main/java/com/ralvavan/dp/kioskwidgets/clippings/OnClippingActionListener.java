package com.ralvavan.dp.kioskwidgets.clippings;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Actions on the clippings, dispatched to every clipping browser through the
 * {@link com.ralvavan.events.DispatchListenersManager}.
 */
public interface OnClippingActionListener {

    void addFile(ClippingFile file, ClippingDirectory rootDirectory, boolean saveOnDisk);

    void removeFile(ClippingFile file, ClippingDirectory rootDirectory, boolean removeFileOnDisk);

    /**
     * @return false when the file could not be moved; the directories are then left as they were.
     */
    boolean moveFileTo(ClippingFile file, ClippingDirectory rootDirectory, ClippingDirectory destinationDirectory);

    ClippingDirectory createDirectory(ClippingDirectory rootDirectory, String directoryName);

    boolean renameFileTo(ClippingFile file, String newName);

    void createClip(Bitmap bitmap);

    void createClip(File clippedFile, Bitmap clippedBitmap);

    void createClip(File clippedFile, Bitmap clipThumbnail, String titleId, String issueId, int articleIndex, int spreadIndex, int pageIndex);
}
