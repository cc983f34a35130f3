/*
 * Checked exception with an optional message and cause; each constructor passes its arguments
 * unchanged to the matching Exception constructor, so callers must catch or declare it.
 */
package com.vallaza.metastudio.script.secure;

public class InvalidDBTypeException extends Exception{
    
    private static final long serialVersionUID = 1L;

    public InvalidDBTypeException() {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public InvalidDBTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public InvalidDBTypeException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public InvalidDBTypeException(Throwable cause) {
        super(cause);
    }

}
