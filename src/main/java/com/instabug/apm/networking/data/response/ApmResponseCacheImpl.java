/*
 * Implements ApmResponseCache with no fields or methods of its own.
 */
package com.instabug.apm.networking.data.response;

public class ApmResponseCacheImpl implements ApmResponseCache {
}
