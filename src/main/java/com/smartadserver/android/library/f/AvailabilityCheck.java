/*
 * A single yes/no availability query.
 */
package com.smartadserver.android.library.f;

public interface AvailabilityCheck {
    boolean isAvailable();
}
