/*
 * Implements ApmTraceMapper with no fields or methods of its own.
 */
package com.instabug.apm.util.mapping;

public class ApmTraceMapperImpl implements ApmTraceMapper {
}
