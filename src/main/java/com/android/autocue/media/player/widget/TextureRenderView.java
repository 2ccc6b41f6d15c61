/*
 * Draws a MediaPlayer's video on a TextureView and sizes the view to the video. The Surface is
 * made when the texture becomes available and goes to whichever player is attached, so
 * setMediaPlayer and the texture callback may come in either order. setVideoSize and setZoomMode
 * both ask for a new layout, and in it onMeasure shrinks one side to keep the video's aspect ratio
 * when the mode is 0.
 */
package com.android.autocue.media.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * Draws the attached MediaPlayer's video. Zoom mode 0 keeps the video's aspect ratio inside the
 * view; any other mode fills the view.
 */
public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private int zoomMode;
    private int videoWidth;
    private int videoHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
        requestLayout();
    }

    /** Attaches the player; it gets the surface once the texture is there. */
    public void setMediaPlayer(MediaPlayer player) {
        this.player = player;
        // If the texture isn't ready yet, onSurfaceTextureAvailable hands this player the surface
        // later.
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    /** Detaches the player and frees the surface. */
    public void release() {
        player = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** The video's own size, for measuring. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec's size for AT_MOST and EXACTLY, and the video size only
        // when the spec is UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (zoomMode == 0 && videoWidth > 0 && videoHeight > 0) {
            // Compares the two aspect ratios by cross-multiplying, which avoids fractions.
            // Example: a 1920x1080 video in a 1080x1920 box gives 1920*1920 > 1080*1080, so the
            // height becomes 1080*1080/1920 = 607 after integer division, and the width stays
            // 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        // The player is detached before the surface reference is dropped. Returning true tells
        // TextureView that it may release the SurfaceTexture itself.
        if (player != null) {
            player.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
