/*
 * Plays the video named by the "path" intent extra in a looping player with a seek bar, a duration
 * label and a play/pause button, and lets the user copy the video into the device gallery.
 * initView reads the path, wires the views and then calls initPlayer, which registers a listener
 * that drives the seek bar and button icon from player callbacks. The seeking flag, held true
 * while the user drags the thumb, keeps those callbacks from moving the bar. Pause, resume and
 * destroy are forwarded to the player. Back asks for confirmation first, and a successful save
 * finishes the activity and sends a "compose" event.
 */
package com.android.autocue.media.player;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.widget.TitleBarView;
import com.android.autocue.media.player.mode.PlayerState;
import com.android.autocue.media.record.widget.RecordTipsDialog;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.event.EventHub;
import d.b.a.c.util.BackgroundExecutor;
import d.b.a.c.util.CommonUtils;
import d.b.a.c.util.Logger;
import d.b.a.c.util.ToastUtils;
import app.common.FileUtils;
import app.media.util.MediaScanner;
import app.player.listener.PlayerListener;

import java.io.File;

/**
 * 视频预览
 */
public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when initView returns early for an empty path, which is why onClick and the
     * lifecycle methods check it before use.
     */
    public VideoPlayer player;
    public TextView durationView;
    public SeekBar seekBar;
    public ImageView startButton;
    public String filePath;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, player progress
     * callbacks leave the seek bar alone so the user's drag is not overwritten.
     */
    public boolean seeking;

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.view_save) {
            saveToAlbum();
        } else if (id == R.id.view_start) {
            if (player != null) {
                player.togglePlayPause();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_video_preview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onBackPressed() {
        RecordTipsDialog tipsDialog = new RecordTipsDialog(getContext());
        tipsDialog.setMessage("未保存，确认放弃保存到本地相册？");
        tipsDialog.setButtonTexts("放弃", "再想想");
        tipsDialog.setListener(result -> {
            if (result == 1) {
                MediaPreviewActivity.super.onBackPressed();
            }
        });
        tipsDialog.show();
    }

    @Override
    public void initView() {
        // A null or empty path shows an error toast and returns before any listener is attached or
        // the player is created.
        filePath = getIntent().getStringExtra("path");
        Logger.debug("MediaRecord", "onCreateView-->paths:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(getContext(), "错误", Toast.LENGTH_SHORT).show();
            return;
        }
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitleListener(new TitleBarView.TitleListener() {
            @Override
            public void onBackClick() {
                MediaPreviewActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.view_save).setOnClickListener(this);
        durationView = findViewById(R.id.view_duration);
        seekBar = findViewById(R.id.view_seek_bar);
        startButton = findViewById(R.id.view_start);
        startButton.setOnClickListener(this);
        // The bar's max is set from the player's duration and its progress from the current
        // position, so both use the same units as seekTo.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Called for user drags and for programmatic setProgress alike, so the label
                // follows playback and dragging; it shows the current progress over the bar's max.
                String curDuration = CommonUtils.formatDuration(progress);
                String totalDuration = CommonUtils.formatDuration(MediaPreviewActivity.this.seekBar.getMax());
                durationView.setText(curDuration + "/" + totalDuration);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                seeking = false;
                if (player != null) {
                    // The seek is issued once, on release, using the final thumb position rather
                    // than on every drag step.
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        initPlayer();
    }

    /**
     * 保存到相册
     */
    public final void saveToAlbum() {
        showLoading("保存到相册中...");
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {
            @Override
            public void run() {
                boolean result;
                // On Android Q and later the file is handed to addFileToGallery; on older versions
                // it is copied to a new video path and then scanned with the mp4 MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = FileUtils.addFileToGallery(getContext(), new File(filePath));
                } else {
                    final String dcimFilePath = FileUtils.newVideoFilePath(getContext());
                    result = FileUtils.copyFile(filePath, dcimFilePath);
                    Logger.debug("MediaRecord", "composer-->result:" + result + ",dcimFilePath:" + dcimFilePath);
                    // A scan failure is only logged, so the result reflects the copy alone.
                    try {
                        new MediaScanner(getContext())
                                .scanFiles(new String[]{dcimFilePath},
                                        new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4")});
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                final boolean saved = result;
                // run executes on a background thread, so toasts and finish must be posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (saved) {
                            ToastUtils.showSuccessToast("保存成功");
                            finish();
                            // The event is sent only after a successful save, once finish has been
                            // requested.
                            EventHub.getInstance().notifyChanged("compose");
                        } else {
                            ToastUtils.showErrorToast("保存失败，请稍候再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化视频播放
     */
    public final void initPlayer() {
        // The player view comes from the layout; zoom, looping and sound are stored before prepare
        // so the MediaPlayer built during prepare picks them up.
        player = findViewById(R.id.video_player);
        player.setZoomMode(0);
        player.setLoop(true);
        player.setSoundMute(false);
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onProgressChanged(final long current, final long duration) {
                if (!seeking && seekBar != null) {
                    // The max is loaded from the duration only while it is zero or less, for
                    // example after resetControls set it to 0; otherwise the existing max is kept.
                    if (seekBar.getMax() <= 0) {
                        seekBar.setMax((int) duration);
                    }
                    if (!seeking) {
                        seekBar.setProgress((int) current);
                    }
                }
            }

            @Override
            public void onStateChanged(final PlayerState state) {
                // Stopped, reset and error states clear the controls, paused-like states show the
                // play icon and playing states show the pause icon; any other state leaves the
                // controls unchanged.
                switch (state) {
                    case STATE_RESET:
                    case STATE_STOP:
                    case STATE_ERROR:
                        resetControls();
                        break;
                    case STATE_BUFFER:
                    case STATE_PAUSE:
                    case STATE_ON_PAUSE:
                    case STATE_COMPLETION:
                        if (startButton != null) {
                            startButton.setImageResource(R.mipmap.player_play);
                        }
                        break;
                    case STATE_START:
                    case STATE_PLAY:
                    case STATE_ON_PLAY:
                        if (startButton != null) {
                            startButton.setImageResource(R.mipmap.player_pause);
                        }
                        break;
                }
            }
        });
        // The file is turned into a file URI; prepare creates the MediaPlayer and prepares
        // asynchronously, and playback begins once it reports ready.
        player.setDataSource(new File(filePath));
        player.prepare();
    }

    /**
     * 重置视频播放组件状态（如果状态是STATE_RESET，STATE_STOP，STATE_ERROR）
     */
    public final void resetControls() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            // A max of 0 lets the next progress callback reload the duration into the bar.
            seekBar.setMax(0);
        }
        if (durationView != null) {
            durationView.setText("00:00/00:00");
        }
        if (startButton != null) {
            startButton.setImageResource(R.mipmap.player_play);
        }
    }
}
