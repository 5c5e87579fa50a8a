package com.ralvavan.dp.reader.layoutelements.pdf.persistence;

import android.os.AsyncTask;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;

import java.util.List;

public final class AnnotationCache$2 extends AsyncTask {

    final AnnotationCache annotationCache;
    final AnnotationDatabaseHelper.Callback callback;

    public AnnotationCache$2(AnnotationCache annotationcache, AnnotationDatabaseHelper.Callback callback) {
        super();
        annotationCache = annotationcache;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        AnnotationDatabaseHelper.Selection[] selections = (AnnotationDatabaseHelper.Selection[])aobj;
        // Exactly one selection is required; any other count yields a null result, which the
        // callback receives as a null list.
        if(selections == null || selections.length != 1)
            return null;
        else
            return annotationCache.cache.query2(selections[0]);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        List final_list = (List) obj;
        callback.onResult(final_list);
    }

}
