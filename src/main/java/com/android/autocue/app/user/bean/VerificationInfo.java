/*
 * Holds one delay time as a string, read and set through its accessors.
 */
package com.android.autocue.app.user.bean;

public class VerificationInfo {
    private String delay_time;

    public String getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(String delay_time) {
        this.delay_time = delay_time;
    }
}
