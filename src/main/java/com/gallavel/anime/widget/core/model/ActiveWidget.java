/*
 * Mutable holder that pairs an id with a dbWidgetID. Its setters return this so calls can be
 * chained, and the no-argument constructor leaves both values at zero.
 */
package com.gallavel.anime.widget.core.model;

public class ActiveWidget {

    public int id;
    public int dbWidgetID;

    public ActiveWidget() {
    }

    public ActiveWidget(int id, int dbWidgetID) {
        this.id = id;
        this.dbWidgetID = dbWidgetID;
    }

    public int getId() {
        return id;
    }

    public ActiveWidget setId(int id) {
        this.id = id;
        return this;
    }

    public int getDbWidgetID() {
        return dbWidgetID;
    }

    public ActiveWidget setDbWidgetID(int dbWidgetID) {
        this.dbWidgetID = dbWidgetID;
        return this;
    }
}
