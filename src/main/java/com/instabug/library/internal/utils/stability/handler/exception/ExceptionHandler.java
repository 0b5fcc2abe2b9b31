package com.instabug.library.internal.utils.stability.handler.exception;

import com.instabug.apm.util.exception.ApmExceptionPenalty;

/**
 * Handles the exceptions of a module, reporting them to the penalty it is given.
 */
public class ExceptionHandler {

    private ApmExceptionPenalty penalty;

    /**
     * Returns this handler so that setup calls can be chained.
     */
    public ExceptionHandler withPenalty(ApmExceptionPenalty penalty) {
        this.penalty = penalty;
        return this;
    }
}
