/*
 * Declares the NetworkCache type, which has no methods of its own.
 */
package com.instabug.apm.networking.data.upload;

public interface NetworkCache {
}
