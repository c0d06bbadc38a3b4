package io.nordanix.commons;

/**
 * Whether missing cases are created and whether existing cases are updated.
 */
public enum UploadMode {
    CREATE_NO_UPDATE, CREATE_UPDATE, NO_CREATE_UPDATE, NO_CREATE_NO_UPDATE;

    public boolean isCreate() {
        return this == CREATE_NO_UPDATE || this == CREATE_UPDATE;
    }

    public boolean isUpdate() {
        return this == CREATE_UPDATE || this == NO_CREATE_UPDATE;
    }
}
