/*
 * Parcelable wrapper around one file path, written and read as a single string so that it can
 * travel in Intents.
 */
package com.cam001.gallery.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A photo in the gallery: _data is its file path. */
public class PhotoInfo implements Parcelable {
    public String _data;

    public PhotoInfo(String path) {
        _data = path;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_data);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            // Reads back the one string that writeToParcel writes, so the two must keep the same
            // order if fields are added.
            return new PhotoInfo(source.readString());
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
