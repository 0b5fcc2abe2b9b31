/*
 * A transform that maps a value to one of the same type.
 */
package com.instabug.library.util.filters;

public interface Filter<T> {
    T apply(T t);
}
