/*
 * Holds shop settings: the URL of a data file, a target string, an enable flag and a flag for
 * showing prices. Setters return this for chaining; the no-argument constructor leaves both
 * strings null and both flags false.
 */
package com.gallavel.anime.widget.config.shopping;

public class ShopModel {
    private String dataFileUrl;
    private String target;
    private boolean enable;
    /**
     * Kept apart from enable; nothing in this class makes either flag depend on the other.
     */
    private boolean showPrice;

    public ShopModel() {
    }

    public ShopModel(String dataFileUrl, String target, boolean enable, boolean showPrice) {
        this.dataFileUrl = dataFileUrl;
        this.target = target;
        this.enable = enable;
        this.showPrice = showPrice;
    }

    public String getDataFileUrl() {
        return dataFileUrl;
    }

    public ShopModel setDataFileUrl(String dataFileUrl) {
        this.dataFileUrl = dataFileUrl;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public ShopModel setTarget(String target) {
        this.target = target;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public ShopModel setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public ShopModel setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
        return this;
    }
}
