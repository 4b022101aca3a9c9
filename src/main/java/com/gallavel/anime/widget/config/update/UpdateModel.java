/*
 * Holds update prompt settings: an enable flag, a version code and name, and a title and message
 * to show. Setters return the same object so they can be chained.
 */
package com.gallavel.anime.widget.config.update;

public class UpdateModel {
    private boolean enable;
    /**
     * A long, so it holds codes wider than an int. This class only stores it and makes no
     * comparison with any installed version.
     */
    private long versionCode;
    private String versionName;
    private String title;
    private String message;

    /**
     * The only constructor, so every instance is built with all five values; there is no empty
     * state with default fields.
     */
    public UpdateModel(boolean enable, long versionCode, String versionName, String title, String message) {
        this.enable = enable;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.title = title;
        this.message = message;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public UpdateModel setVersionCode(long versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public UpdateModel setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public UpdateModel setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public UpdateModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public UpdateModel setMessage(String message) {
        this.message = message;
        return this;
    }
}
