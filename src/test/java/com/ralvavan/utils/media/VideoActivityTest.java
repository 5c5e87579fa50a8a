package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.utils.DisplayStateType;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_FILE_PATH, path);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void missingFileEndsCancelledWithAMessage() {
        VideoActivity activity = launch(new File(folder.getRoot(), "missing.mp4").getAbsolutePath()).get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("File Not Found. Check the video file Path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controllerIsShownOverTheVideoAndBackGivesThePosition() throws Exception {
        VideoActivity activity = launch(folder.newFile("movie.mp4").getAbsolutePath()).get();

        activity.showContoller();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(activity.findViewById(android.R.id.content), activity._controllerLayout.getParent().getParent());
        assertEquals(DisplayStateType.ADDED, activity._controllerLayout.getDisplayStateType());

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(VideoActivity.EXTRA_RESULT_CURRENT_POSITION, -1));
    }
}
