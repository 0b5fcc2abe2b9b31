/*
 * Lists the two colour themes, light and dark, that can be chosen.
 */
package com.instabug.library;

public enum InstabugColorTheme {
    InstabugColorThemeLight, InstabugColorThemeDark
}
