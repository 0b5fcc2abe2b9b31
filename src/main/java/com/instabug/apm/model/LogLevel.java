/*
 * Declares LogLevel as a class with no fields or methods.
 */
package com.instabug.apm.model;

public class LogLevel {
}
