/*
 * The player's lifecycle states as plain constants; the enum itself neither orders nor links them.
 */
package com.android.autocue.media.player.mode;

/** 播放器状态 */
public enum PlayerState {
    STATE_RESET,
    STATE_PREPARE,
    STATE_BUFFER,
    STATE_START,
    STATE_PLAY,
    STATE_ON_PLAY,
    STATE_PAUSE,
    STATE_ON_PAUSE,
    STATE_STOP,
    STATE_COMPLETION,
    STATE_MOBILE,
    STATE_ERROR,
    STATE_DESTROY
}
