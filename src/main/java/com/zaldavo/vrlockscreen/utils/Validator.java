/*
 * Tells whether a string carries a usable value by rejecting null and a few fixed placeholder
 * strings.
 */
package com.zaldavo.vrlockscreen.utils;

/**
 * 判断是否有效
 */

public class Validator {

    private Validator() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * 判断是否有效
     */
    public static boolean isEffective(String string) {
        // Exact matches only: "  " or "NULL" still pass.
        if (null != string && !"".equals(string) && !" ".equals(string) && !"null".equals(string) && !"\n".equals(string)) {
            return true;
        } else {
            return false;
        }
    }
}
