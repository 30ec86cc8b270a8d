/*
 * The outcome of the last operation: ok, or an error code with its exception or label.
 */
package com.selroto.utilx.http;

import com.selroto.utilx.Debug;

/**
 * Holds one outcome at a time: each setter rewrites all four fields, so no code, label or
 * exception from an earlier call survives into the next outcome.
 */
public class ErrorManager {

    /**
     * Starts true with every other field null, so a fresh instance reports success before any call
     * is recorded.
     */
    private boolean operationOk = true;
    private String errorCode;
    private String errorLabel;
    private Exception exception;

    public void setOperationOk() {
        operationOk = true;
        errorCode = null;
        errorLabel = null;
        exception = null;
    }

    public void setErrorCode(String errorCode, Exception exception) {
        operationOk = false;
        this.errorCode = errorCode;
        this.exception = exception;
        // The label is the exception's toString, its class name and message; a null exception
        // leaves both label and exception null.
        this.errorLabel = exception == null ? null : exception.toString();
    }

    public void setErrorCode(String errorCode, String errorLabel) {
        operationOk = false;
        this.errorCode = errorCode;
        this.errorLabel = errorLabel;
        // Clearing the exception here makes getException, getExceptionMessage and getStackTrace
        // return null for a label-only error.
        this.exception = null;
    }

    public boolean isOperationOk() {
        return operationOk;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorLabel() {
        return errorLabel;
    }

    public Exception getException() {
        return exception;
    }

    public String getExceptionMessage() {
        return exception == null ? null : exception.getMessage();
    }

    public String getStackTrace() {
        return exception == null ? null : Debug.GetStackTrace(exception);
    }
}
