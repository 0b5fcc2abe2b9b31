/*
 * Declares an empty final class with no fields or methods.
 */
package com.squareup.okhttp.internal.connection;

public final class ConnectionHelper {
}
