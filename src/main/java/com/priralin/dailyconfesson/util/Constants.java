package com.priralin.dailyconfesson.util;

public class Constants {
    /**
     * The app's server. The system property "dailyconfesson.server" points the app at another
     * one, e.g. the tests' server on a loopback port.
     */
    public static final String SERVER_URL = System.getProperty("dailyconfesson.server", "http://localhost:8080/");
    public static final String PICS_URL = SERVER_URL + "pics/";
    public static final String PRIVACY_POLICY_URL = SERVER_URL + "privacy.html";
}
