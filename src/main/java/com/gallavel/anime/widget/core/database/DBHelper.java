/*
 * Keeps one process-wide DBHelper whose methods forward each call unchanged to a DBHelperImpl.
 * initDatabase must run before any other method, because dbHelper stays null until then and every
 * forwarding method dereferences it. Each call to initDatabase builds a fresh DBHelperImpl and
 * replaces the previous one.
 */
package com.gallavel.anime.widget.core.database;

import android.content.Context;

import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.model.Photo;

import java.io.IOException;
import java.util.ArrayList;

public class DBHelper {

    private final String TAG = "DBHelper";
    private static DBHelper instance;
    private DBHelperImpl dbHelper;

    private DBHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once still
     * receive the same object.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    /**
     * Creates the helper first, so it is assigned even when createdatabase throws and the
     * exception is only printed.
     */
    public void initDatabase(Context context) {
        dbHelper = new DBHelperImpl(context);
        try {
            dbHelper.createdatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<MyWidget> getWidgetList() {
        return dbHelper.getWidgetList();
    }

    public long insertWidget(MyWidget model) {
        return dbHelper.insertWidget(model);
    }

    public long updateWidget(MyWidget model) {
        return dbHelper.updateWidget(model);
    }

    public long deleteWidget(MyWidget model) {
        return dbHelper.deleteWidget(model);
    }

    public MyWidget getWidgetById(int id) {
        return dbHelper.getWidgetById(id);
    }

    /**
     * Only countWidgets and getMaxID lock on this DBHelper; the other forwarders take no lock
     * here.
     */
    public synchronized int countWidgets() {
        return dbHelper.countWidgets();
    }

    public synchronized int getMaxID() {
        return dbHelper.getMaxID();
    }

    public boolean checkWidgetExist(int id) {
        return dbHelper.checkWidgetExist(id);
    }

    public long insertEncryptedPhoto(Photo photo) {
        return dbHelper.insertEncryptedPhoto(photo);
    }

    public long updatePhoto(Photo photo) {
        return dbHelper.updatePhoto(photo);
    }

    public ArrayList<Photo> getPhotoList() {
        return dbHelper.getPhotoList();
    }

    public long countPhotos() {
        return dbHelper.countPhotos();
    }

    public Photo getPhotoByThumb(String thumb) {
        return dbHelper.getPhotoByThumb(thumb);
    }
}
