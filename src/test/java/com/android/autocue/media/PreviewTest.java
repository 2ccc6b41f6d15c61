/*
 * Exercises the video preview screen against a real mp4, copied from test resources into the
 * compose cache. setUp configures ShadowMediaPlayer so that every source reports that file's
 * measured length and signals a rendering start, which lets the activity's player start playing.
 * Tests build the screen through preview, which idles the main looper so queued startup work runs.
 * They then drive the play button, the seek bar, the back dialog and the save button, checking
 * player state, the icon's resource and toast text. The save tests register MediaStoreStandIn
 * under the authority "media", so gallery writes land in a cache file that the test can compare.
 */
package com.android.autocue.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.autocue.TestSupport;
import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.android.autocue.media.player.MediaPreviewActivity;
import com.android.autocue.media.record.MediaRecordActivity;
import com.perishable.acrophobia.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.common.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** The host's media store: keeps each inserted video as a file. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Set by insert and used by openFile and delete, so those two work only after an insert in
         * the same test. Because it is static it outlives a test, which is why setUp clears it.
         */
        static File saved;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file name comes from the inserted _display_name value, and the returned row uri
            // is the given uri with "1" appended.
            saved = new File(getContext().getCacheDir(), "gallery-" + values.getAsString("_display_name"));
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The mode string is parsed as given, so "w" opens the recorded file for writing.
                // Any failure, including saved still being null, is rethrown unchecked.
                return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deleting the row removes the backing file.
            saved.delete();
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries return no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }
    }

    private File video;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        MediaStoreStandIn.saved = null;
        // The compose cache is the directory whose paths RecordingTest expects the recording
        // screen's joined output to use.
        video = new File(FileUtils.getComposeCachePath(RuntimeEnvironment.getApplication()), "joined.mp4");
        try (java.io.InputStream in = getClass().getResourceAsStream("/media/segment.mp4")) {
            Files.copy(in, video.toPath());
        }
        // The host's player: the file's own length, and its first frame shown as playback starts.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) RecordingTest.durationMillis(video.getPath()), 0);
        // The MediaInfo above takes a duration in milliseconds and a zero preparation delay, so
        // prepare completes at once. This line schedules the rendering-start info 1 ms into
        // playback.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Every data source gets the same info, whatever path the activity passes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
    }

    private MediaPreviewActivity preview(String path) {
        // The "path" extra is the only input given to the preview here.
        MediaPreviewActivity activity = Robolectric.buildActivity(MediaPreviewActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        // Runs main-looper work posted during setup, such as the callbacks that start playback.
        TestSupport.idle();
        return activity;
    }

    private static int icon(MediaPreviewActivity activity) {
        // Reads the resource id that the play button's current drawable was created from, which is
        // how the tests tell player_play from player_pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.view_start)).getDrawable()).getCreatedFromResId();
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from the toast_text child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void awaitToast() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each round
        // so a result posted from a background thread gets delivered. On timeout it returns
        // quietly and leaves the next assertion to fail.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
    }

    /** A finger tapping the seek bar at the given fraction of its track. */
    private static void tap(SeekBar bar, double fraction) {
        // Maps the fraction onto the track between the paddings. For example, with both paddings
        // 16 and width 1080, 0.6 gives 16 + 0.6 × 1048 = 644.8.
        float x = bar.getPaddingLeft() + (float) (fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The down and up events share one x at the bar's vertical centre, so together they
            // act as a tap.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        TestSupport.idle();
    }

    @Test
    public void playsTogglesAndSeeksWhereTheBarIsTapped() throws Exception {
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        // renderView must be attached directly to the player view.
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.renderView.getParent() == activity.player);
        SeekBar seekBar = activity.findViewById(R.id.view_seek_bar);
        // Moves the main-looper clock 10 ms, past the 1 ms rendering-start event.
        RecordingTest.advance(10);
        // The first progress report gives the bar the video's length.
        TestSupport.await(() -> seekBar.getMax() > 100);
        // The bar's max equals the length in milliseconds, so a tapped fraction becomes a position
        // in milliseconds.
        assertEquals(RecordingTest.durationMillis(video.getPath()), seekBar.getMax());

        activity.findViewById(R.id.view_start).performClick();
        assertFalse(activity.player.isPlaying());
        assertEquals(R.mipmap.player_play, icon(activity));
        activity.findViewById(R.id.view_start).performClick();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.mipmap.player_pause, icon(activity));

        tap(seekBar, 0.6);
        // A tap at 0.6 must seek to 0.6 × max, within 50 ms.
        assertEquals(0.6 * seekBar.getMax(), activity.player.getCurrentPosition(), 50);
        // The label shows elapsed and total time as mm:ss. About 600 ms into a video of roughly a
        // second still reads 00:00 elapsed.
        assertEquals("00:00/00:01", ((TextView) activity.findViewById(R.id.view_duration)).getText().toString());
        assertTrue(activity.player.isPlaying());

        // Paused, a seek keeps it paused, and the next tap plays again.
        activity.findViewById(R.id.view_start).performClick();
        // This seek happens while paused.
        tap(seekBar, 0.2);
        assertFalse(activity.player.isPlaying());
        assertEquals(R.mipmap.player_play, icon(activity));
        assertEquals(0.2 * seekBar.getMax(), activity.player.getCurrentPosition(), 50);
        activity.findViewById(R.id.view_start).performClick();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.mipmap.player_pause, icon(activity));
    }

    @Test
    public void aVideoPlayedToItsEndWithoutLoopingPlaysAgainOnTap() throws Exception {
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        // Looping is turned off first; otherwise playback would wrap around instead of ending.
        activity.player.setLoop(false);
        // Advancing 100 ms beyond the measured length lets the player complete.
        RecordingTest.advance(RecordingTest.durationMillis(video.getPath()) + 100);
        assertFalse(activity.player.isPlaying());
        assertEquals(R.mipmap.player_play, icon(activity));
        activity.findViewById(R.id.view_start).performClick();
        // Lets the restart posted by the click run.
        TestSupport.idle();
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        activity.onBackPressed();
        // Back only opens a confirmation dialog. In that dialog, dialog_cancel is the button that
        // actually leaves.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAddsToTheGalleryAndClosesTheRecordingScreen() throws Exception {
        // "media" is the MediaStore authority, so the screen's gallery insert reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        TeleprompterEntity prompt = new TeleprompterEntity();
        prompt.setContent("words");
        // A recording screen with one segment in its record cache sits underneath the preview.
        // Saving is expected to close that screen and delete its segment as well.
        MediaRecordActivity record = Robolectric.buildActivity(MediaRecordActivity.class,
                new Intent().putExtra("media_prompt", prompt)).setup().get();
        File segment = RecordingTest.segment(record, "1.mp4");

        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        activity.findViewById(R.id.view_save).performClick();
        // Saving finishes on another thread, so the test waits for its toast.
        awaitToast();
        assertEquals("保存成功", toastText());
        assertTrue(activity.isFinishing());
        assertTrue(record.isFinishing());
        assertFalse(segment.exists());
        // The gallery file must be a byte-for-byte copy of the previewed video.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(MediaStoreStandIn.saved.toPath())));
    }

    @Test
    public void aFailedSaveShowsTheErrorAndStays() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        // Deleting the source after the screen has opened makes the save fail.
        video.delete();
        activity.findViewById(R.id.view_save).performClick();
        awaitToast();
        assertEquals("保存失败，请稍候再试", toastText());
        assertFalse(activity.isFinishing());
    }
}
