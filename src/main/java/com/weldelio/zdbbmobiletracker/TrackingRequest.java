/*
 * Holds one request's URL, action and, once sent, response text.
 */
package com.weldelio.zdbbmobiletracker;

class TrackingRequest {
    public String url;
    public String action;
    public String response;
}
