/*
 * Holds two private request codes and a CommonPopupWindow field; only this package can construct
 * it.
 */
package com.example.orangebird.utils;

public class AlbumAndPhotoUtils {
    private static final int TAKE_PHOTO = 100;
    private static final int CHOOSE_PHOTO = 200;
    private CommonPopupWindow popupWindow;

    AlbumAndPhotoUtils() {

    }

    public void show() {

    }
}
