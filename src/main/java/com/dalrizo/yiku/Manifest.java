package com.dalrizo.yiku;

/**
 * String constants for the permissions this app declares.
 */
public final class Manifest {

    public static final class permission {
        /**
         * <p>Value: com.smile.im.permission.JPUSH_MESSAGE</p>
         */
        public static final String JPUSH_MESSAGE = "com.smile.im.permission.JPUSH_MESSAGE";
        /**
         * <p>Value: com.dalrizo.yiku.permission.SHOP_PAGE</p>
         * Signature level: only this app may send the shop page broadcasts to its receivers.
         */
        public static final String SHOP_PAGE = "com.dalrizo.yiku.permission.SHOP_PAGE";
    }
}
