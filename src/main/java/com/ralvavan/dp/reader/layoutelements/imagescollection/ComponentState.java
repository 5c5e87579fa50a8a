package com.ralvavan.dp.reader.layoutelements.imagescollection;

/**
 * The steps an item of a collection goes through, from its creation to its reset.
 */
public final class ComponentState {

    /**
     * Values follow the order of the steps, INITIAL first and RESET last.
     */
    public static final int INITIAL = 0;
    public static final int BOUND = 1;
    public static final int LOADED = 2;
    public static final int STARTED = 3;
    public static final int UNLOADED = 4;
    public static final int RESET = 5;

    private ComponentState() {
    }
}
