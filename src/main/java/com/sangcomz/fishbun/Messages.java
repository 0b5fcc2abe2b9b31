package com.sangcomz.fishbun;

/**
 * Texts the picker shows to the user.
 */
public class Messages {

    /**
     * Public and mutable, so the app can replace the text before the picker runs.
     */
    public static String permissionMessage = "Permission denied";
}
