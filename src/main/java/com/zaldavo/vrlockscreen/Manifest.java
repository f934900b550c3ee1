/*
 * Holds the app's custom MIPUSH_RECEIVE permission name as a compile-time string constant.
 */
package com.zaldavo.vrlockscreen;

public final class Manifest
{
    public Manifest()
    {
    }

    public static final class permission
    {

        public static final String MIPUSH_RECEIVE = "com.zaldavo.vrlockscreen.permission.MIPUSH_RECEIVE";

        public permission()
        {
        }
    }

}
