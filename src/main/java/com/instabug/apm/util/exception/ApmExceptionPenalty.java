/*
 * Keeps the ApmLogger passed to its constructor in a final field.
 */
package com.instabug.apm.util.exception;

import com.instabug.apm.logger.internal.ApmLogger;

public class ApmExceptionPenalty {

    private final ApmLogger logger;

    public ApmExceptionPenalty(ApmLogger logger) {
        this.logger = logger;
    }
}
