/*
 * Mutable record for a named, categorised widget that carries a list of BatteryModel entries, a
 * created string and an int lock value. The fields are public and are also reachable through
 * getters and through setters that return this for chaining. The no-argument constructor leaves
 * the list and the strings null and the ints at zero.
 */
package com.gallavel.anime.widget.core.model;

import java.util.ArrayList;

public class MyWidget {

    public int id;
    public String name;
    public String category;
    /**
     * Stored and returned by reference: the constructor, getWidgets and setWidgets share the
     * caller's list, so a change made through one is seen through the others.
     */
    public ArrayList<BatteryModel> widgets;
    public String created;
    public int lock;

    public MyWidget() {
    }

    public MyWidget(int id, String name, String category, ArrayList<BatteryModel> widgets, String created, int lock) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.widgets = widgets;
        this.created = created;
        this.lock = lock;
    }

    public int getId() {
        return id;
    }

    public MyWidget setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public MyWidget setName(String name) {
        this.name = name;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public MyWidget setCategory(String category) {
        this.category = category;
        return this;
    }

    public ArrayList<BatteryModel> getWidgets() {
        return widgets;
    }

    public MyWidget setWidgets(ArrayList<BatteryModel> widgets) {
        this.widgets = widgets;
        return this;
    }

    public String getCreated() {
        return created;
    }

    public MyWidget setCreated(String created) {
        this.created = created;
        return this;
    }

    public int getLock() {
        return lock;
    }

    public MyWidget setLock(int lock) {
        this.lock = lock;
        return this;
    }

}
