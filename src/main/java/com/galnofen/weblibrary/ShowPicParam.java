/*
 * Carries a list of strings plus an int index between components as a Parcelable. writeToParcel
 * writes the list then the index, and the Parcel constructor reads them back in the same order, so
 * the two must change together.
 */
package com.galnofen.weblibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShowPicParam implements Parcelable {

    /**
     * Required by the Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ShowPicParam> CREATOR = new Creator<ShowPicParam>() {
        @Override
        public ShowPicParam createFromParcel(Parcel in) {
            return new ShowPicParam(in);
        }

        @Override
        public ShowPicParam[] newArray(int size) {
            return new ShowPicParam[size];
        }
    };
    private ArrayList<String> PicList;
    private int Index;

    public ArrayList<String> getPicList() {
        return PicList;
    }

    public void setPicList(ArrayList<String> picList) {
        PicList = picList;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeStringList(PicList);
        dest.writeInt(Index);
    }

    public ShowPicParam() {
    }

    protected ShowPicParam(Parcel in) {
        // createStringArrayList yields null when a null list was written, so getPicList can return
        // null after unparcelling.
        PicList = in.createStringArrayList();
        Index = in.readInt();
    }

}
