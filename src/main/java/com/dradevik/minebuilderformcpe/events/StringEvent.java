/*
 * Bus event carrying one text message, such as the detail screen's "ShowAd" request.
 */
package com.dradevik.minebuilderformcpe.events;

public class StringEvent {
    private String message = "";

    public StringEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
