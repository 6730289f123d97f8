/*
 * Implemented by adapter items to report which view type they need.
 */
package com.cydelor.common.adapter;

public interface ViewTypeItem {

    int getViewType();
}
