package com.norrevex.simplechurch.service;

/**
 * Directory fields that a user's allowedDirectoryFields may list. Each key name is the string
 * the server sends in that list.
 */
public enum AllowedFields {
    ADDRESS("address"),
    DATE_BIRTH("dateBirth"),
    MAIL("mail"),
    PHONE_CELL("phoneCell"),
    PHONE_HOME("phoneHome"),
    PHOTO("photo");

    private final String keyName;

    AllowedFields(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }
}
