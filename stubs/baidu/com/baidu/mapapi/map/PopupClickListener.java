/*
 * Stand-in for the Baidu map SDK's popup click callback.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
    void onClickedPopup(int index);
}
