/*
 * Mutable holder for an int level, a colour string and an image string, exposed both as public
 * fields and through getters and chainable setters that return this. The no-argument constructor
 * leaves level at 0 and both strings null.
 */
package com.gallavel.anime.widget.core.model;

public class BatteryModel {

    public int level;
    public String color;
    public String image;

    public BatteryModel() {
    }

    public BatteryModel(int level, String color, String image) {
        this.level = level;
        this.color = color;
        this.image = image;
    }

    public int getLevel() {
        return level;
    }

    public BatteryModel setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getColor() {
        return color;
    }

    public BatteryModel setColor(String color) {
        this.color = color;
        return this;
    }

    public String getImage() {
        return image;
    }

    public BatteryModel setImage(String image) {
        this.image = image;
        return this;
    }

}
