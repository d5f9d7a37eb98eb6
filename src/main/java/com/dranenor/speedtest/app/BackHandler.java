/*
 * A screen answers true from handleBack when it consumed the back key.
 */
package com.dranenor.speedtest.app;

/**
 * The back key's handler of the shown screen, handed to MainActivity by ActivityScreenBinder:
 * handleBack answers whether the screen took the key.
 */
public interface BackHandler {
    boolean handleBack();
}
