/*
 * An immutable pair of a user_type code string and a display name, set in the constructor and read
 * through getters.
 */
package com.belritra.cctv.model;

public class UserType {

    private String user_type;
    private String name;

    public UserType(String user_type, String name) {
        this.user_type = user_type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUser_type() {
        return user_type;
    }
}
