package com.utils;

/**
 * Internal utilities to help debugging.
 */

    public class Debug {

        /**
         * Debugging activation - ONLY TO BE SET TO TRUE FOR DEVELOPMENT
         */
        public static final boolean ENABLED = false;

    }
