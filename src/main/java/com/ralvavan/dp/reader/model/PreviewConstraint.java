/*
 * Holds an orientation code drawn from the three constants, a size and an exactness flag.
 */
package com.ralvavan.dp.reader.model;

public class PreviewConstraint {
    public static int PREVIEW_CONSTRAINT_HEIGHT = 0;
    public static int PREVIEW_CONSTRAINT_WIDTH = 1;
    public static int PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT = 2;

    /**
     * These initial values never survive, because the only constructor assigns every field.
     */
    public int orientation = 1;
    public int size;
    public boolean exactly = true;

    public PreviewConstraint(int _orientation, int _size, boolean _exactly) {
        size = _size;
        orientation = _orientation;
        exactly = _exactly;
    }

}
