/*
 * Holds the data of one photo within a user's works, as sent by the server or carried in a Parcel.
 * Equality and hash code use the sized URL, so two objects pointing at the same image match in
 * sets and lists.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cam001.selfie.AppSettings;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * 活动站的二级图片结构
 */
public class ImgInfo implements Parcelable {

    int pid;
    int id;
    String name;
    int likeNum;
    String url;
    int status;

    /**
     * The only constructor reads from a Parcel; server data reaches the fields through Gson.
     */
    protected ImgInfo(Parcel in) {
        this.pid = in.readInt();
        this.id = in.readInt();
        this.name = in.readString();
        this.likeNum = in.readInt();
        this.url = in.readString();
        this.status = in.readInt();
    }

    public int getPid() {
        return this.pid;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getLikeNum() {
        return this.likeNum;
    }

    public String getUrl() {
        // Builds the sized link again on every call from the raw url and the current AppSettings
        // imageSize.
        return BitmapServerUtil.getResizedUrl(this.url, AppSettings.getInstance().imageSize);
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public int hashCode() {
        // Hashes the sized URL when it is not empty and falls back to identity otherwise.
        return !TextUtils.isEmpty(this.getUrl()) ? this.getUrl().hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        // Only another ImgInfo whose sized URL is equal counts as equal; a non-ImgInfo or a null
        // URL falls back to identity.
        if (obj != null && obj instanceof ImgInfo && this.getUrl() != null) {
            return this.getUrl().equals(((ImgInfo) obj).getUrl());
        }

        return super.equals(obj);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order pid, id, name, likeNum, url, status must match the Parcel constructor.
        dest.writeInt(this.pid);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.likeNum);
        dest.writeString(this.url);
        dest.writeInt(this.status);
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel source) {
            return new ImgInfo(source);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };
}
