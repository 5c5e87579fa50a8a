/*
 * A serializable value object with a public label and enabled flag.
 */
package com.smartadserver.android.library.c;

import java.io.Serializable;

public final class StateHolder implements Serializable {
    public String label;
    public boolean enabled;
}
