/*
 * Implements ApmTraceFactory with no fields or methods of its own.
 */
package com.instabug.apm.data.session.store;

public class ApmTraceFactoryImpl implements ApmTraceFactory {
}
