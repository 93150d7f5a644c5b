/*
 * Immutable pair of a numeric response code and a message; only code 0 counts as success, and
 * every other code, negative ones included, counts as failure.
 */
package com.pribevan.mars.GoogleIAB.util;

public class IabResult {

    private final int _response;
    private final String _message;

    public IabResult(int response, String message) {
        _response = response;
        _message = message;
    }

    public int getResponse() {
        return _response;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isSuccess() {
        return _response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + _message + " (response: " + _response + ")";
    }
}
