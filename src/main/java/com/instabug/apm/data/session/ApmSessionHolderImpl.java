/*
 * Implements ApmSessionHolder with no fields or methods of its own.
 */
package com.instabug.apm.data.session;

public class ApmSessionHolderImpl implements ApmSessionHolder {
}
