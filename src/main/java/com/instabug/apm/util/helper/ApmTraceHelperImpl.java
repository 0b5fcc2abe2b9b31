/*
 * Implements ApmTraceHelper with no fields or methods of its own.
 */
package com.instabug.apm.util.helper;

public class ApmTraceHelperImpl implements ApmTraceHelper {
}
