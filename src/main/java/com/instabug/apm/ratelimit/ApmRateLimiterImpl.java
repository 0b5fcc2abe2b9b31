/*
 * Implements ApmRateLimiter from an ApmDataSource and a float repushFactor, both fixed at
 * construction and kept in final fields.
 */
package com.instabug.apm.ratelimit;

import com.instabug.apm.data.session.ApmDataSource;

public class ApmRateLimiterImpl implements ApmRateLimiter {

    private final ApmDataSource dataSource;
    private final float repushFactor;

    public ApmRateLimiterImpl(ApmDataSource dataSource, float repushFactor) {
        this.dataSource = dataSource;
        this.repushFactor = repushFactor;
    }
}
