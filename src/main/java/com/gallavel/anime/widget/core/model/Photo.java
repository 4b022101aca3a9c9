/*
 * Parcelable record that describes an image by path, thumbnail, tags, created, duration and lock,
 * so it can travel between Android components inside a Parcel. writeToParcel writes the five
 * strings and then the int in a fixed order, and the Parcel constructor reads them back in that
 * same order. CREATOR is the static field Android uses to rebuild instances and arrays from a
 * Parcel. Setters return this for chaining.
 */
package com.gallavel.anime.widget.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

    private String path;
    private String thumbnail;
    private String tags;
    private String created;
    private String duration;
    private int lock;

    public Photo() {
    }

    /**
     * The arguments put created before duration, and each is assigned to its field by name, so
     * this order has no effect on the parcel layout.
     */
    public Photo(String path, String thumbnail, String tags, String created, String duration, int lock) {
        this.path = path;
        this.thumbnail = thumbnail;
        this.tags = tags;
        this.duration = duration;
        this.created = created;
        this.lock = lock;
    }

    /**
     * Reads must follow exactly the order writeToParcel writes. A new field has to be added at the
     * same position in both methods, or every later value is read into the wrong field.
     */
    protected Photo(Parcel in) {
        path = in.readString();
        thumbnail = in.readString();
        tags = in.readString();
        created = in.readString();
        duration = in.readString();
        lock = in.readInt();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public Photo setPath(String path) {
        this.path = path;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Photo setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getTags() {
        return tags;
    }

    public Photo setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public String getCreated() {
        return created;
    }

    public Photo setCreated(String created) {
        this.created = created;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public Photo setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public int getLock() {
        return lock;
    }

    public Photo setLock(int lock) {
        this.lock = lock;
        return this;
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbnail);
        dest.writeString(tags);
        dest.writeString(created);
        dest.writeString(duration);
        dest.writeInt(lock);
    }

}
