package com.lanvavio.wly_ewm;

/**
 * Contains definitions for the permissions used by this application.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name held as a constant for use from code.
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }	
}
