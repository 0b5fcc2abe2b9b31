/*
 * Implements ApmRequestFactory with no fields or methods of its own.
 */
package com.instabug.apm.networking.data.factory;

public class ApmRequestFactoryImpl implements ApmRequestFactory {
}
