/*
 * Subclasses FooBar.FooView, adding nothing beyond a constructor that passes the context up.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.FooBar;

public class FooBarOld extends FooBar.FooView {

    public FooBarOld(Context context) {
        super(context);
    }
}
