/*
 * Implements SyncCache with no fields or methods of its own.
 */
package com.instabug.apm.data.sync;

public class SyncCacheImpl implements SyncCache {
}
