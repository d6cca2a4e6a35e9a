/*
 * Holds one permission name as a string constant for use elsewhere in the app.
 */
package com.lanveno.chronosgate;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.lanveno.chronosgate.permission.C2D_MESSAGE";
    }
}
