/*
 * Implements ApmSessionProvider with no fields or methods of its own.
 */
package com.instabug.apm.data.dao;

public class ApmSessionProviderImpl implements ApmSessionProvider {
}
