/*
 * Layout element base that holds a listener to be told when synchronous loading finishes;
 * subclasses decide when to call onSyncLoaded.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription> extends LayoutElement<T> {

    /**
     * Implemented by whatever waits for the element's load to complete.
     */
    public interface SyncLoadListener {
        public void onSyncLoaded();
    }

    public SyncLoadListener syncLoadListener;

    public SyncLoadLayoutElement(Context context) {
        super(context);
    }

    public void setSyncLoadListener(SyncLoadListener syncLoadListener) {
        this.syncLoadListener = syncLoadListener;
    }

    public SyncLoadListener getSyncLoadListener() {
        return syncLoadListener;
    }
}
