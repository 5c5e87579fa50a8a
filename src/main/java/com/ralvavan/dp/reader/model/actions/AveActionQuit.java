package com.ralvavan.dp.reader.model.actions;

/**
 * Quits the reader; when asked, every reader opened above it is left too.
 */
public class AveActionQuit extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    private boolean _exitAll;

    public AveActionQuit() {
        super(ACTION_TYPE_QUIT);
        // By default only this reader quits.
        _exitAll = false;
    }

    public boolean shouldExitAll() {
        return _exitAll;
    }

    /**
     * Shares its name with the getter and is told apart by the argument.
     */
    public void shouldExitAll(boolean exitAll) {
        _exitAll = exitAll;
    }
}
