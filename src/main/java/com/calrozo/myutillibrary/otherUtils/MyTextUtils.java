/*
 * Forwards exception-message formatting to TextUtils.getErrorMessageFromException.
 */
package com.calrozo.myutillibrary.otherUtils;

public class MyTextUtils {

    public static String getErrorMessageFromException(Exception e) {
        return TextUtils.getErrorMessageFromException(e);
    }
}
