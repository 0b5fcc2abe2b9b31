package com.sangcomz.fishbun.define;

/**
 * The picker's settings holder; PermissionHelper only creates it.
 */
public class Define {
}
