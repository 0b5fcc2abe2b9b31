/*
 * Holds the ApmLogger it is constructed with in a final field.
 */
package com.instabug.apm;

import com.instabug.apm.logger.internal.ApmLogger;

public class ApmController {

    private final ApmLogger logger;

    public ApmController(ApmLogger logger) {
        this.logger = logger;
    }
}
