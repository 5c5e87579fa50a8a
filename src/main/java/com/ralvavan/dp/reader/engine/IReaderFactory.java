/*
 * Abstract launcher for the reader activity. Callers set extras with the putExtra overloads and
 * the helpers for history, location, integrity and debug data, then call start, which reports the
 * built Intent through an EventsListener. Subclasses also decide which Reader type a document path
 * needs, either asynchronously through an EventsListener or synchronously, throwing on failure.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;

public abstract class IReaderFactory
{
    /**
     * Fully qualified class name of the reader activity to launch.
     */
    public static final String READER_CLASS_NAME = "com.ralvavan.dp.reader.ReaderActivity";

    /**
     * Intent extra keys: these carry the document, the issue, a history entry and a hash.
     */
    public static final String READER_EXTRA_DOC_PATH = "ExtraDocumentPath";
    public static final String READER_EXTRA_ISSUE_ID = "ExtraIssueID";
    public static final String READER_EXTRA_HISTORY_ENTRY = "ExtraHistoryEntry";
    public static final String READER_EXTRA_ANDROID_HASH = "ExtraAndroidHash";

    /**
     * Keys for optional reader settings such as logging, loading, glass pane bars, quiz setup and
     * clipping.
     */
    public static final String READER_EXTRA_OPTION_LOG_ENABLE = "ExtraOptionLogEnable";
    public static final String READER_EXTRA_OPTION_LOG_FILE_NAME = "ExtraOptionLogFile";
    public static final String READER_EXTRA_OPTION_LOADING = "ExtraOptionLoading";
    public static final String READER_EXTRA_OPTION_GLASSPANE_BARS = "ExtraGlasspaneBars";
    public static final String READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL = "ExtraQuizzConnectionModel";
    public static final String READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER = "ExtraQuizzRequestController";
    public static final String READER_EXTRA_OPTION_CLIPPING_GESTURE_ENABLE = "ExtraOptionClippingGestureEnable";
    public static final String READER_EXTRA_OPTION_CLIPPING_ACTIVITY = "ExtraOptionClippingActivity";

    /**
     * Key for a location to open once the reader starts.
     */
    public static final String READER_EXTRA_GO_TO_LOCATION = "readerLocation";


    /**
     * Reader kinds; each carries a numeric code from 1 to 3.
     */
    public enum Reader
    {
        COMICS_SCREEN(1), COMICS_ANIME(2), MAGAZINES(3);
        private int code;
        private Reader(int code)
        {
            this.code = code;
        }
    }

    /**
     * Callback for asynchronous work: it receives the result as T, or the exception that stopped
     * it.
     */
    public interface EventsListener<T>
    {
        void onDocTypeDetermined(T intent);
        void onDocTypeDeterminationException(Exception exception);
    }

    public abstract void putExtra(String name, boolean value);
    public abstract void putExtra(String name, String value);
    public abstract void putExtra(String name, Serializable value);
    public abstract void putExtra(String name, Parcelable value);

    public abstract void putExtra(String name, double value);
    public abstract void putExtra(String name, long value);
    public abstract void putExtra(String name, int value);

    public abstract void putExtraDebug(String value);
    public abstract void putExtraHistoryEntry(DocumentHistoryEntry historyEntry);
    public abstract void putExtraIntegrityInfo(String androidId, String bundleId);
    /**
     * The prepared Intent is passed to onDocTypeDetermined.
     */
    public abstract void start(EventsListener<Intent> intentEventsListener);
    public abstract void putExtraLocation(ReaderLocation location);
    public abstract void getReaderForDocumentPath(Context context, String documentPath, EventsListener<Reader> eventsListener);
    /**
     * Blocking form of getReaderForDocumentPath; failures are thrown instead of reported.
     */
    public abstract Reader getReaderForDocumentPathSynchronous(Context context, String documentPath) throws Exception;
}
