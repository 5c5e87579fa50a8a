/*
 * Stand-in for the HitPart class of the AT Internet tracker library (not available): one part of
 * a hit, written into the hit URL under its index.
 */
package com.jalravia;

public abstract class HitPart {

    /**
     * @param index the position of the part in the hit, from 1
     * @return the query string fragment of the part, starting with "&"
     */
    public abstract String encode(int index);
}
