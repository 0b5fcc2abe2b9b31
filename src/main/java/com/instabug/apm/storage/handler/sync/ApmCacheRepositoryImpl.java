/*
 * Implements ApmCacheRepository with no fields or methods of its own.
 */
package com.instabug.apm.storage.handler.sync;

public class ApmCacheRepositoryImpl implements ApmCacheRepository {
}
