/*
 * Holds per-session reader settings, quiz flags and reading position, reached through one lazily
 * created shared instance.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;

public final class ReaderSessionState {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ReaderSessionState instance = null;

    /**
     * Package-private, so classes in this package read and write these fields directly.
     */
    boolean sessionStarted;
    boolean quizDirty;
    boolean quizLoaded;
    boolean quizVisible;
    boolean autoSave;

    boolean showHints;
    boolean showProgress;
    boolean soundEnabled;
    boolean vibrateEnabled;

    String lastBookmark;
    String lastPageUrl;

    QuizzConnectionData quizConnection;

    int lastPageIndex;
    int lastSpreadIndex;

    /**
     * The constructor is public, so independent instances can be built besides the shared one.
     */
    public ReaderSessionState() {
        sessionStarted = false;
        lastPageUrl = null;

        quizDirty = false;
        quizLoaded = false;
        quizVisible = false;
        autoSave = true;
        showHints = true;
        showProgress = true;

        lastBookmark = null;
        // Both indexes start at -1. quizConnection has no explicit default and starts as null.
        lastPageIndex = -1;
        lastSpreadIndex = -1;

        soundEnabled = true;
        vibrateEnabled = true;
    }

    public static ReaderSessionState getInstance() {
        if (instance == null) {
            instance = new ReaderSessionState();
        }
        return instance;
    }

}
