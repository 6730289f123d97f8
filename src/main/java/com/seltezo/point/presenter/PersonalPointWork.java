/*
 * Carries a point balance and an hour count whose positive value turns ad removal on in
 * MakePointActivity.
 */
package com.seltezo.point.presenter;

import java.io.Serializable;

public class PersonalPointWork implements Serializable {
    public int integralNum;
    public int adRemainHour;
}
