/*
 * Holds the data for one promoted app entry: display texts, two image URLs, a package name, a star
 * rating and a user count. Each setter returns the same object for chaining. Values are stored
 * exactly as given, with nothing checked or normalised.
 */
package com.gallavel.anime.widget.config.moreapp;

public class AppNativeAds {
    private String title;
    private String text;
    private String iconUrl;
    private String mainImageUrl;
    private String packageName;
    /**
     * Stored as a double with no range check, so any value, including negative or fractional
     * ratings above any scale, is kept as passed.
     */
    private double stars;
    /**
     * A long, so counts beyond the int range fit. Zero is the default when the no-argument
     * constructor is used.
     */
    private long numberOfUser;

    /**
     * Leaves every string null and both numbers zero until the setters fill them.
     */
    public AppNativeAds() {
    }

    public AppNativeAds(String title, String text, String iconUrl, String mainImageUrl, String packageName, double stars, long numberOfUser) {
        this.title = title;
        this.text = text;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
        this.packageName = packageName;
        this.stars = stars;
        this.numberOfUser = numberOfUser;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this, so a caller can build an entry with chained setters after the empty
     * constructor.
     */
    public AppNativeAds setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public AppNativeAds setText(String text) {
        this.text = text;
        return this;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public AppNativeAds setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public AppNativeAds setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public AppNativeAds setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public double getStars() {
        return stars;
    }

    public AppNativeAds setStars(double stars) {
        this.stars = stars;
        return this;
    }

    public long getNumberOfUser() {
        return numberOfUser;
    }

    public AppNativeAds setNumberOfUser(long numberOfUser) {
        this.numberOfUser = numberOfUser;
        return this;
    }
}
