package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ActivityController<VideoActivity> launch(String path) {
        return launch(path, null);
    }

    private static ActivityController<VideoActivity> launch(String path, String caption) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_FILE_PATH, path);
        // The caption extra is put even when null, so the one-argument launch gives an intent with
        // no caption text.
        intent.putExtra(VideoActivity.EXTRA_CAPTION_STRING, caption);
        // setup() drives the activity through create, start and resume, so the file check has
        // already run when the activity is returned.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void missingFileEndsCancelledWithAMessage() {
        // The file is never created.
        VideoActivity activity = launch(new File(folder.getRoot(), "missing.mp4").getAbsolutePath()).get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The exact toast text is checked; changing the message breaks this test.
        assertEquals("File Not Found. Check the video file Path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controllerIsShownOverTheVideoAndBackGivesThePosition() throws Exception {
        // An empty file exists, so the missing-file path is not taken, yet it holds nothing to
        // play.
        String movie = folder.newFile("movie.mp4").getAbsolutePath();
        // with a caption, the caption and the controls share one row, high enough for the caption's text
        VideoActivity captioned = launch(movie, "A caption").get();
        captioned.showContoller();
        // Advancing the clock by one second lets the delayed steps of showing the controller run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertControlsShown(captioned);
        TextView caption = captioned.findViewById(R.id.caption);
        // The caption must be at least as high as its text layout so no line is cut off.
        assertTrue(caption.isShown() && caption.getWidth() > 0 && caption.getHeight() >= caption.getLayout().getHeight());

        VideoActivity activity = launch(movie).get();

        activity.showContoller();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The controller's grandparent is the activity's content view, so the controls are added
        // over the video rather than inside it.
        assertSame(activity.findViewById(android.R.id.content), activity._controllerLayout.getParent().getParent());
        assertEquals(DisplayStateType.ADDED, activity._controllerLayout.getDisplayStateType());
        assertControlsShown(activity);

        // Back ends with RESULT_OK and the position, not as a cancel.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 tells a missing extra apart from position 0, which an empty file never
        // moves past.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(VideoActivity.EXTRA_RESULT_CURRENT_POSITION, -1));
    }

    private static void assertControlsShown(Activity activity) {
        assertTrue(activity.findViewById(R.id.layout_progress).getHeight() > 0);
        // Each control must be visible and laid out with a non-zero size, not only present in the
        // tree.
        for (int id : new int[] {R.id.pause, R.id.mediacontroller_progress, R.id.time_current, R.id.time})
            assertTrue(activity.findViewById(id).isShown() && activity.findViewById(id).getWidth() > 0
                    && activity.findViewById(id).getHeight() > 0);
    }
}
