/*
 * Face engine stand-in: a face as the native engine describes it (its box and the marked points,
 * x and y pairs, in the photo's pixels).
 */
package com.cydelor.beautyedit.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceInfo implements Parcelable {

    public Rect face;
    public int[] marks;

    public FaceInfo(Rect face, int[] marks) {
        this.face = face;
        this.marks = marks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(face, flags);
        dest.writeIntArray(marks);
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in.readParcelable(Rect.class.getClassLoader()), in.createIntArray());
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
