package com.vallaza.metastudio.event;

/**
 * This interface defines how status messages should be displayed
 */
public interface StatusListener {

    /**
     * Show a status message to the user
     */
    void showStatus(final StatusEvent e);

}
