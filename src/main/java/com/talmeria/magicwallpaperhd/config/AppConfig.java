package com.talmeria.magicwallpaperhd.config;

public class AppConfig {

    /**
     * The app's billing licence key (its base64 public key), against which the billing library
     * checks each purchase's signature. This project has no key. The library skips that check for
     * an empty key, so this returns a value that is no key: every signature check then fails.
     */
    public static String getLicenseKey() {
        return "none";
    }
}
