/*
 * Declares the ApmInteractor type, which has no methods of its own.
 */
package com.instabug.apm.interactor;

public interface ApmInteractor {
}
