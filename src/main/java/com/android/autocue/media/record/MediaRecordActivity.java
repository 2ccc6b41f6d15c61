/*
 * Records a video in segments through a CameraView while a teleprompter overlay scrolls, then
 * turns the segments into one file and opens a preview. A record request from the progress timer
 * passes a storage permission check, sets the recording flag and runs a countdown that starts a
 * video snapshot into a cache folder for this session. The camera listener then starts the timer
 * and the scrolling, and appends each finished clip's path to segmentPaths. Deleting pops the
 * newest path and rolls back the timer and the scroll. When the next button is pressed
 * mid-capture, finishRequested defers composing until the last clip is written. A "compose" event
 * finishes the screen and clears the record folder.
 */
package com.android.autocue.media.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.android.autocue.app.index.ui.PromptEditActivity;
import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.base.BaseDialog;
import com.android.autocue.media.player.MediaPreviewActivity;
import com.android.autocue.media.record.widget.CountDownTextView;
import com.android.autocue.media.record.widget.ProgressTimerView;
import com.android.autocue.media.record.widget.RecordTipsDialog;
import com.android.autocue.media.view.TeleprompterView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.perishable.acrophobia.memory.R;

import app.core.base.data.local.repository.PromptRepository;
import d.b.a.c.event.EventHub;
import d.b.a.c.observable.ObservableSubject;
import d.b.a.c.util.AppUtils;
import d.b.a.c.util.BackgroundExecutor;
import d.b.a.c.util.DimenUtils;
import d.b.a.c.util.Logger;
import d.b.a.c.util.ToastUtils;
import app.lib.core.media.tool.compose.VideoComposer;
import app.media.util.PermissionManager;
import app.common.FileUtils;
import app.ui.settings.ControlSettingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MediaRecordActivity extends BaseActivity implements View.OnClickListener, Observer, ProgressTimerView.RecordListener {

    private static final String TAG = "MediaRecord";
    /**
     * Static, so it is shared by every instance; initView reads it once as the timer's maximum, so
     * it must be set before the views are initialized.
     */
    public static long maxDuration;

    public TeleprompterView teleprompterView;
    public ProgressTimerView progressTimer;
    public TeleprompterEntity prompt;
    public CameraView cameraView;
    /**
     * Passed to the countdown before each capture; the settings dialog's delay slider replaces it.
     */
    public int countDownSeconds = 3;//默认倒计时秒数
    /**
     * Set in initView and used as the key of the record cache folder, so all segments of one
     * screen session land in the same folder.
     */
    public long startTime;
    /**
     * Stays false until the first onResume, so only later resumes reload the prompt text.
     */
    public boolean firstResume;
    /**
     * Ordered oldest to newest: onVideoTaken appends, delete removes from the tail, and composing
     * reads front to back.
     */
    public LinkedList<String> segmentPaths = new LinkedList<>();//视频片段缓存
    /**
     * Set when next is pressed during capture; onVideoTaken consumes it to compose once the final
     * clip exists.
     */
    public boolean finishRequested;
    /**
     * Set by startRecording and reported to the progress timer through canStartRecording.
     */
    public boolean recording = false;

    public static void start(Activity activity, TeleprompterEntity prompt) {
        Intent intent = new Intent(activity, MediaRecordActivity.class);
        // The prompt extra is optional; without it initPrompter reads null and sets no prompt
        // text.
        if (prompt != null) {
            intent.putExtra("media_prompt", prompt);
        }
        activity.startActivity(intent);
    }

    public CameraListener cameraListener = new CameraListener() {
        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            super.onPictureTaken(result);
        }

        @Override
        public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
            // Passing true hides the delete, camera-switch and close buttons while the camera is
            // capturing.
            updateControlVisibility(true);
            if (progressTimer != null) {
                progressTimer.startRecording();
            }
            // Scrolling starts only when the camera confirms capture, not when the countdown ends,
            // so the text lines up with the footage.
            teleprompterView.startScrolling();
        }

        @Override
        public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);
            File file = result.getFile();
            // Paths are appended in completion order, which is the order the composer joins them.
            segmentPaths.add(file.getAbsolutePath());

            Logger.debug(TAG, "录制视频片段完成:" + file.getAbsolutePath() + "," + "当前片段长度:" + segmentPaths.size());
            // Refreshed with recording false; the list is now non-empty, so delete and next become
            // visible.
            updateControlVisibility(false);
            // Cleared before composing so that a later clip does not trigger a second preview.
            if (finishRequested) {
                finishRequested = false;
                composeAndPreview();
            }
        }
    };

    public final boolean hasSegments() {
        // Null-safe; the control visibility, compose and back handling all branch on this check.
        return segmentPaths != null && segmentPaths.size() > 0;
    }

    public final void confirmDeleteLastSegment() {
        // With no segments the button does nothing and no dialog appears.
        if (hasSegments()) {
            RecordTipsDialog recordTipsDialog = new RecordTipsDialog(getContext());
            recordTipsDialog.setMessage("将要删除最后一个已录制的视频片段，是否删除？");
            recordTipsDialog.setButtonTexts("删除", "取消");
            recordTipsDialog.setListener(new BaseDialog.DismissListener() {
                @Override
                public void onDismiss(int which) {
                    // Only which == 1 acts; any other dismissal keeps the segment.
                    if (which == 1) {
                        // The path leaves the list before its file is deleted; timer and scroll
                        // are rolled back only when deleteRecursively returns true.
                        String lastPath = segmentPaths.pollLast();
                        boolean deleted = FileUtils.deleteRecursively(lastPath);
                        Logger.debug(TAG, "已删除最后一个视频片段,delete:+" + deleted + ",当前片段长度:" + segmentPaths.size());
                        if (deleted) {
                            updateControlVisibility(false);
                            progressTimer.undoLastSegment();
                            teleprompterView.undoLastScroll();
                        }
                    }
                }
            });
            recordTipsDialog.show();
        }
    }

    /**
     * The parameter shadows the field. Recording: delete, camera switch and close are hidden, next
     * and timer are shown. Idle with segments: everything is shown. Idle and empty: delete, next
     * and timer are hidden.
     */
    public final void updateControlVisibility( boolean recording) {
        boolean showDelete = !recording && hasSegments();
        findViewById(R.id.btn_delete).setVisibility(showDelete ? View.VISIBLE : View.GONE);
        findViewById(R.id.toggle_camera).setVisibility(recording ? View.GONE : View.VISIBLE);
        findViewById(R.id.record_close).setVisibility(recording ? View.GONE : View.VISIBLE);
        // Next stays visible during capture so one tap can stop and then preview.
        findViewById(R.id.btn_next).setVisibility((recording || hasSegments()) ? View.VISIBLE : View.GONE);
        if (progressTimer != null) {
            if (recording || hasSegments()) {
                progressTimer.showTimer();
            } else {
                progressTimer.hideTimer();
            }
        }
    }

    @Override
    public void initView() {
        // The status bar is made transparent in onCreate, so this spacer takes the system status
        // bar height.
        findViewById(R.id.status_bar).getLayoutParams().height = DimenUtils.getStatusBarHeight(getContext());
        findViewById(R.id.toggle_camera).setOnClickListener(this);
        findViewById(R.id.toggle_flash).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.record_close).setOnClickListener(this);
        // Fixed here, before any capture, so every segment in this session shares one cache
        // folder.
        startTime = System.currentTimeMillis();
        progressTimer = findViewById(R.id.progress_timer);
        progressTimer.setMaxTime(maxDuration);
        progressTimer.setOnRecordListener(this);
        updateControlVisibility(false);
        initCamera();
        initPrompter();
        //防止残留缓存视频片段
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public void run() {
                // Clears leftover segment files off the UI thread, because back-navigation
                // discards segments without deleting them.
                FileUtils.deleteRecursively(FileUtils.getRecordRootDirectory(getContext()));
            }
        });
    }

    public final void initCamera() {
        cameraView = findViewById(R.id.camera);
        cameraView.setMode(Mode.VIDEO);
        cameraView.addCameraListener(cameraListener);
        //开启录音
        cameraView.setAudio(Audio.ON);
        // CameraView ties its open and close calls to this activity's lifecycle.
        cameraView.setLifecycleOwner(this);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(@NonNull Frame frame) {
                byte[] data = frame.getData();
            }
        });
        // Starts on the front camera; onClick turns the torch on only after switching to the back
        // camera.
        cameraView.setFacing(Facing.FRONT);
    }

    public final void initPrompter() {
        prompt = getIntent().getParcelableExtra("media_prompt");
        teleprompterView = findViewById(R.id.promptView);
        // Insets the prompt area 24dp on the left and right, 106dp at the top and 346dp at the
        // bottom, converted to pixels.
        int left = DimenUtils.dpToPx(24.0F);
        int top = DimenUtils.dpToPx(106.0F);
        int right = DimenUtils.dpToPx(24.0F);
        int bottom = DimenUtils.dpToPx(346.0F);
        teleprompterView.initPrompt(left, top, right, bottom);
        if (prompt != null) {
            teleprompterView.setTipTxt(prompt.getContent());
        }
        teleprompterView.setListener(new TeleprompterView.TeleprompterListener() {
            @Override
            public void onEditClick() {
                // onResume reloads the prompt from the repository when this screen comes back, so
                // edits made here appear.
                PromptEditActivity.start(MediaRecordActivity.this, prompt);
            }

            @Override
            public void onSettingClick() {
                // Passes the current total scroll time so the dialog can show it.
                showPrompterSettings(teleprompterView.getTotalTime());
            }
        });
    }

    /**
     * 合并预览
     */
    public final void composeAndPreview() {
        // Returns on an empty list. Two or more segments are concatenated by VideoComposer, and a
        // single one is copied. Both paths write a new timestamped mp4 in the compose cache, so
        // the preview never points into the record folder that is deleted later.
        if (!hasSegments()) {
            return;
        }
        showLoading("准备预览中，请稍等...");
        if (segmentPaths.size() > 1) {
            Logger.debug(TAG, "合并预览:总片段长度:" + segmentPaths.size());
            //合并多个片段
            BackgroundExecutor.execute(new BackgroundExecutor.Task() {
                @Override
                public void run() {
                    final String outFile = FileUtils.getComposeCachePath(getContext()) + File.separator + System.currentTimeMillis() +
                            ".mp4";
                    Logger.debug(TAG, "composer-->outFile:" + outFile);
                    // The composer gets its own list built from segmentPaths.
                    List<String> paths = new ArrayList<>();
                    for (String path : segmentPaths) {
                        paths.add(path);
                    }
                    VideoComposer videoComposer = new VideoComposer();
                    // Blocks this background thread until done; progress is only logged, and the
                    // boolean decides between the preview and an error toast.
                    boolean composed = videoComposer.compose(paths, outFile, new VideoComposer.ComposeProgressListener() {
                        @Override
                        public void onProgress(int i) {
                            Logger.debug(TAG, "compose-->progress: " + i);
                        }
                    });
                    Logger.debug(TAG, "compose result: " + composed + ",outFile:" + outFile);
                    // Dismissing the loader and starting an activity must happen on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (composed) {
                                Intent intent = new Intent(getContext(), MediaPreviewActivity.class);
                                intent.putExtra("path", outFile);
                                startActivity(intent);
                            } else {
                                ToastUtils.showErrorToast("预览失败，请稍候再试");
                            }
                        }
                    });

                }
            });
        } else {
            //just copy
            BackgroundExecutor.execute(new BackgroundExecutor.Task() {
                @Override
                public void run() {
                    // Index 0 is the only segment in this branch.
                    final String sourcePath = segmentPaths.get(0);
                    final String outFile = FileUtils.getComposeCachePath(getContext()) + File.separator + System.currentTimeMillis() + ".mp4";
                    final boolean copied = FileUtils.copyFile(sourcePath, outFile);
                    Logger.debug(TAG, "copy-->sourcePath:" + sourcePath + "\noutFile:" + outFile + "\n" +
                            "result" +
                            ":" + copied);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (copied) {
                                Intent intent = new Intent(getContext(), MediaPreviewActivity.class);
                                intent.putExtra("path", outFile);
                                startActivity(intent);
                            } else {
                                ToastUtils.showErrorToast("预览失败，请稍候再试");
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_camera:
                if (cameraView != null) {
                    // toggleFacing returns the new facing. The torch turns on for the back camera
                    // and off for the front, and the flash button's selected state mirrors that.
                    Facing facing = cameraView.toggleFacing();//切换前后摄像头
                    findViewById(R.id.toggle_flash).setSelected((Facing.BACK == facing));
                    cameraView.setFlash(Facing.BACK == facing ? Flash.TORCH : Flash.OFF);
                }
                break;
            case R.id.toggle_flash:
                if (cameraView != null) {
                    // The button's selected state holds the torch state and is inverted on each
                    // tap.
                    boolean flash = !v.isSelected();
                    v.setSelected(flash);
                    if (flash) {
                        cameraView.setFlash(Flash.TORCH);//开闪光灯

                    } else {
                        cameraView.setFlash(Flash.OFF);//关闪光灯
                    }
                }

                break;
            case R.id.btn_delete:
                confirmDeleteLastSegment();
                break;
            case R.id.btn_next:
                //录制中先停止，片段保存后再预览
                if (cameraView.isTakingVideo()) {
                    finishRequested = true;
                    stopRecording();
                } else {
                    composeAndPreview();
                }

                break;
            case R.id.record_close:
                // Closing goes through onBackPressed so that the discard confirmation applies.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        // Listens for the "compose" event handled in update; onDestroy unregisters.
        EventHub.getInstance().addObserver(this);
        setContentView(R.layout.activity_media_record);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no event reaches a destroyed screen, then resets the timer and
        // releases the camera.
        EventHub.getInstance().removeObserver(this);
        if (progressTimer != null) {
            progressTimer.resetRecording();
        }
        if (cameraView != null) {
            cameraView.close();//关闭
            cameraView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only unsaved segments trigger the confirmation; the files stay on disk until the next
        // initView or a compose event clears them.
        if (hasSegments()) {
            RecordTipsDialog tipDialog = new RecordTipsDialog(getContext());
            tipDialog.setMessage("未保存，确认丢弃？");
            tipDialog.setButtonTexts("丢弃", "再想想");
            tipDialog.setListener(new BaseDialog.DismissListener() {
                @Override
                public void onDismiss(int which) {
                    if (which == 1) {
                        exitWithoutSaving();
                    }
                }
            });
            tipDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void exitWithoutSaving() {
        // Calls the base back handling directly, bypassing this class's override, so the dialog
        // callback can leave without showing the dialog again.
        super.onBackPressed();
    }

    @Override
    public void onError(String msg) {
        // Logs the message and shows it to the user as a short toast.
        Logger.debug(TAG, "onError-->msg:" + msg);
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because initPrompter has already set the text.
        if (!firstResume) {
            firstResume = true;
        } else {
            if (prompt != null && teleprompterView != null) {
                // Re-fetches by id so that text edited in PromptEditActivity appears.
                prompt = PromptRepository.getInstance().getPromptById(prompt.getId());
                teleprompterView.setTipTxt(prompt.getContent());
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a String "compose" from an ObservableSubject acts; other events are ignored.
        if (o instanceof ObservableSubject) {
            if (arg instanceof String) {
                String action = (String) arg;
                if ("compose".equals(action)) {
                    finish();
                    //合成后删除片段
                    FileUtils.deleteRecursively(FileUtils.getRecordRootDirectory(getContext()));
                }
            }
        }
    }

    public final void showPrompterSettings(long totalTime) {
        // The dialog is seeded with the current values, and each callback applies its change at
        // once.
        ControlSettingDialog controlDialog = new ControlSettingDialog(this);
        controlDialog.bindSettings(teleprompterView.getSpeed(),
                teleprompterView.getTxtAlpha(),
                teleprompterView.getTextSize(),
                countDownSeconds,
                teleprompterView.isDarkBackground(),
                teleprompterView.getShowBaseline());
        controlDialog.updateTotalTime(totalTime);
        controlDialog.setListener(new ControlSettingDialog.Listener() {
            @Override
            public void onBaselineToggled(boolean isOn) {
                super.onBaselineToggled(isOn);
                teleprompterView.setBaselineVisible(isOn);
            }

            @Override
            public void onAlphaChanged(int alpha) {
                super.onAlphaChanged(alpha);
                teleprompterView.setBgAlpha(alpha);
            }

            @Override
            public void onDelayChanged(int progress) {
                super.onDelayChanged(progress);
                // Only stored; it takes effect at the next countdown.
                countDownSeconds = progress;
            }

            @Override
            public void onSpeedChanged(int speed) {
                super.onSpeedChanged(speed);
                teleprompterView.setSpeed(speed);
                // Speed changes the total scroll time, so the dialog's shown duration is
                // recomputed.
                controlDialog.updateTotalTime(teleprompterView.getTotalTime());
            }

            @Override
            public void onColorChanged(boolean isDark) {
                super.onColorChanged(isDark);
                teleprompterView.setTxtColor(isDark);
            }

            @Override
            public void onSizeChanged(int progress) {
                super.onSizeChanged(progress);
                teleprompterView.setTxtSize(progress);
            }
        });
        controlDialog.show();
    }

    public final void startRecording() {
        // The flag is set before the countdown, so canStartRecording reports true from here on.
        recording = true;
        beginCapture();
    }

    public final void beginCapture() {
        if (cameraView != null) {
            CountDownTextView countDownTextView = findViewById(R.id.count_down);
            // The listener is replaced on each call, so only the latest countdown starts a
            // capture.
            countDownTextView.setCountDownTimerListener(new CountDownTextView.CountDownListener() {
                @Override
                public void onCountDownFinished() {
                    Logger.debug(TAG, "startRecord");
                    // Each segment goes under the session folder keyed by startTime, named with
                    // the current milliseconds, so segments in one session get distinct, ordered
                    // names.
                    final String outFile = FileUtils.getRecordCachePath(getContext(), startTime + "") + File.separator + System.currentTimeMillis() + ".mp4";
                    // Capture begins asynchronously; onVideoRecordingStart then starts the timer
                    // and the scrolling.
                    cameraView.takeVideoSnapshot(new File(outFile));
                }
            });
            countDownTextView.startCountDown(countDownSeconds);
        }
    }

    public final void stopRecording() {
        if (progressTimer != null) {
            // The timer and the scrolling pause before the camera stops, so neither runs past the
            // end of the clip.
            progressTimer.pauseRecording();
        }
        teleprompterView.stopScrolling();
        if (cameraView != null && cameraView.isTakingVideo()) {
            // onVideoTaken refreshes the controls once the file is saved; when no capture is
            // running, for example during the countdown, they are refreshed here.
            cameraView.stopVideo();
        } else {
            updateControlVisibility(false);
        }
    }

    @Override
    public void onRecordRequested() {
        Logger.debug(TAG, "onStartCountDown");
        // The first start request from the timer passes the storage permission check.
        checkStoragePermissionAndStart();
    }

    @Override
    public void onRecordStart() {
        Logger.debug(TAG, "onStartRecord");
        // Starts a countdown and capture directly, without the permission check used by
        // onRecordRequested.
        beginCapture();
    }

    @Override
    public boolean canStartRecording() {
        // Tells the progress timer whether startRecording has run.
        return recording;
    }

    @Override
    public void onRecordStop() {
        Logger.debug(TAG, "onStopRecord");
        stopRecording();
    }

    public final void checkStoragePermissionAndStart() {
        // With the permission already granted, recording starts at once.
        if (AppUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startRecording();
        } else {
            PermissionManager.getInstance().requestPermission(getContext(), new PermissionManager.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    // After the grant, the start is posted with a one-second delay and skipped if
                    // the activity is finishing by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            startRecording();
                        }
                    }, 1000L);
                }
            });
        }
    }
}
