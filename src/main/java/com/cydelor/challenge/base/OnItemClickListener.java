/*
 * Row-click callback that gives the adapter position and the row's view type.
 */
package com.cydelor.challenge.base;

public interface OnItemClickListener {
    void onItemClick(int position, int viewType);
}
