/*
 * Wraps a MediaPlayer and a TextureRenderView child in a FrameLayout and reports a PlayerState
 * plus periodic position to a single PlayerListener. Setters store the source, looping, mute and
 * zoom in fields; prepare releases any previous player, builds a fresh MediaPlayer and render view
 * from those fields, applies the source and calls prepareAsync. onPrepared starts playback, and
 * the first rendered frame starts a 500 ms timer whose task posts position and duration to the UI
 * thread. MediaPlayer callbacks and pause, resume and togglePlayPause all update the shared state
 * field, which togglePlayPause reads to choose between preparing, pausing and resuming. release
 * tears down the view and releases the old player on a new thread; reset also clears the stored
 * settings.
 */
package com.android.autocue.media.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.autocue.media.player.mode.PlayerState;
import com.android.autocue.media.player.widget.TextureRenderView;

import app.player.listener.PlayerListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends FrameLayout
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {

    /**
     * Only one source is used: getDataSource prefers a non-empty path over the asset descriptor.
     */
    public String dataSourcePath;
    public AssetFileDescriptor assetDescriptor;

    public MediaPlayer mediaPlayer;
    public TextureRenderView renderView;
    /**
     * Starting at STATE_RESET means the first togglePlayPause call prepares playback.
     */
    public PlayerState state = PlayerState.STATE_RESET;
    public PlayerListener playerListener;
    /**
     * These three settings live here so every new MediaPlayer built in initPlayer applies them,
     * even if they were set before any player existed.
     */
    public boolean looping;
    public int zoomMode;
    public boolean muted;

    public VideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the position timer so it does not keep posting callbacks once the view has left
        // the window.
        stopTimer();
    }

    /**
     * 是否正在播放
     *
     * @return true: 在播放 false: 未在播放
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        stopTimer();
        state = PlayerState.STATE_COMPLETION;
        notifyState(state);
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        stopTimer();
        state = PlayerState.STATE_ERROR;
        notifyState(state);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: { // 当媒体开始缓冲时被调用
                state = PlayerState.STATE_BUFFER;
                notifyState(state);
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: { // 当媒体完成缓冲时被调用
                state = PlayerState.STATE_PLAY;
                notifyState(state);
                break;
            }
            // The position timer starts only when the first frame is rendered, not at prepare, so
            // progress callbacks begin with visible playback.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: { // 当渲染第一帧数据的时候被调用
                startPositionTimer();
                state = PlayerState.STATE_START;
                notifyState(state);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Playback starts only while a player field is still set; otherwise the state is reported
        // as an error.
        if (mediaPlayer != null) { // 当音视频数据读取就绪后被调用
            mp.start();
        } else {
            state = PlayerState.STATE_ERROR;
            notifyState(state);
        }
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        // A paused player stays paused after a seek.
        state = mp.isPlaying() ? PlayerState.STATE_PLAY : state;
        notifyState(state);
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        if (renderView != null) {
            renderView.setVideoSize(width, height);
            renderView.setZoomMode(zoomMode);
        }
    }

    /**
     * 重置播放器参数
     */
    public void reset() {
        // Releases first and then clears every stored setting, so a later prepare with no new
        // source ends in STATE_ERROR.
        release();
        dataSourcePath = null;
        assetDescriptor = null;
        looping = false;
        muted = false;
        zoomMode = 0;
    }

    /**
     * 视频播放，当有暂停的视频需要恢复才调用
     */
    public void resume() {
        if (mediaPlayer != null) {
            // Only STATE_ON_PAUSE, the state a lifecycle pause sets, is resumed here; a pause by
            // the user (STATE_PAUSE) stays paused through onResume.
            if (state == PlayerState.STATE_ON_PAUSE) {
                mediaPlayer.start();
                startPositionTimer();
                state = PlayerState.STATE_ON_PLAY;
                notifyState(state);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        pauseInternal(false);
    }

    /**
     * stopFromUser picks STATE_PAUSE for user pauses and STATE_ON_PAUSE for lifecycle pauses.
     * Nothing happens unless the player is playing, and the state change and timer stop sit in
     * finally so they happen even if pause throws.
     */
    public final void pauseInternal(boolean stopFromUser) {
        if (mediaPlayer != null) {
            if (isPlaying()) {
                try {
                    mediaPlayer.pause();
                } catch (Throwable t) {
                    t.getMessage();
                } finally {
                    state = stopFromUser ? PlayerState.STATE_PAUSE : PlayerState.STATE_ON_PAUSE;
                    notifyState(state);
                    stopTimer();
                }
            }
        }
    }

    public final void notifyState(PlayerState state) {
        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }
    }

    /**
     * 切换播放状态
     */
    public void togglePlayPause() {
        // Idle, finished or failed states rebuild the player, active states pause as a user
        // action, and paused states resume.
        switch (state) {
            case STATE_RESET:
            case STATE_STOP:
            case STATE_MOBILE:
            case STATE_COMPLETION:
            case STATE_ERROR:
            case STATE_DESTROY:
                prepare();
                break;
            case STATE_PREPARE:
            case STATE_BUFFER:
            case STATE_START:
            case STATE_PLAY:
            case STATE_ON_PLAY:
                pauseInternal(true);
                break;
            case STATE_ON_PAUSE:
            case STATE_PAUSE:
                // Forced to STATE_ON_PAUSE because resume only acts in that state; without it, a
                // user pause could never be resumed here.
                state = PlayerState.STATE_ON_PAUSE;
                resume();
                break;
            default:
                break;
        }
    }

    /**
     * 准备播放
     */
    public void prepare() {
        // Releasing first keeps at most one MediaPlayer and one render view alive.
        release();
        Object mediaSource = getDataSource();
        if (mediaSource != null) {
            initPlayer();
            try {
                // The source setters swallow their own errors, so a bad source only surfaces when
                // prepareAsync throws or when the player reports an error; a throw here is caught
                // and reported as STATE_ERROR.
                if (mediaSource instanceof String) {
                    setUriDataSource((String) mediaSource);
                } else if (mediaSource instanceof AssetFileDescriptor) {
                    setAssetDataSource((AssetFileDescriptor) mediaSource);
                }
                state = PlayerState.STATE_PREPARE;
                notifyState(state);
                mediaPlayer.prepareAsync();
            } catch (Throwable t) {
                t.printStackTrace();
                state = PlayerState.STATE_ERROR;
                notifyState(state);
            }
        } else {
            state = PlayerState.STATE_ERROR;
            notifyState(state);
        }
    }

    /**
     * 获取当前播放进度
     *
     * @return 当前播放进度
     */
    public long getCurrentPosition() {
        // Returns 0 when no player exists; the int from MediaPlayer is widened to long.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取播放长度
     *
     * @return 播放时长
     */
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 初始化播放器
     */
    public final void initPlayer() {
        // The view registers itself for every player callback, then applies the stored loop and
        // volume (0 or 1 on both channels). It adds a full-size render view and gives it the
        // player.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setVolume(muted ? 0.0f : 1.0f, muted ? 0.0f : 1.0f);
        renderView = new TextureRenderView(getContext());
        renderView.setZoomMode(zoomMode);
        addView(renderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        renderView.setMediaPlayer(mediaPlayer);
    }

    /**
     * 释放资源，独立线程操作释放
     */
    public void release() {
        // The render view is released and detached before the player so the surface goes away
        // first.
        if (renderView != null) {
            renderView.release();
            removeFromParent(renderView);
            renderView = null;
        }
        if (mediaPlayer != null) {
            // Listeners are cleared so late callbacks from the old player cannot change this
            // view's state or notify the listener.
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);
            // The field is nulled before the background release, so later calls see no player
            // while the old one is released off the calling thread.
            final MediaPlayer released = mediaPlayer;
            mediaPlayer = null;
            new Thread() {
                @Override
                public void run() {
                    try {
                        released.release();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Both are null whenever the position timer is not running.
     */
    public PositionTask positionTask;
    public Timer timer;

    /**
     * 将view从parent中移除
     *
     * @param view view
     */
    public void removeFromParent(final View view) {
        // Removal happens only when the parent is a ViewGroup; exceptions from removeView are
        // logged.
        if (view != null && view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                try {
                    ((ViewGroup) view.getParent()).removeView(view);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * 位置偏移
     *
     * @param offset 偏移位置,ms
     */
    public void seekTo(long offset) {
        if (mediaPlayer != null) {
            // Offset is in milliseconds and is narrowed to int; it does nothing without a player.
            mediaPlayer.seekTo((int) offset);
        }
    }

    /**
     * 设置预览视频播放链接数据源
     *
     * @param path 视频路径
     */
    public void setDataSource(String path) {
        // The path is stored for prepare; it is applied at once only if a player already exists.
        dataSourcePath = path;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 设置播放数据源
     *
     * @param file 视频播放文件
     */
    public void setDataSource(File file) {
        if (file != null) {
            // A null file is ignored and leaves any earlier path in place.
            setDataSource(Uri.fromFile(file).toString());
        }
    }

    /**
     * 设置预览视频播放数据源
     *
     * @param assetFileDescriptor asset数据
     */
    public void setDataSource(AssetFileDescriptor assetFileDescriptor) {
        assetDescriptor = assetFileDescriptor;
        // Below Android N the descriptor is stored but never applied, so a prepare with only this
        // source fails.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mediaPlayer.setDataSource(assetFileDescriptor);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private Object getDataSource() {
        if (!TextUtils.isEmpty(dataSourcePath)) {
            return dataSourcePath;
        } else if (assetDescriptor != null) {
            return assetDescriptor;
        }
        return null;
    }

    public final void setUriDataSource(final String path) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public final void setAssetDataSource(final AssetFileDescriptor assetFileDescriptor) {
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mediaPlayer.setDataSource(assetFileDescriptor);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
        if (renderView != null) {
            renderView.setZoomMode(this.zoomMode);
        }
    }

    public void setLoop(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setLooping(looping);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSoundMute(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(muted ? 0.0f : 1.0f, muted ? 0.0f : 1.0f);
        }
    }

    public void setPlayerListener(final PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public final void startPositionTimer() {
        // The null check prevents a second timer when playback restarts while one is running, for
        // example on resume followed by a render-start event.
        if (positionTask == null) {
            timer = new Timer();
            positionTask = new PositionTask();
            // The first tick runs at once and then every 500 ms on the Timer's own thread.
            timer.schedule(positionTask, 0, 500);
        }
    }

    public final void stopTimer() {
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
        if (timer != null) {
            // Cancelling the Timer ends its thread; a later startPositionTimer creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 定时在主线程回调播放进度
     */
    public class PositionTask extends TimerTask {
        @Override
        public void run() {
            try {
                // The playing check runs on the timer thread; the callback is posted to the view's
                // UI thread, where the listener is checked again before position and duration are
                // read.
                if (mediaPlayer != null && isPlaying()) {
                    if (playerListener != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (playerListener != null) {
                                        playerListener.onProgressChanged(mediaPlayer.getCurrentPosition(),
                                                mediaPlayer.getDuration());
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
