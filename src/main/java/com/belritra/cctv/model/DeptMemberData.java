/*
 * An immutable pair of a display name and an int id, set in the constructor and read through
 * getters.
 */
package com.belritra.cctv.model;

public class DeptMemberData {

    private String name;
    private int id;

    public DeptMemberData(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
