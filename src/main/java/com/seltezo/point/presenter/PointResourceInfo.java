/*
 * One exchange item with its id, day count and point price, always taking one grid span.
 */
package com.seltezo.point.presenter;

import com.cydelor.common.adapter.SpanSizeItem;

import java.io.Serializable;

public class PointResourceInfo implements SpanSizeItem, Serializable {

    public int dayNum;
    public int id;
    public int priceNum;

    @Override
    public int getSpanSize() {
        return 1;
    }
}
