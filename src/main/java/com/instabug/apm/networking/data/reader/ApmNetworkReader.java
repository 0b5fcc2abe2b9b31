/*
 * Declares the ApmNetworkReader type, which has no methods of its own.
 */
package com.instabug.apm.networking.data.reader;

public interface ApmNetworkReader {
}
