/*
 * Stand-in for KJFrame's StringUtils (org.kymjs.kjframe), which no registry serves: the one check
 * the app calls.
 */
package org.kymjs.kjframe.utils;

public class StringUtils {

    /**
     * True for null and for text of length 0.
     */
    public static boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }
}
