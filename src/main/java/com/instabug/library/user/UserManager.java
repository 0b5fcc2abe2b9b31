package com.instabug.library.user;

import java.util.UUID;

/**
 * The app's user: a uuid made once per run, and the email once the user is identified.
 */
public class UserManager {

    /**
     * A new random value on every process start. It is not stored, so the same user gets a
     * different uuid each run.
     */
    private static final String UUID_VALUE = UUID.randomUUID().toString();
    private static volatile String email;

    public static void identifyUser(String userEmail) {
        email = userEmail;
    }

    public static boolean isUserIdentified() {
        // Passing null to identifyUser makes the user unidentified again.
        return email != null;
    }

    public static String getUuid() {
        return UUID_VALUE;
    }

    public static String getEmail() {
        return email;
    }
}
