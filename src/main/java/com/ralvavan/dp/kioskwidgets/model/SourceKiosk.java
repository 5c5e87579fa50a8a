/*
 * Extends Source with local state for one issue source: download, cancel, delete and extract
 * flags, readability, completion, and two progress counters. Both constructors zero that state
 * through resetState, so a SourceKiosk built from a Source never starts mid-download. The state is
 * changed only through the plain setters and is written after the default fields in a fixed order
 * that readObject mirrors.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SourceKiosk extends Source {

    /**
     * *WARNING** FOR ALL SOURCE VARIABLES USED TO SHOW STATES, USE THE
     * SOURCEKIOSK RELATED TO THE SOURCE TYPE WHICH CAN BE:
     * <li>CONTENT</li> <li>PREVIEW</li>
     */

    private boolean downloadStarted;        // Enregistre que le téléchargement a démarré
    private boolean downloading;            // Enregistre si le téléchargement est en cours
    private boolean downloadCancelling;        // Enregistre si le téléchargement est en cour d'annulation
    private boolean deleting;            // Enregistre si la suppression est en cours
    private boolean extracting;            // Enregistre si l'extraction est en cours
    private boolean readable;            // Enregistre si l'issue est lisible

    private boolean downloaded;            // Enregistre que le téléchargement est terminé

    /**
     * The progress counters accept any int. The setters do no range check, and both counters start
     * at 0.
     */
    private int firstPartDownloadProgress; // Progression du téléchargement
    // de la première partie
    private int globalDownloadProgress; // Progression globale du
    // téléchargement

    public SourceKiosk() {
        // The no-argument constructor also resets state, so both construction paths start from the
        // same baseline.
        resetState();
    }

    public SourceKiosk(Source source) {
        super(source);
        resetState();
    }

    /**
     * Puts every flag at false and both counters at 0. It touches none of the Source fields.
     */
    private void resetState() {
        downloadStarted = false;
        downloading = false;
        downloadCancelling = false;
        deleting = false;
        extracting = false;
        readable = false;
        downloaded = false;
        firstPartDownloadProgress = 0;
        globalDownloadProgress = 0;
    }


    /**
     * //////////////////// //// STATES
     */

    public int getGlobalDownloadProgress() {
        return globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        this.globalDownloadProgress = globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress() {
        return firstPartDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        this.firstPartDownloadProgress = firstPartDownloadProgress;
    }

    public void setDownloadCancelling(boolean downloadCancelling) {
        this.downloadCancelling = downloadCancelling;
    }


    public boolean isDownloadCancelling() {
        return downloadCancelling;
    }

    public void setReadable(boolean isReadable) {
        this.readable = isReadable;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloadStarted(boolean isDownloadStarted) {
        this.downloadStarted = isDownloadStarted;
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.downloaded = isDownloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setExtracting(boolean extracting) {
        this.extracting = extracting;
    }

    public boolean isExtracting() {
        return extracting;
    }

    /**
     * Writes, after the default fields, six booleans, then the two progress ints, then readable
     * last. Changing this order without changing readObject the same way would put values into the
     * wrong fields on reading.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeBoolean(downloadStarted);
        out.writeBoolean(downloading);
        out.writeBoolean(extracting);
        out.writeBoolean(downloaded);
        out.writeBoolean(downloadCancelling);
        out.writeBoolean(deleting);
        out.writeInt(firstPartDownloadProgress);
        out.writeInt(globalDownloadProgress);
        out.writeBoolean(readable);
    }

    /**
     * Reads back in exactly the order writeObject wrote: started, downloading, extracting,
     * downloaded, cancelling, deleting, the two progress ints, then readable.
     */
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        downloadStarted = in.readBoolean();
        downloading = in.readBoolean();
        extracting = in.readBoolean();
        downloaded = in.readBoolean();

        downloadCancelling = in.readBoolean();
        deleting = in.readBoolean();

        firstPartDownloadProgress = in.readInt();
        globalDownloadProgress = in.readInt();

        readable = in.readBoolean();

    }

    @Override
    public String toString() {
        // Reports the number of parts, or "null" when either the parts holder or its part list is
        // null.
        return "{SourceKiosk - id:" + this._id + " version:" + this._version + " url:" + this._url + " type:" + this._type + " kind:" + this._kind + " parts:" + (this._parts != null && this._parts.getZaveParts() != null ? this._parts.getZaveParts().size() : "null") + "}";
    }

}
