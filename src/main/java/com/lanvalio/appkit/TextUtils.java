package com.lanvalio.appkit;

import android.util.Patterns;

/**
 * Utility class for text manipulation.
 *
 */
public class TextUtils {

    /**
     * Whether the string supplied is a valid email or not.
     *
     * @param email the email to check
     *
     * @return true, if is email valid
     */
    public static boolean isEmailValid(final String email) {
        // Null and empty input return false before the pattern is applied.
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
