/*
 * Implements ApmNetworkReader with no fields or methods of its own.
 */
package com.instabug.apm.networking.data.reader;

public class ApmNetworkReaderImpl implements ApmNetworkReader {
}
