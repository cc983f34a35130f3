package com.vallaza.metastudio.event;

/**
 * This class is an event to handle showing messaging information
 */
public class StatusEvent {

    public static final int TYPE_HOME_CONN = 1;
    /**
     * A type of 0, used by the message-only constructor, matches neither constant.
     */
    public static final int TYPE_ID_CONN = 2;

    private String message;
    private String dbName;
    private int type;

    /**
     * Create a StatusEvent with the given message, database name and type
     */
    public StatusEvent(String message, String dbName, int type) {
        this.message = message;
        this.dbName = dbName;
        this.type = type;
    }

    /**
     * Create a StatusEvent with the given message
     */
    public StatusEvent(String message) {
        // A plain status message has no database name (null) and type 0, so listeners must handle
        // both.
        this(message, null, 0);
    }

    /**
     * Get the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the database name if any
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * Get the type of status
     */
    public int getType() {
        return type;
    }

    public static String getVersion() throws Exception {
        return "2";
    }
}
