package com.zoho.livechat.android;

/**
 * A chat department as handed to a DepartmentListener: id, name and whether it is free to chat.
 */
public class Department {

    /**
     * These fields are set once by the constructor and have no setters.
     */
    private String id;
    private String name;
    private boolean free;

    public Department(String id, String name, boolean free) {
        this.id = id;
        this.name = name;
        this.free = free;
    }
}
