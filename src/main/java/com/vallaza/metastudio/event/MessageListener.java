package com.vallaza.metastudio.event;

/**
 * This interface defines how messages should be displayed
 */
public interface MessageListener {

    /**
     * Show a message to the user
     */
    void showMessage(final MessageEvent e);

}
