/*
 * Checked exception reporting failed requests and unparseable responses, with optional cause.
 */
package io.norterio.app.net;

public class RestManagerException extends Exception {
    
    public RestManagerException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public RestManagerException(String message) {
        super(message);
    }
}
