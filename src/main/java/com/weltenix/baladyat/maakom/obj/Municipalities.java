/*
 * Holds an id and a name; only the id has a getter.
 */
package com.weltenix.baladyat.maakom.obj;

public class Municipalities {
    private int id;
    private String name;

    public Municipalities(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }
}
