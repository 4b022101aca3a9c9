/*
 * Stores widget definitions and wallpaper entries in a prebuilt SQLite file and reads them back as
 * MyWidget and Photo objects. createdatabase copies that file from assets the first time, and the
 * empty onCreate means the tables exist only through that copy. Widget rows keep their
 * BatteryModel list as Gson JSON passed through Protector.encrypt, and the readers turn it back
 * with Protector.decrypt. insertEncryptedPhoto writes thumb and opath unchanged, while updatePhoto
 * and getPhotoByThumb apply Protector.encrypt to them and the photo readers apply
 * Protector.decrypt. Most methods catch exceptions and return an empty list, null, -1 or 0 rather
 * than throwing.
 */
package com.gallavel.anime.widget.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavel.anime.widget.core.model.BatteryModel;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DBHelperImpl extends SQLiteOpenHelper {

    private final String TAG = this.getClass().getName();
    /**
     * Static and reassigned by every constructor to the context's real database directory plus a
     * slash, so checkdatabase and copydatabase use that directory rather than this initial string.
     */
    private static String DB_PATH = "/data/data/com.gallavel.anime.widget/databases/";
    public static final String DB_NAME = "data.db";
    public static final String TABLE_WIDGET = "tb_widgets";
    public static final String TABLE_WALLPAPER = "tb_wallpapers";
    private final String KEY_ID = "id";
    private final String KEY_NAME = "name";
    private final String KEY_WIDGETS = "widgets";
    private final String KEY_CATEGORY = "category";
    private final String KEY_CREATED = "created";
    private final String KEY_LOCK = "lock";
    private final String KEY_THUMBNAIL = "thumb";
    private final String KEY_TAGS = "tags";
    private final String KEY_PATH = "opath";
    private final String KEY_DURATION = "duration";
    private Context mContext;

    public DBHelperImpl(Context context) {
        // Version 1 with no cursor factory; because onCreate creates nothing, the schema comes
        // only from the asset file.
        super(context, DB_NAME, null, 1);
        mContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * When the file is missing, getReadableDatabase makes SQLiteOpenHelper create an empty
     * database and its directory, and close releases it before copydatabase overwrites that file.
     * A failed copy is rethrown as an Error rather than an IOException.
     */
    protected void createdatabase() throws IOException {
        LogDebug.d(TAG, "createdatabase");
        boolean dbExist = checkdatabase();
        if (!dbExist) {
            this.getReadableDatabase();
            this.close();
            try {
                copydatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * The test is only whether a file exists at DB_PATH + DB_NAME; its contents and tables are not
     * checked.
     */
    private boolean checkdatabase() {
        boolean checkdb = false;
        try {
            String myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            LogDebug.e(TAG, "Database doesn't exist");
        }
        return checkdb;
    }

    // Copies the prebuilt database bundled in assets into the app's database directory
    private void copydatabase() throws IOException {
        InputStream myinput = mContext.getAssets().open(DB_NAME);
        String outfilename = DB_PATH + DB_NAME;
        // FileOutputStream truncates the empty database created just before, so the result is a
        // byte-for-byte copy of the asset.
        OutputStream myoutput = new FileOutputStream(outfilename);
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Copies in 1024-byte chunks until read returns -1; the finally block closes both
            // streams even when a write fails.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
        } finally {
            myoutput.close();
            myinput.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Delegates to the empty onCreate, so a higher version number changes no schema.
        onCreate(sqLiteDatabase);
    }

    /**
     * Reads every widget row, newest created first, and rebuilds each MyWidget from its columns.
     * Any exception, including a failed decode in one row, is logged and ends the loop, so the
     * list keeps only the rows read before it; an empty table gives an empty list.
     */
    protected ArrayList<MyWidget> getWidgetList() {
        ArrayList<MyWidget> mList = new ArrayList<MyWidget>();
        Cursor mCursor = null;
        try {
            SQLiteDatabase mDB = this.getReadableDatabase();
            mCursor = mDB.query(TABLE_WIDGET, null, null, null, null, null, KEY_CREATED + " DESC", null);
            if (mDB.isOpen() && mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    do {
                        // getColumnIndex returns -1 for a missing column, and reading index -1
                        // throws, which the catch turns into a shortened list.
                        int id = mCursor.getInt(mCursor.getColumnIndex(KEY_ID));
                        String name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
                        String category = mCursor.getString(mCursor.getColumnIndex(KEY_CATEGORY));
                        String widgetsStr = mCursor.getString(mCursor.getColumnIndex(KEY_WIDGETS));
                        String decodeStr = Protector.decrypt(widgetsStr);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass carries the generic type, so Gson
                        // builds BatteryModel objects rather than generic maps.
                        ArrayList<BatteryModel> widgets = gson.fromJson(decodeStr, new TypeToken<ArrayList<BatteryModel>>() {
                        }.getType());
                        String created = mCursor.getString(mCursor.getColumnIndex(KEY_CREATED));
                        int lock = mCursor.getInt(mCursor.getColumnIndex(KEY_LOCK));
                        mList.add(new MyWidget().setId(id).setName(name).setCategory(category).setWidgets(widgets).setCreated(created).setLock(lock));
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "getWidgetList" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return mList;
    }

    /**
     * Returns null when no row has this id or reading fails; the id set on the result comes from
     * the argument, not from the row.
     */
    protected MyWidget getWidgetById(int widgetId) {
        MyWidget mMyWidget = null;
        Cursor mCursor = null;
        try {
            SQLiteDatabase mDB = this.getReadableDatabase();
            // Only the first matching row is used if several share the id.
            mCursor = mDB.query(TABLE_WIDGET, null, KEY_ID + "=?", new String[]{String.valueOf(widgetId)}, null, null, null, null);
            if (mDB.isOpen() && mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    int id = widgetId;
                    String name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
                    String category = mCursor.getString(mCursor.getColumnIndex(KEY_CATEGORY));
                    String widgetsStr = mCursor.getString(mCursor.getColumnIndex(KEY_WIDGETS));
                    String decodeStr = Protector.decrypt(widgetsStr);
                    Gson gson = new Gson();
                    ArrayList<BatteryModel> widgets = gson.fromJson(decodeStr, new TypeToken<ArrayList<BatteryModel>>() {
                    }.getType());
                    String created = mCursor.getString(mCursor.getColumnIndex(KEY_CREATED));
                    int lock = mCursor.getInt(mCursor.getColumnIndex(KEY_LOCK));
                    mMyWidget = new MyWidget().setId(id).setName(name).setCategory(category).setWidgets(widgets).setCreated(created).setLock(lock);
                }
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "getWidgetById" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return mMyWidget;
    }

    /**
     * Queries just the id column and reports a hit when moveToFirst succeeds. Unlike the other
     * readers it closes the database in finally, so the next call reopens it through
     * getReadableDatabase or getWritableDatabase.
     */
    protected boolean checkWidgetExist(int widgetId) {
        boolean rs = false;
        SQLiteDatabase mDB = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = mDB.query(TABLE_WIDGET, new String[]{KEY_ID}, KEY_ID + "=?", new String[]{String.valueOf(widgetId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                rs = true;
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "checkWidgetExist: " + e.getMessage());
            // The finally block still runs after this return, closing the cursor and the database.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mDB.isOpen()) {
                mDB.close();
            }
        }
        return rs;
    }

    /**
     * Writes the widget list as Gson JSON passed through Protector.encrypt, the form getWidgetList
     * and getWidgetById decode. With CONFLICT_IGNORE a row that breaks a table constraint, such as
     * an existing id, is skipped and -1 is returned, the same value as on an exception; a null
     * myWidget also ends in -1.
     */
    protected long insertWidget(MyWidget myWidget) {
        long returned = -1;
        try {
            LogDebug.d(TAG, "insertWidget: " + myWidget.getName());
            ContentValues cv = new ContentValues();
            cv.put(KEY_ID, myWidget.id);
            cv.put(KEY_NAME, myWidget.name);
            cv.put(KEY_CATEGORY, myWidget.category);
            Gson gson = new Gson();
            String json = gson.toJson(myWidget.widgets);
            json = Protector.encrypt(json);
            cv.put(KEY_WIDGETS, json);
            cv.put(KEY_CREATED, myWidget.created);
            cv.put(KEY_LOCK, myWidget.lock);
            SQLiteDatabase mDB = this.getWritableDatabase();
            returned = mDB.insertWithOnConflict(TABLE_WIDGET, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            return -1;
        }
        return returned;
    }

    /**
     * Rewrites every column of the row whose id equals myWidget.id, encoding the widget list as
     * insertWidget does. Returns the number of rows changed, 0 when no row has that id, and -1 on
     * an exception.
     */
    protected long updateWidget(MyWidget myWidget) {
        long returned = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_ID, myWidget.id);
            cv.put(KEY_NAME, myWidget.name);
            cv.put(KEY_CATEGORY, myWidget.category);
            Gson gson = new Gson();
            String json = gson.toJson(myWidget.widgets);
            json = Protector.encrypt(json);
            cv.put(KEY_WIDGETS, json);
            cv.put(KEY_CREATED, myWidget.created);
            cv.put(KEY_LOCK, myWidget.lock);
            SQLiteDatabase mDB = this.getWritableDatabase();
            returned = mDB.update(TABLE_WIDGET, cv, "id=?", new String[]{String.valueOf(myWidget.id)});
        } catch (Exception e) {
            return -1;
        }
        return returned;
    }

    /**
     * Matches on id only; returns the rows deleted, 0 when none matched and -1 on an exception.
     */
    protected long deleteWidget(MyWidget mWidget) {
        long returned = -1;
        try {
            SQLiteDatabase mDB = this.getWritableDatabase();
            returned = mDB.delete(TABLE_WIDGET, KEY_ID + " = ?", new String[]{String.valueOf(mWidget.id)});
        } catch (Exception e) {
            return -1;
        }
        return returned;
    }

    /**
     * Counts by loading every widget row into a cursor and taking its size; returns 0 when the
     * query throws.
     */
    protected synchronized int countWidgets() {
        SQLiteDatabase mDB = this.getReadableDatabase();
        try {
            Cursor cursor = mDB.query(TABLE_WIDGET, null, null, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "countWidgets " + e.getMessage());
        }
        return 0;
    }

    /**
     * Reads the largest id through ORDER BY id DESC LIMIT 1; for ids 3, 7 and 5 it returns 7. max
     * starts at 1, so an empty table or a failed query also gives 1.
     */
    protected int getMaxID() {
        int max = 1;
        SQLiteDatabase mDB = this.getReadableDatabase();
        try {
            Cursor cursor = mDB.query(TABLE_WIDGET, new String[]{KEY_ID}, null, null, null, null, KEY_ID + " DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "getMaxID " + e.getMessage());
        }
        return max;
    }

    /**
     * Puts thumb and opath in as passed with no Protector call, while the photo readers run both
     * through Protector.decrypt, so callers pass them in the stored form. CONFLICT_IGNORE skips a
     * row that breaks a table constraint and returns -1 instead of failing.
     */
    protected long insertEncryptedPhoto(Photo photo) {
        long returned = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_CREATED, photo.getCreated());
            cv.put(KEY_THUMBNAIL, photo.getThumbnail());
            cv.put(KEY_PATH, photo.getPath());
            cv.put(KEY_DURATION, photo.getDuration());
            cv.put(KEY_TAGS, photo.getTags());
            cv.put(KEY_LOCK, photo.getLock());
            LogDebug.i(TAG, "insertPhoto " + photo.getThumbnail());
            SQLiteDatabase mDB = this.getWritableDatabase();
            returned = mDB.insertWithOnConflict(TABLE_WALLPAPER, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            return -1;
        }
        return returned;
    }

    /**
     * Takes the decoded thumbnail and path, as getPhotoList and getPhotoByThumb return them, and
     * runs both through Protector.encrypt before writing. The row is matched on the encoded
     * thumbnail, so changing the thumbnail through this method matches no row and returns 0; -1
     * means an exception.
     */
    protected long updatePhoto(Photo photo) {
        long returned = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_CREATED, photo.getCreated());
            cv.put(KEY_THUMBNAIL, Protector.encrypt(photo.getThumbnail()));
            cv.put(KEY_PATH, Protector.encrypt(photo.getPath()));
            cv.put(KEY_DURATION, photo.getDuration());
            cv.put(KEY_TAGS, photo.getTags());
            cv.put(KEY_LOCK, photo.getLock());
            LogDebug.i(TAG, "updatePhoto " + photo.getThumbnail());
            SQLiteDatabase mDB = this.getWritableDatabase();
            returned = mDB.update(TABLE_WALLPAPER, cv, "thumb = ?", new String[]{Protector.encrypt(photo.getThumbnail())});
        } catch (Exception e) {
            return -1;
        }
        return returned;
    }

    /**
     * The order comes from the sort_type preference. Any value other than 0 to 3 leaves the cursor
     * null, which gives an empty list. Every row is returned with its stored lock, or with lock 0
     * when isPermium is true.
     */
    protected synchronized ArrayList<Photo> getPhotoList() {
        LogDebug.d(TAG, "getPhotoList_call");
        ArrayList<Photo> mList = new ArrayList<Photo>();
        SQLiteDatabase mDB = this.getReadableDatabase();
        // Falls back to PREF_VAL_NEWEST when the preference was never set.
        int sort = SharedPreferenceUtil.getInstance().getInt(Constants.PREF_SORT_TYPE, Constants.PREF_VAL_NEWEST);
        Cursor mCursor = null;
        // 0: newest first, 1: oldest first, 2: shuffled, 3: locked only
        switch (sort) {
            case Constants.PREF_VAL_NEWEST:
                mCursor = mDB.query(TABLE_WALLPAPER, null, null, null, null, null, KEY_CREATED + " DESC", null);
                break;
            case Constants.PREF_VAL_OLDEST:
                mCursor = mDB.query(TABLE_WALLPAPER, null, null, null, null, null, KEY_CREATED + " ASC", null);
                break;
            case Constants.PREF_VAL_RANDOM:
                // Uses the same query as newest; the order is replaced by the shuffle after the
                // rows are read.
                mCursor = mDB.query(TABLE_WALLPAPER, null, null, null, null, null, KEY_CREATED + " DESC", null);
                break;
            case Constants.PREF_VAL_LOCK:
                // The filter uses the stored lock column, so a premium user still gets only those
                // rows, each reported with lock 0.
                mCursor = mDB.query(TABLE_WALLPAPER, null, KEY_LOCK + "=?", new String[]{"1"}, null, null, KEY_CREATED + " DESC", null);
                break;
        }
        try {
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    do {
                        String created = mCursor.getString(mCursor.getColumnIndex(KEY_CREATED));
                        String thumbnail = mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAIL));
                        String path = mCursor.getString(mCursor.getColumnIndex(KEY_PATH));
                        String duration = mCursor.getString(mCursor.getColumnIndex(KEY_DURATION));
                        String tags = mCursor.getString(mCursor.getColumnIndex(KEY_TAGS));
                        int lock = mCursor.getInt(mCursor.getColumnIndex(KEY_LOCK));

                        if (SharedPreferenceUtil.getInstance().isPermium()) {
                            lock = 0;
                        }

                        LogDebug.d(TAG, "getPhotoList: " + tags + " " + thumbnail + " " + Protector.decrypt(thumbnail));
                        // Thumbnail and path come back decoded; created, duration and tags come
                        // back exactly as stored.
                        mList.add(new Photo().setCreated(created)
                                .setThumbnail(Protector.decrypt(thumbnail))
                                .setPath(Protector.decrypt(path))
                                .setDuration(duration)
                                .setTags(tags).setLock(lock));
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "getPhotoList_error " + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        // Shuffles the list read above. For example, with 10 rows, sort 2 returns those 10 in
        // random order.
        if (sort == Constants.PREF_VAL_RANDOM) {
            Collections.shuffle(mList);
        }
        return mList;
    }

    /**
     * Searches on Protector.encrypt(thumb), so thumb must be the decoded form that getPhotoList
     * returns. Returns the first match with decoded thumbnail and path, lock 0 for premium users,
     * or null when nothing matches or reading fails.
     */
    protected Photo getPhotoByThumb(String thumb) {
        Photo photo = null;
        try {
            SQLiteDatabase mDB = this.getReadableDatabase();
            Cursor mCursor = mDB.query(TABLE_WALLPAPER, null, KEY_THUMBNAIL + "=?", new String[]{Protector.encrypt(thumb)}, null, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    String created = mCursor.getString(mCursor.getColumnIndex(KEY_CREATED));
                    String thumbnail = mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAIL));
                    String path = mCursor.getString(mCursor.getColumnIndex(KEY_PATH));
                    String duration = mCursor.getString(mCursor.getColumnIndex(KEY_DURATION));
                    String tags = mCursor.getString(mCursor.getColumnIndex(KEY_TAGS));
                    int lock = mCursor.getInt(mCursor.getColumnIndex(KEY_LOCK));
                    if (SharedPreferenceUtil.getInstance().isPermium()) {
                        lock = 0;
                    }
                    LogDebug.d(TAG, "getPhotoByThumb: " + thumbnail);
                    photo = new Photo().setCreated(created)
                            .setThumbnail(Protector.decrypt(thumbnail))
                            .setPath(Protector.decrypt(path))
                            .setDuration(duration)
                            .setTags(tags).setLock(lock);
                }
                mCursor.close();
            }
            mCursor.close();
        } catch (Exception e) {
            LogDebug.e(TAG, "getPhotoByThumb " + e.getMessage());
        }
        return photo;
    }

    /**
     * Counts every wallpaper row by cursor size, without the sort-type or lock filtering that
     * getPhotoList applies; returns 0 when the query throws.
     */
    protected long countPhotos() {
        SQLiteDatabase mDB = this.getReadableDatabase();
        try {
            Cursor mCursor = mDB.query(TABLE_WALLPAPER, null, null, null, null, null, null, null);
            if (mCursor != null) {
                long count = mCursor.getCount();
                mCursor.close();
                return count;
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "countPhotos " + e.getMessage());
        }
        return 0;
    }
}
