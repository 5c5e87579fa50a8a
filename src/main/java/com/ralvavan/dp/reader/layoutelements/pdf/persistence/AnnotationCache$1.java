package com.ralvavan.dp.reader.layoutelements.pdf.persistence;

import android.os.AsyncTask;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;

public final class AnnotationCache$1 extends AsyncTask {

    final AnnotationCache annotationCache;
    final AnnotationDatabaseHelper.Callback callback;

    public AnnotationCache$1(AnnotationCache annotationcache, AnnotationDatabaseHelper.Callback callback) {
        super();
        annotationCache = annotationcache;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Only a call with exactly one annotation deletes anything; no argument, null, or several
        // arguments all report false without touching the repository.
        SelectableAnnotation[] batchLength = (SelectableAnnotation[]) aobj;
        boolean flag = false;
        if(batchLength != null) {
            flag = false;
            if(batchLength.length == 1) {
                flag = annotationCache.cache.delete(batchLength[0]);
            }
        }
        return Boolean.valueOf(flag);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean final_b = (Boolean) obj;
        // Runs on the main thread, so the callback may update views directly.
        callback.onResult(final_b);
    }

}
