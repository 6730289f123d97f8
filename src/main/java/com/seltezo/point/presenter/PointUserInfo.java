/*
 * Locally stored point balance plus the ids of ad orders whose report has not yet succeeded.
 */
package com.seltezo.point.presenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointUserInfo implements Serializable {
    public int integralNum;
    /**
     * Starts empty, so callers can read size() and add ids without a null check.
     */
    public List<String> orderIds = new ArrayList<>();
}
