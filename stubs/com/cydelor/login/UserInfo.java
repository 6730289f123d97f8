/*
 * Sign-in stand-in: the signed-in account, as the sign-in service would hand it over.
 */
package com.cydelor.login;

import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Cloneable {
    public String uid;
    public String token;
    public String userName;
    public int gender;
    public long birthTime = Long.MIN_VALUE;
    public String description;
    public int fromType;
    public List<String> works;
    public List<String> educations;
    public List<String> likes;
    public List<String> headImages = new ArrayList<>();

    public void addHeadImage(String url) {
        headImages.add(url);
    }

    /**
     * The index-th head image, or null.
     */
    public String getHeadImageUrl(int index) {
        return headImages != null && index < headImages.size() ? headImages.get(index) : null;
    }

    @Override
    public UserInfo clone() {
        try {
            UserInfo copy = (UserInfo) super.clone();
            copy.headImages = headImages == null ? null : new ArrayList<>(headImages);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
