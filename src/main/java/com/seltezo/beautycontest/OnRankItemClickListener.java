/*
 * Reports a tap on a listed work's picture or on its author.
 */
package com.seltezo.beautycontest;

public interface OnRankItemClickListener {

    /**
     * type 0: the picture, type 2: the author.
     */
    void onItemClick(int type, int position);
}
