// Stand-in for the ad waterfall library (an ad service, not served here): one ad network's ids.
package com.otaku.ad.waterfall.model;

/**
 * Stores one network's ids; the six-argument constructor passes 0 as popupTime.
 */
public class AdModel {

    private final String name;
    private final String appId;
    private final String bannerId;
    private final String popupId;
    private final String rewardId;
    private final String openId;
    private final int popupTime;

    public AdModel(String name, String appId, String bannerId, String popupId, String rewardId, String openId) {
        this(name, appId, bannerId, popupId, rewardId, openId, 0);
    }

    public AdModel(String name, String appId, String bannerId, String popupId, String rewardId, String openId,
                   int popupTime) {
        this.name = name;
        this.appId = appId;
        this.bannerId = bannerId;
        this.popupId = popupId;
        this.rewardId = rewardId;
        this.openId = openId;
        this.popupTime = popupTime;
    }
}
