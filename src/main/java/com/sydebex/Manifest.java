package com.sydebex;

/**
 * 自定义权限
 */
public final class Manifest {
    /**
     * Follows the layout of android.Manifest.permission for this app's own permission strings.
     */
    public static final class permission {
        /**
         * Allows an application to receive push messages from JPush Server.
         */
        public static final String JPUSH_MESSAGE = "com.sydebex.permission.JPUSH_MESSAGE";
    }
}
