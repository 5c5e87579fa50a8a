package com.ralvavan.dp.reader.layoutelements.pdf.persistence;

import android.content.Context;

import com.ralvavan.dp.annotations.AnnotationRepository;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnnotationCache {

    public AnnotationRepository cache;
    public ExecutorService executor;

    public AnnotationCache(Context ctx) {

        Context context = ctx.getApplicationContext();

        // The helper is built once and shared by every cache; this check is not synchronized, so
        // two threads constructing caches at once can each create one.
        if (CacheHolder.instance == null) {
            CacheHolder.instance = new CacheHolder(context);
        }

        this.cache = new AnnotationRepository(CacheHolder.instance.store, new AnnotationSqlMapper());
        // A single worker thread means tasks submitted here run one at a time, in submission
        // order.
        this.executor = Executors.newSingleThreadExecutor();

    }


}
