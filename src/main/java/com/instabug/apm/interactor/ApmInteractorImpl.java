/*
 * Implements ApmInteractor with no fields or methods of its own.
 */
package com.instabug.apm.interactor;

public class ApmInteractorImpl implements ApmInteractor {
}
