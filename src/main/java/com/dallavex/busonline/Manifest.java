/*
 * Holds permission name strings as constants, grouped under the nested permission class for reuse.
 */
package com.dallavex.busonline;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
    }
}
