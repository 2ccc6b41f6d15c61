package com.android.autocue.com.bean;

/**
 * Root of the ad configuration. It holds the code lists for each ad format.
 */
public class AppConfig {
    private CodeConfigs ad_code_config;

    public CodeConfigs getAd_code_config() {
        return ad_code_config;
    }

    public void setAd_code_config(CodeConfigs ad_code_config) {
        this.ad_code_config = ad_code_config;
    }
}
