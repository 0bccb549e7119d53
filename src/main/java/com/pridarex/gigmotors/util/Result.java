package com.pridarex.gigmotors.util;

/**
 * Holds the message and status of a server reply.
 */
public class Result {


    String message;
    String status;

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}
