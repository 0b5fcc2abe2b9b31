/*
 * Implements NetworkCache with no fields or methods of its own.
 */
package com.instabug.apm.networking.data.upload;

public class NetworkCacheImpl implements NetworkCache {
}
