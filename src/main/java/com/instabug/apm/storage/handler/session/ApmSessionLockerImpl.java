/*
 * Implements ApmSessionLocker with no fields or methods of its own.
 */
package com.instabug.apm.storage.handler.session;

public class ApmSessionLockerImpl implements ApmSessionLocker {
}
