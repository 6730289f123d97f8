/*
 * Gson fills these public fields from the friend-list response body.
 */
package com.cydelor.challenge.server.model;

import java.util.List;

/**
 * One page of the friend list; flag 1 means another page follows from timeStamp.
 */
public class FriendListResult {
    public int flag;
    public long timeStamp;
    public List<MatchUser> friendList;
}
