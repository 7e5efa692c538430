/*
 * Returns true when a string holds only ASCII letters and digits, including when it is empty.
 */
package app.keyboard;

import java.util.regex.Pattern;

public class TextUtils2 {
    private static Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");

    public static boolean isAlphanumeric(String str) {
        return !pattern.matcher(str).find();
    }

}
