package com.valtavik.api;

/**
 * Receives the data of a one-way event sent from another process.
 */
public interface DataReceiver {
    void receive(String data);
}
