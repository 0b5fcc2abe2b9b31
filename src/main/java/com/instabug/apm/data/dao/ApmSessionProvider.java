/*
 * Declares the ApmSessionProvider type, which has no methods of its own.
 */
package com.instabug.apm.data.dao;

public interface ApmSessionProvider {
}
