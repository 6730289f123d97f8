/*
 * Carries one photo together with its owner's profile data for the work wall and detail screens.
 * It can be built from raw fields or from an ImgInfo plus owner data, and it is passed between
 * screens as a Parcelable. URL getters return sized image links, and toUserInfo turns the owner
 * fields into a UserInfo with no token. Two instances count as equal when their pid matches.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cam001.selfie.AppSettings;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.net.URLDecoder;

/**
 * 照片数据有关
 */
public class DetailWorkInfo implements Parcelable {

    /**
     * id, likeNum, imgUrl and pid are copied from image when built from an ImgInfo, and are filled
     * directly by the other constructor.
     */
    int id;
    int likeNum;
    String imgUrl;
    int pid;

    // 用户信息
    String uid;
    String userName;
    int gender;
    String headImg;
    /**
     * Stays null when the eight-argument constructor is used.
     */
    ImgInfo image;


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy shares the same image object rather than a copy of it.
        DetailWorkInfo copy = new DetailWorkInfo(id, likeNum, imgUrl, pid, uid, userName, gender, headImg);
        copy.image = image;
        return copy;
    }

    public DetailWorkInfo(int id, int likeNum, String imgUrl, int pid, String uid, String userName, int gender, String headImg) {
        this.id = id;
        this.likeNum = likeNum;
        this.imgUrl = imgUrl;
        this.pid = pid;
        this.uid = uid;
        this.userName = userName;
        this.gender = gender;
        this.headImg = headImg;
    }

    /**
     * image must not be null, since its id, likeNum, url and pid are read at once; later changes
     * to image do not update these copied fields.
     */
    public DetailWorkInfo(ImgInfo image , String uid, String userName, int gender, String headImg) {
        this.image = image;
        this.id = image.id;
        this.likeNum = image.likeNum;
        this.imgUrl = image.url;
        this.pid = image.getPid();
        this.uid = uid;
        this.userName = userName;
        this.gender = gender;
        this.headImg = headImg;

    }

    public ImgInfo getImage() {
        return image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getImgUrl() {
        // A null or empty value is returned unchanged; otherwise the stored URL is decoded first
        // and then turned into a link sized by AppSettings imageSize.
        return TextUtils.isEmpty(this.imgUrl) ? this.imgUrl : BitmapServerUtil.getResizedUrl(URLDecoder.decode(this.imgUrl), AppSettings.getInstance().imageSize);
    }

    public String getHeadImg(){
        return TextUtils.isEmpty(this.headImg) ? this.headImg : BitmapServerUtil.getResizedUrl(URLDecoder.decode(this.headImg), AppSettings.getInstance().imageSize);
    }

    public String getUid() {
        return this.uid;
    }

    public int getPid() {
        return this.pid;
    }

    // 返回个人信息
    public UserInfo toUserInfo() {
        // Builds a profile from the photo owner's fields; token stays null because a stored photo
        // carries no session.
        UserInfo userInfo = new UserInfo();
        userInfo.userName = this.userName;
        userInfo.gender = this.gender;
        userInfo.addHeadImage(this.headImg);
        userInfo.uid = this.uid;
        userInfo.token = null;

        return userInfo;
    }

    @Override
    public String toString() {
        // Leaves out id and image.
        return "likeNum=" + likeNum +
                ", imgUrl=" + imgUrl +
                ", pid=" + pid +
                ", uid=" + uid +
                "，userName=" + userName +
                "，gender=" + gender +
                "，headImg=" + headImg;
    }

    // 判断是不是统一资源
    @Override
    public boolean equals(Object obj) {
        // Equality is decided by pid alone, so the same photo loaded twice with different like
        // counts counts as equal.
        return ((DetailWorkInfo) obj).pid == this.pid;
    }

    // 返回个人信息
    public String getUserName() {
        return this.userName;
    }

    // 返回个人信息
    public int getGender() {
        return this.gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: likeNum, imgUrl, pid, uid, userName,
        // gender, headImg, id, image.
        dest.writeInt(this.likeNum);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.pid);
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        dest.writeInt(this.gender);
        dest.writeString(this.headImg);
        dest.writeInt(this.id);
        dest.writeParcelable(this.image , flags);
    }

    protected DetailWorkInfo(Parcel in) {
        this.likeNum = in.readInt();
        this.imgUrl = in.readString();
        this.pid = in.readInt();
        this.uid = in.readString();
        this.userName = in.readString();
        this.gender = in.readInt();
        this.headImg = in.readString();
        this.id = in.readInt();
        this.image = in.readParcelable(ImgInfo.class.getClassLoader());
    }

    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel source) {
            return new DetailWorkInfo(source);
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };
}
