// Stand-in for the Facebook SDK 3.x's error of a failed request.
package com.facebook;

public class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
