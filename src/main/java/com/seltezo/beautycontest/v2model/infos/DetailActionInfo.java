/*
 * Describes one item in a grid list, with type serving as both the view type and the source of the
 * span size. It can be sent through a Parcel, including its nested ImgInfo.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydelor.common.adapter.SpanSizeItem;
import com.cydelor.common.adapter.ViewTypeItem;

public class DetailActionInfo implements Parcelable , SpanSizeItem , ViewTypeItem {

    /**
     * Drives the layout: getViewType returns it unchanged and getSpanSize derives the span from
     * it.
     */
    public int type = 0;
    public int order = 0;
    /**
     * Defaults to -1, marking an item without a server id.
     */
    public int id = -1;
    public String title = "";
    public ImgInfo image;

    public DetailActionInfo(int type, int id,String title,ImgInfo img,int order){
        this.type = type;
        this.id = id;
        this.title = title;
        this.image = img;
        this.order = order;
    }

    @Override
    public int getSpanSize() {
        // Type 0 takes two spans, for example a header across a two-column grid; type 3 and every
        // other type take one.
        int spanSize = 1;
        switch (type) {
            case 0:
                spanSize = 2;
                break;
            case 3:
                spanSize = 1;
                break;
            default:
                spanSize = 1;
        }
        return spanSize;
    }

    @Override
    public int getViewType() {
        return type;
    }

    public String getTitle(){
        return this.title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order type, id, title, image, order must match the read order in the Parcel
        // constructor, or fields would be read into the wrong places.
        dest.writeInt(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeParcelable(this.image, flags);
        dest.writeInt(this.order);
    }

    protected DetailActionInfo(Parcel in) {
        this.type = in.readInt();
        this.id = in.readInt();
        this.title = in.readString();
        // Uses ImgInfo's class loader so the nested parcelable can be recreated.
        this.image = in.readParcelable(ImgInfo.class.getClassLoader());
        this.order = in.readInt();
    }

    public static final Parcelable.Creator<DetailActionInfo> CREATOR = new Parcelable.Creator<DetailActionInfo>() {
        @Override
        public DetailActionInfo createFromParcel(Parcel source) {
            return new DetailActionInfo(source);
        }

        @Override
        public DetailActionInfo[] newArray(int size) {
            return new DetailActionInfo[size];
        }
    };



}
