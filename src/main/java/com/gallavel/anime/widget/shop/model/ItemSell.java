/*
 * Plain data holder for one shop item: five strings plus a list of photo strings. It has chained
 * setters and Parcelable support, so instances can be passed through Intents or Bundles. The
 * Parcel constructor and writeToParcel must keep the same field order, or values arrive in the
 * wrong fields.
 */
package com.gallavel.anime.widget.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemSell implements Parcelable {

    private String name;
    private String origin;
    private String link;
    private String cost;
    private String sale;
    private ArrayList<String> photos;

    /**
     * Leaves every field null, to be filled in with the chained setters.
     */
    public ItemSell() {

    }

    public ItemSell(String name, String origin, String link, String cost, String sale, ArrayList<String> photos) {
        this.name = name;
        this.origin = origin;
        this.link = link;
        this.cost = cost;
        this.sale = sale;
        this.photos = photos;
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, origin, link, cost, sale, then
     * photos. A null photos list written with writeStringList comes back as null.
     */
    protected ItemSell(Parcel in) {
        name = in.readString();
        origin = in.readString();
        link = in.readString();
        cost = in.readString();
        sale = in.readString();
        photos = in.createStringArrayList();
    }

    /**
     * Lets the platform rebuild single ItemSell objects and arrays of them from a Parcel.
     */
    public static final Creator<ItemSell> CREATOR = new Creator<ItemSell>() {
        @Override
        public ItemSell createFromParcel(Parcel in) {
            return new ItemSell(in);
        }

        @Override
        public ItemSell[] newArray(int size) {
            return new ItemSell[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(origin);
        parcel.writeString(link);
        parcel.writeString(cost);
        parcel.writeString(sale);
        parcel.writeStringList(photos);
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns this, so calls chain, for example new ItemSell().setName(n).setCost(c).
     */
    public ItemSell setName(String name) {
        this.name = name;
        return this;
    }

    public String getOrigin() {
        return origin;
    }

    public ItemSell setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public String getLink() {
        return link;
    }

    public ItemSell setLink(String link) {
        this.link = link;
        return this;
    }

    public String getCost() {
        return cost;
    }

    public ItemSell setCost(String cost) {
        this.cost = cost;
        return this;
    }

    public String getSale() {
        return sale;
    }

    public ItemSell setSale(String sale) {
        this.sale = sale;
        return this;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this item.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    public ItemSell setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        return this;
    }
}
