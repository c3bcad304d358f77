/*
 * Holds the fields of the init answer as raw strings, read only through getters. Flags such as
 * isFloatDisable, closeState and updateState are text, not booleans, so the caller decides how to
 * read them. GlobalConfig has matching fields for the config values: floatBallDisabled,
 * customerServicePhone, linkQq, fcHomePage and thirdPartyParams.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Body of the init answer: the config switches and the close and update states.
 */
public class ResultInitBody {
    private String isFloatDisable;
    private String linkQq;
    private String linkTel;
    private String fcHomePage;
    private String thirdPartyPrams;
    private String closeState;
    private String closeUrl;
    private String updateState;
    private String updateUrl;

    public String getIsFloatDisable() {
        return isFloatDisable;
    }

    public String getLinkQq() {
        return linkQq;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getFcHomePage() {
        return fcHomePage;
    }

    public String getThirdPartyPrams() {
        return thirdPartyPrams;
    }

    public String getCloseState() {
        return closeState;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public String getUpdateState() {
        return updateState;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
