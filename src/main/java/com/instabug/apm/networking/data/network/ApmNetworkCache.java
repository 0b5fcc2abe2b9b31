/*
 * Declares the ApmNetworkCache type, which has no methods of its own.
 */
package com.instabug.apm.networking.data.network;

public interface ApmNetworkCache {
}
