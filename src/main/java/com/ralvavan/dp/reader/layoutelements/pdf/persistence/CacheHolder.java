/*
 * Holds the one AnnotationDatabaseHelper shared by AnnotationCache instances through a static
 * field, built from the application context.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.persistence;

import android.content.Context;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;

public final class CacheHolder {

    public static CacheHolder instance;
    AnnotationDatabaseHelper store;

    CacheHolder(Context ctx) {
        this.store = new AnnotationDatabaseHelper(ctx.getApplicationContext());
    }

}
