/*
 * Declares the ApmRequestFactory type, which has no methods of its own.
 */
package com.instabug.apm.networking.data.factory;

public interface ApmRequestFactory {
}
