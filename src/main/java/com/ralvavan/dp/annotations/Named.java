/*
 * Anything that can report its name as a string through getName.
 */
package com.ralvavan.dp.annotations;

public interface Named {

    public String getName();
}
