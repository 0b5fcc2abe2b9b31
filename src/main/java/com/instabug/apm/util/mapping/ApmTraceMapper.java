/*
 * Declares the ApmTraceMapper type, which has no methods of its own.
 */
package com.instabug.apm.util.mapping;

public interface ApmTraceMapper {
}
