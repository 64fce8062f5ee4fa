package com.cisco.dft.oauth.activities;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int edittext_round_gray=0x7f020000;
        public static int edittext_round_white=0x7f020001;
    }
}
