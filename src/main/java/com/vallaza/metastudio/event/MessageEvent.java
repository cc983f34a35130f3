package com.vallaza.metastudio.event;

/**
 * This class is an event to handle showing a message
 */
public class MessageEvent {

    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;

    private String message;
    /**
     * Expected to be ERROR, WARN or INFO, but any int is stored unchecked.
     */
    private int type;

    /**
     * Create a MessageEvent with the given message of the given type
     */
    public MessageEvent(String message, int type) {
        this.message = message;
        this.type = type;
    }

    /**
     * Create a MessageEvent with the given message
     */
    public MessageEvent(String message) {
        // A message without a type defaults to INFO.
        this(message, INFO);
    }

    /**
     * Get the message
     */
    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public static String getVersion() throws Exception {
        return "1";
    }
}
