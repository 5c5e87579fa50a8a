/*
 * Drives VideoActivity through Robolectric, using empty files as videos. It checks the cancelled
 * result and toast for a path that doesn't exist, and the controller's layout with and without a
 * caption. It also checks that back returns position 0, and that the controller stays while a
 * finger drags the seek bar and goes 4 seconds after release. The last test resumes at the
 * position reached after leaving and returning. Helpers synthesize taps at a fraction of a view's
 * width, prepare shadow players with a 60-second duration, and check every control has a nonzero
 * size.
 */
package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Launches without a caption; the null is still put into the intent as the caption extra.
     */
    private static ActivityController<VideoActivity> launch(String path) {
        return launch(path, null);
    }

    private static ActivityController<VideoActivity> launch(String path, String caption) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_FILE_PATH, path);
        intent.putExtra(VideoActivity.EXTRA_CAPTION_STRING, caption);
        // setup runs create, start, resume and makes the activity visible, so views are laid out
        // before the test reads their sizes.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void missingFileEndsCancelledWithAMessage() {
        // The file is never created in the folder, so the path points at nothing.
        VideoActivity activity = launch(new File(folder.getRoot(), "missing.mp4").getAbsolutePath()).get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("File Not Found. Check the video file Path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controllerIsShownOverTheVideoAndBackGivesThePosition() throws Exception {
        String movie = folder.newFile("movie.mp4").getAbsolutePath();
        // with a caption, the caption and the controls share one row, high enough for the caption's text
        VideoActivity captioned = launch(movie, "A caption").get();
        // One second of idling after showing lets queued layout and show messages run before sizes
        // are read.
        captioned.showContoller();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertControlsShown(captioned);
        TextView caption = captioned.findViewById(R.id.caption);
        // The view's height must be at least its text layout's height, so every line of the
        // caption fits.
        assertTrue(caption.isShown() && caption.getWidth() > 0 && caption.getHeight() >= caption.getLayout().getHeight());

        VideoActivity activity = launch(movie).get();

        activity.showContoller();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The controller's grandparent is the activity's content frame, so the controller sits
        // inside content over the video.
        assertSame(activity.findViewById(android.R.id.content), activity._controllerLayout.getParent().getParent());
        assertEquals(DisplayStateType.ADDED, activity._controllerLayout.getDisplayStateType());
        assertControlsShown(activity);

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // -1 as the default tells a missing extra apart from the 0 expected when nothing has
        // played.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(VideoActivity.EXTRA_RESULT_CURRENT_POSITION, -1));
    }

    @Test
    public void controllerStaysUpWhileTheSeekBarIsDraggedPastItsTimeout() throws Exception {
        VideoActivity activity = launch(folder.newFile("movie.mp4").getAbsolutePath()).get();
        activity.showContoller();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the finger goes down on the seek bar and keeps dragging for four seconds
        View bar = activity.findViewById(R.id.mediacontroller_progress);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Vertical centre of the bar in window coordinates, used for every event so the finger
        // stays on the bar.
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down lands a quarter of the way along the bar.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() / 4f, y, 0));
        // Eight moves 500 ms apart keep the drag going for 4 seconds, each one 1/20 of the width
        // further on; the last lands at 1/4 + 8/20 = 0.65, where the up event is sent.
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + bar.getWidth() / 4f + i * bar.getWidth() / 20f, y, 0));
        }

        // Still added after 4 seconds of dragging, the same span that hides it once the finger is
        // lifted.
        assertEquals(DisplayStateType.ADDED, activity._controllerLayout.getDisplayStateType());
        assertTrue(bar.isShown());

        // once the finger is lifted, the controller goes away after its usual timeout
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0] + bar.getWidth() * 0.65f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(DisplayStateType.REMOVED, activity._controllerLayout.getDisplayStateType());
    }

    @Test
    public void videoLeftWhilePlayingGoesOnWhereItWasOnReturn() throws Exception {
        String movie = folder.newFile("movie.mp4").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_FILE_PATH, movie);
        intent.putExtra(VideoActivity.EXTRA_ON_START_SEEK_TO, 5000);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        ShadowVideoView video = shadowOf((VideoView) activity._videoView.getView());
        // A 60000 ms duration gives the seek bar a range, so a tap in its middle maps to a
        // position near 30 seconds.
        video.setDuration(60000);

        // the system prepares the video: it starts at the position the caller asked for
        MediaPlayer first = preparedPlayer(movie);
        // The test calls the prepared listener itself, with a player it has already prepared,
        // standing in for the system's preparation.
        video.getOnPreparedListener().onPrepared(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 5000 ms passed in EXTRA_ON_START_SEEK_TO has been applied to the player handed over.
        assertEquals(5000, first.getCurrentPosition());

        // the user moves on to the middle of the video and plays it
        View bar = activity.findViewById(R.id.mediacontroller_progress);
        // A tap at half the bar's width seeks near the middle; the tap on the pause control then
        // starts playback, as the next assertion shows.
        tap(activity, bar, 0.5f);
        tap(activity, activity.findViewById(R.id.pause), 0.5f);
        int reached = activity._videoView.getCurrentPosition();
        // Above 20 seconds shows the seek moved well past the 5-second start of a 60-second video.
        assertTrue(activity._videoView.isPlaying() && reached > 20000);

        // the user leaves and comes back: the suspended video is prepared again
        controller.pause().stop().restart().start().resume();
        controller.windowFocusChanged(true);
        // The shadow records RESUME as the last state the activity asked of the video view.
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        MediaPlayer second = preparedPlayer(movie);
        video.getOnPreparedListener().onPrepared(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The newly prepared player is put back at the position read before leaving.
        assertEquals(reached, second.getCurrentPosition());
    }

    private static MediaPlayer preparedPlayer(String path) throws Exception {
        // Robolectric's shadow player needs media info registered for a data source before prepare
        // works; this gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    /**
     * Synthesizes a tap at the given fraction of the view's width, at mid-height. It sends down,
     * idles 100 ms, sends up, then idles 500 ms so handlers posted to the looper run.
     */
    private static void tap(Activity activity, View view, float along) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * along;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void assertControlsShown(Activity activity) {
        // The row holding the controls must have some height, not only each control inside it.
        assertTrue(activity.findViewById(R.id.layout_progress).getHeight() > 0);
        for (int id : new int[] {R.id.pause, R.id.mediacontroller_progress, R.id.time_current, R.id.time})
            assertTrue(activity.findViewById(id).isShown() && activity.findViewById(id).getWidth() > 0
                    && activity.findViewById(id).getHeight() > 0);
    }
}
