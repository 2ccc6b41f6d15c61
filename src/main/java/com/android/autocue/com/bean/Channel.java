package com.android.autocue.com.bean;

public class Channel {
    /**
     * Only node_id defaults to an empty string. The other fields stay null until they are set.
     */
    private String node_id = ""; // 渠道ID
    private String node_url; // 渠道
    private String site_id; // 分包ID
    private String soft_id; // 软件编号

    public String getNode_id() {
        return node_id;
    }

    public String getNode_url() {
        return node_url;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getSoft_id() {
        return soft_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public void setNode_url(String node_url) {
        this.node_url = node_url;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setSoft_id(String soft_id) {
        this.soft_id = soft_id;
    }
}
