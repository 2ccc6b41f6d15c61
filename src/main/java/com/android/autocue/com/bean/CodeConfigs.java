package com.android.autocue.com.bean;

import java.util.List;

/**
 * Ad code lists, one per ad format. Any list is null if the source leaves it out, so callers must
 * check before iterating.
 */
public class CodeConfigs {
    private List<CodeConfig> ad_banner;
    private List<CodeConfig> ad_full;
    private List<CodeConfig> ad_insert;
    private List<CodeConfig> ad_reward;
    private List<CodeConfig> ad_splash;
    private List<CodeConfig> ad_stream;

    //普通banner
    public List<CodeConfig> getAd_banner() {
        return ad_banner;
    }

    /**
     * Same entry type as the other formats; only the list it is read from differs.
     */
    public List<CodeConfig> getAd_full() {
        return ad_full;
    }

    //普通插屏
    public List<CodeConfig> getAd_insert() {
        return ad_insert;
    }

    //激励视频
    public List<CodeConfig> getAd_reward() {
        return ad_reward;
    }

    //开屏
    public List<CodeConfig> getAd_splash() {
        return ad_splash;
    }

    //信息流
    public List<CodeConfig> getAd_stream() {
        return ad_stream;
    }

    public void setAd_banner(List<CodeConfig> ad_banner) {
        this.ad_banner = ad_banner;
    }

    public void setAd_full(List<CodeConfig> ad_full) {
        this.ad_full = ad_full;
    }

    public void setAd_insert(List<CodeConfig> ad_insert) {
        this.ad_insert = ad_insert;
    }

    public void setAd_reward(List<CodeConfig> ad_reward) {
        this.ad_reward = ad_reward;
    }

    public void setAd_splash(List<CodeConfig> ad_splash) {
        this.ad_splash = ad_splash;
    }

    public void setAd_stream(List<CodeConfig> ad_stream) {
        this.ad_stream = ad_stream;
    }
}
