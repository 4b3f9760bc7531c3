// Stand-in for FacebookException of the Facebook SDK (see com.facebook.FacebookSdk).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
