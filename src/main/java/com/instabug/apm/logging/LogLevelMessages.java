/*
 * Holds the warning template used when an undefined log level falls back.
 */
package com.instabug.apm.logging;

import com.instabug.apm.model.LogLevel;

public interface LogLevelMessages {

    String MESSAGE="Log level (\"$s1\") is not defined by "+ LogLevel.class.getName() + ". Falling back to level (\"$s2\")";
}
