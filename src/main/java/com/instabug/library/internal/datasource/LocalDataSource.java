package com.instabug.library.internal.datasource;

/**
 * A store on this device of items of type T, identified by keys of type K.
 */
public abstract class LocalDataSource<T, K> {
}
