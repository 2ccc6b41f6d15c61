/*
 * Covers the path from the script list to a finished recording. Permission screens appear when
 * camera, microphone or storage rights are missing. The recording screen offers prompter settings,
 * lets the prompt box be dragged and resized, and runs a countdown. Segments are captured,
 * deleted, and joined into one video for the preview. setUp clears singletons and stores one
 * five-line script in PromptRepository, so the index list has a row and the recording screen has
 * text. Camera outcomes are fed by calling cameraListener directly with VideoResult objects built
 * by reflection. The static helpers here (advance, awaitStarted, videoResult, segment,
 * durationMillis) are also used by PreviewTest.
 */
package com.android.autocue.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.autocue.TestSupport;
import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.android.autocue.app.index.ui.PromptEditActivity;
import com.android.autocue.app.index.ui.PromptIndexActivity;
import com.android.autocue.media.player.MediaPreviewActivity;
import com.android.autocue.media.record.MediaRecordActivity;
import com.android.autocue.media.record.widget.PermissionCameraActivity;
import com.android.autocue.media.record.widget.PermissionStorageActivity;
import com.android.autocue.media.view.MoveLayout;
import com.android.autocue.media.view.TeleprompterView;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.otaliastudios.cameraview.VideoResult;
import com.perishable.acrophobia.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import app.common.FileUtils;
import app.core.base.data.local.repository.PromptRepository;
import d.b.a.c.event.EventHub;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The four permissions the record flow checks. Their order matches the result arrays passed to
     * onRequestPermissionsResult, so index 0 is always CAMERA.
     */
    static final String[] MEDIA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private TeleprompterEntity prompt;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prompt = new TeleprompterEntity();
        prompt.setTitle("talk");
        prompt.setContent("first line\nsecond line\nthird line\nfourth line\nfifth line");
        PromptRepository.getInstance().insert(prompt);
    }

    static void advance(long millis) {
        // Runs the main-looper tasks that fall due within the span and moves the virtual clock
        // forward by it. Work on other threads is not advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity's background work to post its result to the main thread. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 200 rounds, 50 ms apart (about 10 seconds). A toast also ends the wait, so a
        // failure returns null instead of timing out. Since getNextStartedActivity removes what it
        // returns, each started intent is seen only once.
        for (int i = 0; i < 200; i++) {
            TestSupport.idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null || ShadowToast.getLatestToast() != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The host camera's answer: a finished snapshot in the given file. */
    static VideoResult videoResult(File file) throws Exception {
        // VideoResult is built from its nested Stub class, whose constructor and file field are
        // not public, so reflection opens them. Only file is filled in; every other field keeps
        // its default.
        Class<?> stubType = Class.forName("com.otaliastudios.cameraview.VideoResult$Stub");
        Constructor<?> stubConstructor = stubType.getDeclaredConstructor();
        stubConstructor.setAccessible(true);
        Object stub = stubConstructor.newInstance();
        Field fileField = stubType.getDeclaredField("file");
        fileField.setAccessible(true);
        fileField.set(stub, file);
        Constructor<VideoResult> constructor = VideoResult.class.getDeclaredConstructor(stubType);
        constructor.setAccessible(true);
        return constructor.newInstance(stub);
    }

    /** A real mp4 segment in the activity's record cache. */
    static File segment(MediaRecordActivity activity, String name) throws Exception {
        // The record cache directory is keyed by the activity's startTime, so the file lands among
        // this session's segments. Distinct names such as "1.mp4" and "2.mp4" make distinct
        // segments.
        File file = new File(FileUtils.getRecordCachePath(activity, activity.startTime + ""), name);
        try (InputStream in = RecordingTest.class.getResourceAsStream("/media/segment.mp4");
             FileOutputStream out = new FileOutputStream(file)) {
            // Every segment is a copy of the same resource, so all segments have identical content
            // and length.
            in.transferTo(out);
        }
        return file;
    }

    static long durationMillis(String path) throws Exception {
        long max = 0;
        for (Track track : MovieCreator.build(path).getTracks()) {
            // Track durations are counted in each track's own timescale units. Multiplying by 1000
            // before dividing keeps precision, so 90000 units at timescale 90000 gives 1000 ms.
            // The longest track decides the result.
            max = Math.max(max, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
        }
        return max;
    }

    private MediaRecordActivity recordScreen() {
        // Granting all four permissions first lets the recording screen open without going to a
        // permission screen.
        shadowOf(app).grantPermissions(MEDIA);
        MediaRecordActivity activity = Robolectric.buildActivity(MediaRecordActivity.class,
                new Intent().putExtra("media_prompt", prompt)).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void tapFirstScript(PromptIndexActivity index) {
        RecyclerView list = index.findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand in a 1080×1920 area so that it creates its
        // first row; getChildAt(0) needs that row to exist.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
    }

    @Test
    public void tapWithPermissionsOpensTheRecordingScreenWithTheScript() {
        shadowOf(app).grantPermissions(MEDIA);
        PromptIndexActivity index = Robolectric.buildActivity(PromptIndexActivity.class).setup().get();
        tapFirstScript(index);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(MediaRecordActivity.class.getName(), intent.getComponent().getClassName());
        // The script is compared by id, not by reference.
        assertEquals(prompt.getId(), ((TeleprompterEntity) intent.getParcelableExtra("media_prompt")).getId());
    }

    /** The permission screen that the tap on a script opened, after its explanation is accepted. */
    private static ActivityController<PermissionCameraActivity> acceptedCameraScreen(Intent ask) {
        // The permission screen first shows an explanation dialog. Pressing its submit button is
        // what sends the system request.
        ActivityController<PermissionCameraActivity> screen = Robolectric.buildActivity(PermissionCameraActivity.class, ask).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        return screen;
    }

    @Test
    public void tapWithoutPermissionsAsksThenOpensRecordingOnGrant() {
        PromptIndexActivity index = Robolectric.buildActivity(PromptIndexActivity.class).setup().get();
        tapFirstScript(index);
        Intent ask = shadowOf(index).getNextStartedActivity();
        assertEquals(PermissionCameraActivity.class.getName(), ask.getComponent().getClassName());

        ActivityController<PermissionCameraActivity> screen = acceptedCameraScreen(ask);
        // All four permissions must be requested in a single request.
        assertEquals(4, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions.length);
        // Granted on the shadow app before the result arrives, so any later check by the screen
        // sees them.
        shadowOf(app).grantPermissions(MEDIA);
        int[] granted = {0, 0, 0, 0};
        // Request code 100 with four zeros, each PackageManager.PERMISSION_GRANTED. The screen
        // then finishes, and the index starts the recording screen.
        screen.get().onRequestPermissionsResult(100, MEDIA, granted);
        assertTrue(screen.get().isFinishing());
        screen.destroy();

        Intent record = shadowOf(index).getNextStartedActivity();
        assertEquals(MediaRecordActivity.class.getName(), record.getComponent().getClassName());
    }

    @Test
    public void refusalOffersTheSettingsAndNothingOpens() {
        PromptIndexActivity index = Robolectric.buildActivity(PromptIndexActivity.class).setup().get();
        tapFirstScript(index);
        ActivityController<PermissionCameraActivity> screen = acceptedCameraScreen(shadowOf(index).getNextStartedActivity());
        // -1 is PERMISSION_DENIED for all four, and that result brings up a dialog whose submit
        // button leads to the settings.
        screen.get().onRequestPermissionsResult(100, MEDIA, new int[]{-1, -1, -1, -1});
        TextView submit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit);
        assertEquals("去设置", submit.getText().toString());
        // Cancelling that dialog closes the permission screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Drains every intent the index started, and none may target the recording screen. An
        // intent without a component compares as null, so it passes.
        for (Intent started; (started = shadowOf(index).getNextStartedActivity()) != null; ) {
            assertFalse(MediaRecordActivity.class.getName().equals(started.getComponent() == null ? null
                    : started.getComponent().getClassName()));
        }
    }

    @Test
    public void aPartialGrantOffersTheSettingsInsteadOfClosing() {
        PromptIndexActivity index = Robolectric.buildActivity(PromptIndexActivity.class).setup().get();
        tapFirstScript(index);
        ActivityController<PermissionCameraActivity> screen = acceptedCameraScreen(shadowOf(index).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only the camera is granted. A partial grant keeps the screen open and offers the
        // settings instead.
        screen.get().onRequestPermissionsResult(100, MEDIA, new int[]{0, -1, -1, -1});
        assertFalse(screen.get().isFinishing());
        assertEquals("去设置", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit)).getText().toString());
    }

    @Test
    public void storageScreenAsksWhenOnlyWriteIsMissing() {
        // Read storage is granted but write is not, and that alone makes the storage screen
        // request permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionStorageActivity screen = Robolectric.buildActivity(PermissionStorageActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void settingsDialogChangesThePrompter() {
        MediaRecordActivity activity = recordScreen();
        TeleprompterView prompter = activity.teleprompterView;
        activity.findViewById(R.id.iv_setting).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar speed = dialog.findViewById(R.id.seekbar_speed);
        // Speed progress maps to five times its value per minute: the default 60 reads 300, and 20
        // below gives speed 100.
        assertEquals(60, speed.getProgress());
        assertEquals("300字/分钟", ((TextView) dialog.findViewById(R.id.speed_desc)).getText().toString());

        speed.setProgress(20);
        assertEquals(100, prompter.getSpeed());
        assertEquals("00分33秒", ((TextView) dialog.findViewById(R.id.total_time_tv)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekbar_size)).setProgress(100);
        // Size progress 100 gives text size 37, and alpha progress 100 gives full opacity, 255.
        assertEquals(37, prompter.getTextSize());
        ((SeekBar) dialog.findViewById(R.id.seekbar_alpha)).setProgress(100);
        assertEquals(255, prompter.getTxtAlpha());
        dialog.findViewById(R.id.text_black).performClick();
        assertFalse(prompter.isDarkBackground());
        // The baseline is on by default, so one click turns it off.
        dialog.findViewById(R.id.baseline_switch).performClick();
        assertFalse(prompter.getShowBaseline());
        // delay_1 sets a one-second countdown.
        dialog.findViewById(R.id.delay_1).performClick();
        assertEquals(1, activity.countDownSeconds);
    }

    /** A finger on the window, at the handle's centre, moved by (dx, dy). */
    private static void drag(Activity activity, View handle, int dx, int dy) {
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The centre is taken in window coordinates because the events are dispatched to the decor
        // view, which routes them down to the handle.
        int x = at[0] + handle.getWidth() / 2;
        int y = at[1] + handle.getHeight() / 2;
        View window = activity.getWindow().getDecorView();
        // Down, move and up at 0, 10 and 20 ms. The move carries the whole offset in one step.
        for (MotionEvent event : new MotionEvent[]{MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0),
                MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0)}) {
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        TestSupport.idle();
    }

    /**
     * The qualifiers give a 1080×1920 px screen (360 and 640 dp at 3×), which fixes the pixel
     * values asserted below.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void promptBoxMovesByItsDragHandleAndResizesByItsZoomHandle() {
        MediaRecordActivity activity = recordScreen();
        MoveLayout box = (MoveLayout) activity.teleprompterView.getChildAt(0);
        // The host draws the laid-out window; Robolectric lays it out but draws nothing itself.
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // 72 + 936 + 72 = 1080, so the box starts centred horizontally.
        assertEquals(72, box.getLeft());
        assertEquals(318, box.getTop());
        assertEquals(936, box.getWidth());
        assertEquals(1038, box.getHeight());

        drag(activity, activity.findViewById(R.id.iv_drag), -30, 60);
        // The drag handle moves the box by the finger's offset, 72 − 30 = 42 and 318 + 60 = 378,
        // without changing its size.
        assertEquals(42, box.getLeft());
        assertEquals(378, box.getTop());
        assertEquals(936, box.getWidth());
        assertEquals(1038, box.getHeight());

        drag(activity, activity.findViewById(R.id.iv_zoom), -100, -200);
        // The zoom handle changes only the size: 936 − 100 = 836 wide and 1038 − 200 = 838 high,
        // with the position unchanged.
        assertEquals(42, box.getLeft());
        assertEquals(378, box.getTop());
        assertEquals(836, box.getWidth());
        assertEquals(838, box.getHeight());

        // Past the right edge the box stops at the prompter's width.
        drag(activity, activity.findViewById(R.id.iv_drag), 500, 0);
        // 42 + 500 = 542 would push the right edge to 1378, so left is clamped to 1080 − 836 =
        // 244.
        assertEquals(1080 - 836, box.getLeft());
    }

    @Test
    public void editIconOpensTheEditorAndResumeReloadsTheScript() {
        // Kept as a controller so that the same activity can later be paused and resumed.
        ActivityController<MediaRecordActivity> controller = Robolectric.buildActivity(MediaRecordActivity.class,
                new Intent().putExtra("media_prompt", prompt)).setup();
        controller.get().findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PromptEditActivity.class.getName(), edit.getComponent().getClassName());

        PromptEditActivity editor = Robolectric.buildActivity(PromptEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.edit_content)).setText("rewritten");
        editor.findViewById(R.id.edit_submit).performClick();
        // Submitting updates the stored script rather than adding a new one, so the repository
        // still holds a single entry.
        assertEquals(1, PromptRepository.getInstance().getAll().size());

        // Resuming reloads the script, so the prompter text shows the edited content.
        controller.pause().resume();
        assertEquals("rewritten", ((TextView) controller.get().findViewById(R.id.txt_view)).getText().toString());
    }

    @Test
    public void recordButtonCountsDownRecordsAndDeletesTheLastSegment() throws Exception {
        MediaRecordActivity activity = recordScreen();
        View record = activity.findViewById(R.id.view_record);
        // The first tap starts a countdown that shows "3".
        record.performClick();
        TestSupport.idle();
        assertEquals("3", ((TextView) activity.findViewById(R.id.count_down)).getText().toString());
        // After 4000 ms of virtual time the countdown is over and its text is cleared.
        advance(4000);
        assertEquals("", ((TextView) activity.findViewById(R.id.count_down)).getText().toString());

        // The camera's start callback is invoked directly, and it sets the progress timer
        // recording.
        activity.cameraListener.onVideoRecordingStart();
        assertTrue(activity.progressTimer.recording);
        // Waits until the timer has counted at least 1000 ms; the progress bar must then show at
        // least as much.
        TestSupport.await(() -> activity.progressTimer.getTotalDuration() >= 1000);
        assertTrue(activity.progressTimer.progressBar.progress >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_timer).getVisibility());

        // A tap while recording stops the timer.
        record.performClick();
        assertFalse(activity.progressTimer.recording);
        File file = segment(activity, "1.mp4");
        // Handing over the finished segment shows the delete and next buttons.
        activity.cameraListener.onVideoTaken(videoResult(file));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next).getVisibility());

        activity.findViewById(R.id.btn_delete).performClick();
        // In the delete confirmation dialog, dialog_cancel is the button that deletes. Afterwards
        // the file, the path list and the counted duration are all gone, and delete is hidden
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(file.exists());
        assertTrue(activity.segmentPaths.isEmpty());
        assertEquals(0, activity.progressTimer.getTotalDuration());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void withoutAScriptTheScreenOpensAndOnceClosedLeavesTheEventHub() {
        shadowOf(app).grantPermissions(MEDIA);
        // No script extra is passed, and only create has run when the speed is set. The later
        // start, resume and visible steps must not reset it.
        ActivityController<MediaRecordActivity> controller = Robolectric.buildActivity(MediaRecordActivity.class).create();
        // Speed set before the prompter's text is laid out.
        controller.get().teleprompterView.setSpeed(200);
        controller.start().resume().visible();
        assertEquals(200, controller.get().teleprompterView.getSpeed());
        controller.pause().stop().destroy();
        // After destroy the screen must have removed every observer it added to EventHub.
        assertEquals(0, EventHub.getInstance().observable.countObservers());
    }

    @Test
    public void aSecondTapDuringTheCountdownStartsItAgain() {
        MediaRecordActivity activity = recordScreen();
        View record = activity.findViewById(R.id.view_record);
        TextView countDown = activity.findViewById(R.id.count_down);
        // Taps at 0 ms and at 1500 ms. The second tap restarts from "3"; 2500 ms later the text
        // reads "1", and 1000 ms after that it is cleared, one count per second.
        record.performClick();
        advance(1500);
        record.performClick();
        TestSupport.idle();
        assertEquals("3", countDown.getText().toString());
        advance(2500);
        assertEquals("1", countDown.getText().toString());
        advance(1000);
        assertEquals("", countDown.getText().toString());
    }

    @Test
    public void recordButtonWithoutStorageAsksThenCountsDown() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MediaRecordActivity activity = Robolectric.buildActivity(MediaRecordActivity.class,
                new Intent().putExtra("media_prompt", prompt)).setup().get();
        // Camera and microphone are granted but storage is not, so the record tap opens the
        // storage permission screen instead of counting down.
        activity.findViewById(R.id.view_record).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionStorageActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PermissionStorageActivity> screen = Robolectric.buildActivity(PermissionStorageActivity.class, intent).setup();
        shadowOf(app).grantPermissions(MEDIA);
        screen.get().onRequestPermissionsResult(100, MEDIA, new int[]{0, 0, 0, 0});
        screen.destroy();
        advance(1000);
        // The countdown reading "3" shows that the grant carried the record action on.
        assertEquals("3", ((TextView) activity.findViewById(R.id.count_down)).getText().toString());
    }

    @Test
    public void nextJoinsTheSegmentsIntoOneVideoForThePreview() throws Exception {
        MediaRecordActivity activity = recordScreen();
        File first = segment(activity, "1.mp4");
        // Two identical segments, each about a second long, are handed over in order.
        activity.cameraListener.onVideoTaken(videoResult(first));
        activity.cameraListener.onVideoTaken(videoResult(segment(activity, "2.mp4")));
        activity.findViewById(R.id.btn_next).performClick();
        // Joining runs off the main thread, so the preview intent is awaited.
        Intent preview = awaitStarted(activity);
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("path");
        assertTrue(path.startsWith(FileUtils.getComposeCachePath(activity)));
        // Walks this process's open descriptors under /proc/self/fd and resolves each one's link
        // to a canonical path. The first segment must not still be held open after the join.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(first.getCanonicalPath(), descriptor.getCanonicalPath());
        }
        // Two segments of about a second each must join to roughly 2000 ms, within 100 ms.
        assertEquals(2000, durationMillis(path), 100);
    }

    @Test
    public void nextCopiesASingleSegment() throws Exception {
        MediaRecordActivity activity = recordScreen();
        File only = segment(activity, "1.mp4");
        activity.cameraListener.onVideoTaken(videoResult(only));
        activity.findViewById(R.id.btn_next).performClick();
        String path = awaitStarted(activity).getStringExtra("path");
        // A single segment must reach the preview byte-for-byte unchanged.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(only.toPath()), Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void aFailedJoinShowsTheErrorToast() throws Exception {
        MediaRecordActivity activity = recordScreen();
        for (String name : new String[]{"1.mp4", "2.mp4"}) {
            File broken = new File(FileUtils.getRecordCachePath(activity, activity.startTime + ""), name);
            // Three bytes are not a valid mp4, so reading them during the join fails.
            Files.write(broken.toPath(), new byte[]{1, 2, 3});
            activity.cameraListener.onVideoTaken(videoResult(broken));
        }
        activity.findViewById(R.id.btn_next).performClick();
        // The toast ends the wait with no intent, so null means that no preview was started.
        assertEquals(null, awaitStarted(activity));
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("预览失败，请稍候再试", text.getText().toString());
    }
}
