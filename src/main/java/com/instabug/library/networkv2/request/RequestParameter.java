package com.instabug.library.networkv2.request;

/**
 * One key and value of a request: a header, a query or form field, or a JSON body field.
 */
public class RequestParameter<T> {
    private final String key;
    private final T value;

    /**
     * The value keeps its own type. In a query it becomes text through String.valueOf; in a JSON
     * body it is put as is.
     */
    public RequestParameter(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
