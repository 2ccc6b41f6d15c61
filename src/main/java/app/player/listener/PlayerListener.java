package app.player.listener;

import com.android.autocue.media.player.mode.PlayerState;

public interface PlayerListener {
    /** current and duration in milliseconds */
    void onProgressChanged(long current, long duration);

    void onStateChanged(PlayerState state);
}
