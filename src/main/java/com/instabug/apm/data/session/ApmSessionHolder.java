/*
 * Declares the ApmSessionHolder type, which has no methods of its own.
 */
package com.instabug.apm.data.session;

public interface ApmSessionHolder {
}
