/*
 * Stand-in for Amazon Maps' MapActivity: the activity a map view lives in.
 */
package com.amazon.geo.maps;

import android.app.Activity;
import android.os.Bundle;

public abstract class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract boolean isRouteDisplayed();
}
