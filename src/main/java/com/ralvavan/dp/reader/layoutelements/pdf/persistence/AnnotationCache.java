/*
 * Builds an annotation repository over one shared database helper and runs single repository calls
 * off the main thread. The constructor creates the shared CacheHolder on first use, then wraps its
 * store with an AnnotationSqlMapper, and each instance also makes its own single-thread executor.
 * DeleteTask and QueryTask are AsyncTasks that take exactly one argument, call delete or query on
 * the owning cache's repository in the background, and hand the result to a callback on the main
 * thread.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.persistence;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;
import com.ralvavan.dp.annotations.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnnotationCache {

    public AnnotationRepository cache;
    public ExecutorService executor;

    public AnnotationCache(Context ctx) {

        // The application context is passed on so the static holder does not keep an Activity
        // alive.
        Context context = ctx.getApplicationContext();

        // Only the first constructor call creates the holder; later instances reuse the same
        // database helper.
        if (CacheHolder.instance == null) {
            CacheHolder.instance = new CacheHolder(context);
        }

        this.cache = new AnnotationRepository(CacheHolder.instance.store, new AnnotationSqlMapper());
        // Each instance gets its own single-thread executor, so work submitted to it runs one task
        // at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor();

    }

    public static final class DeleteTask extends AsyncTask {

        final AnnotationCache annotationCache;
        final AnnotationDatabaseHelper.Callback callback;

        public DeleteTask(AnnotationCache annotationCache, AnnotationDatabaseHelper.Callback callback) {
            super();
            this.annotationCache = annotationCache;
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(Object params[]) {
            // A null argument array, or any count other than exactly one annotation, yields false
            // without touching the repository.
            SelectableAnnotation[] annotations = (SelectableAnnotation[]) params;
            boolean deleted = false;
            if(annotations != null) {
                deleted = false;
                if(annotations.length == 1) {
                    deleted = annotationCache.cache.delete(annotations[0]);
                }
            }
            return Boolean.valueOf(deleted);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread and passes on the Boolean returned by doInBackground.
            callback.onResult((Boolean) result);
        }

    }

    public static final class QueryTask extends AsyncTask {

        final AnnotationCache annotationCache;
        final AnnotationDatabaseHelper.Callback callback;

        public QueryTask(AnnotationCache annotationCache, AnnotationDatabaseHelper.Callback callback) {
            super();
            this.annotationCache = annotationCache;
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(Object params[]) {
            AnnotationDatabaseHelper.Selection[] selections = (AnnotationDatabaseHelper.Selection[])params;
            // When there is not exactly one selection, the callback receives null instead of a
            // list.
            if(selections == null || selections.length != 1)
                return null;
            else
                return annotationCache.cache.query(selections[0]);
        }

        @Override
        protected final void onPostExecute(Object result) {
            callback.onResult((List) result);
        }

    }

}
