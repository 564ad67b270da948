/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.evdelix.union.dl_common.exception;

public class EvdelixRuntimeException extends RuntimeException {

    public EvdelixRuntimeException(String message) {
        super(message);
    }
}
