package com.weltenix.baladyat.maakom.libs.sqlite;

/**
 * One column of a table to create: its name, type and properties.
 */
public class TableObjects {
    private String name;
    private String type;
    private String properties;

    public TableObjects(String name, String type, String properties) {
        this.name = name;
        this.type = type;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getProperties() {
        return properties;
    }
}
