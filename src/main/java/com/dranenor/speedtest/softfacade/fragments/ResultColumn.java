/*
 * Lists five result-column keys: Type, Time, Download, Upload and Ping.
 */
package com.dranenor.speedtest.softfacade.fragments;

public enum ResultColumn {
    Type,
    Time,
    Download,
    Upload,
    Ping
}
