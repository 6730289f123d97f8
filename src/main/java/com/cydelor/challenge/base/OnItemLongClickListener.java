/*
 * Long-click callback for list rows that carries the position and the touch's screen coordinates.
 */
package com.cydelor.challenge.base;

public interface OnItemLongClickListener {
    /**
     * x and y are the raw screen position of the touch that started the long click.
     */
    void onItemLongClick(int position, float x, float y);
}
