/*
 * Holds one user's profile and their list of photos, as returned by the personal and other users'
 * photo endpoints. getDetailWorks joins each photo with the owner data so detail screens get one
 * self-contained item per photo.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人作品数据结构
 */
public class PersonalWorkInfo implements Parcelable {
    String uid;
    String userName;
    int gender;
    String headImg;
    /**
     * Set separately from images, so it can differ from the list size, for example a server total
     * across pages.
     */
    int total;
    /**
     * Must not be null when getDetailWorks runs, since it is iterated directly.
     */
    List<ImgInfo> images;


    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setImages(List<ImgInfo> images) {
        this.images = images;
    }

    public ArrayList<DetailWorkInfo> getDetailWorks() {
        ArrayList<DetailWorkInfo> details = new ArrayList<DetailWorkInfo>();
        // Every item receives the same uid, userName, gender and headImg, for example three images
        // give three entries that share one owner.
        for (ImgInfo imgInfo : images) {
            details.add(new DetailWorkInfo(imgInfo,uid,userName,gender,headImg));
        }
        return details;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<ImgInfo> getImages() {
        return images;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        dest.writeInt(this.gender);
        dest.writeString(this.headImg);
        dest.writeInt(this.total);
        // writeTypedList and createTypedArrayList with ImgInfo.CREATOR form a matching pair; both
        // must stay in the same position.
        dest.writeTypedList(this.images);
    }

    protected PersonalWorkInfo(Parcel in) {
        this.uid = in.readString();
        this.userName = in.readString();
        this.gender = in.readInt();
        this.headImg = in.readString();
        this.total = in.readInt();
        this.images = in.createTypedArrayList(ImgInfo.CREATOR);
    }

    public static final Creator<PersonalWorkInfo> CREATOR = new Creator<PersonalWorkInfo>() {
        @Override
        public PersonalWorkInfo createFromParcel(Parcel source) {
            return new PersonalWorkInfo(source);
        }

        @Override
        public PersonalWorkInfo[] newArray(int size) {
            return new PersonalWorkInfo[size];
        }
    };
}
