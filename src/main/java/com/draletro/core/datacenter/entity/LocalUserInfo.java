/*
 * Holds a user name and a token whose setters throw NullPointerException on null. Each field
 * therefore stays null until first set and is never reset to null, and the name accessors are
 * final.
 */
package com.draletro.core.datacenter.entity;

public class LocalUserInfo {
    private String name;
    private String token;

    public final String getName(){
        return this.name;
    }

    public final void setName(String name){
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        else {
            this.name = name;
        }
    }
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        if (token == null) {
            throw new NullPointerException("token == null");
        }
        else {
            this.token = token;
        }
    }
}
