/*
 * Implements ApmNetworkCache with no fields or methods of its own.
 */
package com.instabug.apm.networking.data.network;

public class ApmNetworkCacheImpl implements ApmNetworkCache {
}
