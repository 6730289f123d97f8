/*
 * Implemented by adapter items so each can report its own width in columns.
 */
package com.cydelor.common.adapter;

/**
 * A grid item that says how many columns it takes.
 */
public interface SpanSizeItem {
    int getSpanSize();
}
