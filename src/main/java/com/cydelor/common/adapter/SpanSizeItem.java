package com.cydelor.common.adapter;

public interface SpanSizeItem {

    int getSpanSize();
}
