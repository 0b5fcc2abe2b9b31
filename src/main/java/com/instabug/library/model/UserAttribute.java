/*
 * An immutable cached user attribute made through a nested builder. Key and value are required
 * when the builder is created; uuid, the deleted flag and the sync status are optional and default
 * to null, false and 0. toBuilder copies all five fields into a new builder, so a changed copy can
 * be made without touching the original.
 */
package com.instabug.library.model;

/**
 * One user attribute as cached: key and value, the user's uuid, whether it was deleted, and its
 * sync status (1 = synced with the server).
 */
public class UserAttribute {
    private final String key;
    private final String value;
    private final String uuid;
    private final boolean deleted;
    private final int syncStatus;

    /**
     * Copies the builder's fields, so later changes to the same builder do not affect attributes
     * already built.
     */
    private UserAttribute(Builder builder) {
        key = builder.key;
        value = builder.value;
        uuid = builder.uuid;
        deleted = builder.deleted;
        syncStatus = builder.syncStatus;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public Builder toBuilder() {
        return new Builder(key, value).setUuid(uuid).setDeleted(deleted).setSyncStatus(syncStatus);
    }

    public static class Builder {
        private final String key;
        private final String value;
        private String uuid;
        private boolean deleted;
        private int syncStatus;

        public Builder(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public Builder setSyncStatus(int syncStatus) {
            this.syncStatus = syncStatus;
            return this;
        }

        /**
         * Each call makes a new attribute, so one builder can produce several.
         */
        public UserAttribute build() {
            return new UserAttribute(this);
        }
    }
}
