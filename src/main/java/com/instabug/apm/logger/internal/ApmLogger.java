/*
 * Keeps the ApmSettings given at construction in a final field.
 */
package com.instabug.apm.logger.internal;

import com.instabug.apm.settings.ApmSettings;

public class ApmLogger {

    private final ApmSettings settings;

    public ApmLogger(ApmSettings settings) {
        this.settings = settings;
    }
}
