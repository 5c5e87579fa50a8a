/*
 * Wraps an Issue with kiosk-side state: a per-source SourceKiosk map, a free-form tag and a lazily
 * created observer list. The Issue constructor copies the issue's fields and then builds one fresh
 * SourceKiosk per foreign source, keyed by source id. updateSourcesKiosk rebuilds that map after
 * the sources change. getSourceKiosk(SourceType) picks the source that the deprecated CONTENT and
 * PREVIEW state accessors read and write, so those accessors only reach a source once the map is
 * filled. Custom writeObject/readObject keep the map but drop the observers.
 */
package com.ralvavan.dp.kioskwidgets.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.observer.AFIObservable;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.zave.ZavePart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IssueKiosk extends Issue implements AFIObservable, Serializable {

    /**
     * *WARNING** FOR ALL SOURCE VARIABLES USED TO SHOW STATES, USE THE
     * SOURCEKIOSK RELATED TO THE SOURCE TYPE WHICH CAN BE:
     * <li>CONTENT</li> <li>PREVIEW</li>
     */

    // Optional param to specify the object behind this kiosk
    private Object tag;

    /**
     * Stays null until the first addObserver, and is always written as null when serialized, so a
     * deserialized instance starts with no observers.
     */
    private List<AFIObserver> observers;

    /**
     * Keyed by Source id. Each value holds the download, extract and delete state for one source,
     * separate from the Issue data it was built from.
     */
    private HashMap<String, SourceKiosk> sourcesKiosk;

    /**
     * Starts with an empty map and no observers. Until sources are added through
     * updateSourcesKiosk, getSourceKiosk(SourceType) returns null and every deprecated getter
     * returns its default.
     */
    public IssueKiosk() {
        super();
        sourcesKiosk = new HashMap<String, SourceKiosk>();
    }

    /**
     * Copies every Issue field one by one, so a field not listed here keeps its default in the
     * copy.
     */
    public IssueKiosk(Issue issue) {
        this.setAvailability(issue.getAvailability());
        this.setAcquired(issue.isAcquired());
        this.setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
        this.setInLibrary(issue.isInLibrary());
        this.setSku(issue.getSku());
        this.setBuying(issue.isBuying());
        this.setDescription(issue.getDescription());
        this.setId(issue.getId());
        this.setManifest(issue.getManifest());
        this.setName(issue.getName());
        this.setPublicationDate(issue.getPublicationDate());
        this.setRead(issue.isRead());
        this.setReadDate(issue.getReadDate());
        this.setTest(issue.isTest());
        this.setTitle(issue.getTitle());
        this.setType(issue.getType());
        this.setVersion(issue.getVersion());
        this.setMetaData(issue.getMetaData());
        this.setPrice(issue.getPrice());
        this.setNumber(issue.getNumber());

        this.setCoverId(issue.getCoverId());
        this.setCoverIds(issue.getCoverIdsDatas());

        this.setThumbnailId(issue.getThumbnailId());
        this.setThumbnailIds(issue.getThumbnailIdsDatas());

        this.setPreviewId(issue.getPreviewId());
        this.setPreviewIds(issue.getPreviewIdsDatas());

        this.setSummaryId(issue.getSummaryId());
        this.setSummaryIds(issue.getSummaryIdsDatas());

        // The sources must be set before the loop below, because the loop reads them back through
        // getForeignSources.
        this.setSources(issue.getForeignSources());
        this.sourcesKiosk = new HashMap<String, SourceKiosk>();

        // Two sources with the same id leave only the later one in the map. Every entry starts
        // with reset state, so no download progress is carried over from the issue.
        for (com.ralvavan.dp.kioskkit.model.Source source : CollectionsUtils.collectionToList(this.getForeignSources())) {
            this.sourcesKiosk.put(source.getId(), new SourceKiosk(source));
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Writes the serializable fields through PutField, with observers forced to null, then writes
     * the map a second time as a separate object. readObject must read in this same order: fields
     * first, then the extra object.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("tag", tag);
        fields.put("observers", null);
        fields.put("sourcesKiosk", sourcesKiosk);
        out.writeFields();
        out.writeObject(sourcesKiosk);
    }

    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // Relies on defaultReadObject having restored a non-null sourcesKiosk field; putAll would
        // throw if the field were null.
        sourcesKiosk.putAll((HashMap<String, SourceKiosk>) in.readObject());
    }

    @Override
    public String toString() {
        return "[IssueKiosk id=" + super.getId() + ", name=" + super.getName() + "]";
    }

    @Override
    public void addObserver(AFIObserver observer) {
        // The list is created on the first add, so removeObserver and notifyObservers must
        // tolerate null. Adding the same observer twice means it is notified twice.
        if (observers == null) {
            observers = new ArrayList<AFIObserver>();
        }

        synchronized (observers) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(AFIObserver observer) {
        // List.remove drops only the first matching occurrence, so an observer added twice must be
        // removed twice.
        if (observers != null) {
            observers.remove(observer);
        }
    }

    @Override
    public void notifyObservers() {
        if (observers != null) {
            // Observers are called in the order they were added. An observer that adds or removes
            // observers from inside updateModel would make this ArrayList iterator throw
            // ConcurrentModificationException.
            for (AFIObserver observer : observers) {
                observer.updateModel(this);
            }
        }
    }

    /**
     * Retourne les instances d'AFIObserver
     *
     * @return the observers
     */
    public List<AFIObserver> getObservers() {
        return observers;
    }

    /**
     * Tries four ever-weaker filters in turn: matching type + MULTI_PART + non-empty URL, then
     * type + URL, then type + MULTI_PART, then type alone. Failing all four, it returns any entry,
     * even one of another type. It returns null only when the map is null or empty. Example: a
     * CONTENT request with a CONTENT single-part source that has a URL and a CONTENT multi-part
     * source whose URL is empty fails the first filter and returns the single-part one.
     */
    public SourceKiosk getSourceKiosk(SourceInfo.SourceType sourceType) {

        SourceKiosk sourceKiosk = null;
        if (sourcesKiosk != null && !sourcesKiosk.isEmpty()) {

            // first, look for multi-part source of the according type having an url
            for (String key : sourcesKiosk.keySet()) {
                // The loop never breaks, so each match overwrites the last one, and among several
                // matches the winner is the last in HashMap iteration order, not the first.
                sourceKiosk = sourcesKiosk.get(key).getType() == sourceType && sourcesKiosk.get(key).getKind() == SourceInfo.SourceKind.MULTI_PART && !TextUtils.isEmpty(sourcesKiosk.get(key).getUrl()) ? sourcesKiosk.get(key) : sourceKiosk;
            }

            // if no multi-part source has an url, take a source
            // with the according type and having an url
            if (sourceKiosk == null) {
                for (String key : sourcesKiosk.keySet()) {
                    sourceKiosk = sourcesKiosk.get(key).getType() == sourceType && !TextUtils.isEmpty(sourcesKiosk.get(key).getUrl()) ? sourcesKiosk.get(key) : sourceKiosk;
                }
            }

            // if no source has an url
            if (sourceKiosk == null) {

                // first, look for multi-part source of the according type
                for (String key : sourcesKiosk.keySet()) {
                    sourceKiosk = sourcesKiosk.get(key).getType() == sourceType && sourcesKiosk.get(key).getKind() == SourceInfo.SourceKind.MULTI_PART ? sourcesKiosk.get(key) : sourceKiosk;
                }

                // if no multi-part source, take a source with the
                // according type
                if (sourceKiosk == null) {
                    for (String key : sourcesKiosk.keySet()) {
                        sourceKiosk = sourcesKiosk.get(key).getType() == sourceType ? sourcesKiosk.get(key) : sourceKiosk;
                    }
                }
            }

            // Last resort, take the first one
            if (sourceKiosk == null) {
                // Reached only when no entry has the requested type, so a PREVIEW request on an
                // issue with only content sources returns a CONTENT source.
                sourceKiosk = sourcesKiosk.values().iterator().next();
            }
        }

        return sourceKiosk;
    }

    public void updateSourcesKiosk() {
        // Replaces every SourceKiosk with a new one in reset state, so all progress and flags are
        // lost. References to the old SourceKiosk objects obtained earlier no longer belong to
        // this issue's map.
        this.sourcesKiosk.clear();

        for (com.ralvavan.dp.kioskkit.model.Source source : CollectionsUtils.collectionToList(this.getForeignSources())) {
            this.sourcesKiosk.put(source.getId(), new SourceKiosk(source));
        }
    }

    public SourceKiosk getSourceKiosk(String idSource) {
        // Direct lookup by source id; returns null for an unknown id, with none of the type
        // fallbacks above.
        return sourcesKiosk.get(idSource);
    }

    public HashMap<String, SourceKiosk> getSourcesKiosk() {
        // Returns the live map, so changes made through it change this issue's sources.
        return sourcesKiosk;
    }

    /**
     * //////////////////// //// STATES
     */

    @Deprecated
    public int getGlobalDownloadProgress() {
        // All the CONTENT accessors below delegate to the source chosen by
        // getSourceKiosk(CONTENT). Getters return 0, false or an empty list when no source exists.
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.getGlobalDownloadProgress() : 0;
    }

    @Deprecated
    public int getFirstPartDownloadProgress() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.getFirstPartDownloadProgress() : 0;
    }

    @Deprecated
    public List<ZavePart> getIssueParts() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        // Returns a new empty list only when there is no source. Otherwise it returns whatever the
        // source holds.
        return sourceKiosk != null ? sourceKiosk.getParts() : new ArrayList<ZavePart>();
    }


    @Deprecated
    public boolean isDownloadCancelling() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isDownloadCancelling() : false;
    }

    @Deprecated
    public boolean isExtracting() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isExtracting() : false;
    }

    @Deprecated
    public boolean isDeleting() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isDeleting() : false;
    }

    @Deprecated
    public boolean isDownloading() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isDownloading() : false;
    }

    @Deprecated
    public boolean isReadable() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isReadable() : false;
    }

    @Deprecated
    public boolean isDownloadStarted() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isDownloadStarted() : false;
    }

    @Deprecated
    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        // With no sources the value is silently dropped, so a later getter still returns its
        // default.
        if (sourceKiosk != null) {
            sourceKiosk.setGlobalDownloadProgress(globalDownloadProgress);
        }
    }

    @Deprecated
    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setFirstPartDownloadProgress(firstPartDownloadProgress);
        }
    }

    @Deprecated
    public void setIssueParts(List<ZavePart> issueParts) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setParts(issueParts);
        }
    }

    @Deprecated
    public void setDownloadCancelling(boolean downloadCancelling) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloadCancelling(downloadCancelling);
        }
    }

    @Deprecated
    public void setIsReadable(boolean isReadable) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setReadable(isReadable);
        }
    }

    @Deprecated
    public void setDeleting(boolean deleting) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setDeleting(deleting);
        }
    }

    @Deprecated
    public void setDownloading(boolean downloading) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloading(downloading);
        }
    }

    @Deprecated
    public void setDownloadStarted(boolean isDownloadStarted) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloadStarted(isDownloadStarted);
        }
    }

    @Deprecated
    public void setIsExtracting(boolean isExtracting) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setExtracting(isExtracting);
        }
    }

    @Deprecated
    public void setIsDownloaded(boolean isDownloaded) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloaded(isDownloaded);
        }
    }

    @Deprecated
    public boolean isDownloaded() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return sourceKiosk != null ? sourceKiosk.isDownloaded() : false;
    }

    //PREVIEW


    @Deprecated
    public int getPreviewDownloadProgress() {
        // The PREVIEW accessors use the same selection, so on an issue without a preview source
        // they read and write a content source's progress and flags through the last-resort
        // fallback.
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return sourceKiosk != null ? sourceKiosk.getGlobalDownloadProgress() : 0;
    }

    @Deprecated
    public boolean isPreviewDownloaded() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return sourceKiosk != null ? sourceKiosk.isDownloaded() : false;
    }

    @Deprecated
    public boolean isDownloadingPreview() {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return sourceKiosk != null ? sourceKiosk.isDownloading() : false;
    }

    @Deprecated
    public void setPreviewDownloadProgress(int previewDownloadProgress) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (sourceKiosk != null) {
            sourceKiosk.setGlobalDownloadProgress(previewDownloadProgress);
        }
    }

    @Deprecated
    public void setPreviewDownloaded(boolean isDownloaded) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloaded(isDownloaded);
        }
    }

    @Deprecated
    public void setDownloadingPreview(boolean isDownloadingPreview) {
        SourceKiosk sourceKiosk = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (sourceKiosk != null) {
            sourceKiosk.setDownloading(isDownloadingPreview);
        }
    }

}
