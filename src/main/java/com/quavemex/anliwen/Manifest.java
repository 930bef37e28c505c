/*
 * Defines the custom permission name string used for push messages.
 */
package com.quavemex.anliwen;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.quavemex.anliwen.permission.JPUSH_MESSAGE";
    }

}
