/*
 * Single-method predicate that decides whether a given string key is accepted.
 */
package com.instabug.apm.settings;

public interface KeyFilter {
    boolean accepts(String key);
}
