package com.android.autocue.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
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
        static File saved;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved = new File(getContext().getCacheDir(), "gallery-" + values.getAsString("_display_name"));
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            saved.delete();
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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
        video = new File(FileUtils.getComposeCachePath(RuntimeEnvironment.getApplication()), "joined.mp4");
        try (java.io.InputStream in = getClass().getResourceAsStream("/media/segment.mp4")) {
            Files.copy(in, video.toPath());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private MediaPreviewActivity preview(String path) {
        MediaPreviewActivity activity = Robolectric.buildActivity(MediaPreviewActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static int icon(MediaPreviewActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.view_start)).getDrawable()).getCreatedFromResId();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void awaitToast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
    }

    @Test
    public void playsAndTogglesAndSeeks() {
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.renderView.getParent() == activity.player);

        activity.findViewById(R.id.view_start).performClick();
        assertFalse(activity.player.isPlaying());
        assertEquals(R.mipmap.player_play, icon(activity));
        activity.findViewById(R.id.view_start).performClick();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.mipmap.player_pause, icon(activity));

        SeekBar seekBar = activity.findViewById(R.id.view_seek_bar);
        seekBar.setMax(1000);
        seekBar.setProgress(600);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestSupport.idle();
        assertEquals(600, activity.player.getCurrentPosition(), 50);
        assertEquals("00:00/00:01", ((TextView) activity.findViewById(R.id.view_duration)).getText().toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAddsToTheGalleryAndClosesTheRecordingScreen() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        TeleprompterEntity prompt = new TeleprompterEntity();
        prompt.setContent("words");
        MediaRecordActivity record = Robolectric.buildActivity(MediaRecordActivity.class,
                new Intent().putExtra("media_prompt", prompt)).setup().get();
        File segment = RecordingTest.segment(record, "1.mp4");

        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        activity.findViewById(R.id.view_save).performClick();
        awaitToast();
        assertEquals("保存成功", toastText());
        assertTrue(activity.isFinishing());
        assertTrue(record.isFinishing());
        assertFalse(segment.exists());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(MediaStoreStandIn.saved.toPath())));
    }

    @Test
    public void aFailedSaveShowsTheErrorAndStays() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MediaPreviewActivity activity = preview(video.getAbsolutePath());
        video.delete();
        activity.findViewById(R.id.view_save).performClick();
        awaitToast();
        assertEquals("保存失败，请稍候再试", toastText());
        assertFalse(activity.isFinishing());
    }
}
