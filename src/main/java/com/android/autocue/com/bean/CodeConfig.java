package com.android.autocue.com.bean;

/**
 * One ad code entry. Every field is a String, so numeric values such as delayed_second and prob
 * must be parsed by the caller.
 */
public class CodeConfig {
    private String ad_code;
    private String ad_source;
    private String ad_type;
    /**
     * Defaults to "0" when the source leaves it out. The other fields default to null.
     */
    private String delayed_second = "0";
    private String is_click;
    private String prob;
    private String show_index;

    public String getAd_code() {
        return ad_code;
    }

    public String getAd_source() {
        return ad_source;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getDelayed_second() {
        return delayed_second;
    }

    public String getIs_click() {
        return is_click;
    }

    public String getProb() {
        return prob;
    }

    public String getShow_index() {
        return show_index;
    }

    public void setAd_code(String ad_code) {
        this.ad_code = ad_code;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setDelayed_second(String delayed_second) {
        this.delayed_second = delayed_second;
    }

    public void setIs_click(String is_click) {
        this.is_click = is_click;
    }

    public void setProb(String prob) {
        this.prob = prob;
    }

    public void setShow_index(String show_index) {
        this.show_index = show_index;
    }
}
