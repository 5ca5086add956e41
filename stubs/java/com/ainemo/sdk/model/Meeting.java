// Stand-in for the Nemo video SDK (device and cloud can't be had): a conference's number and password (null when it has none).
package com.ainemo.sdk.model;

public class Meeting {
    private final String number;
    private final String password;

    public Meeting(String number, String password) {
        this.number = number;
        this.password = password;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password;
    }
}
