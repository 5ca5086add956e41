// Stand-in for the Nemo video SDK (device and cloud can't be had): a Nemo device by its number.
package com.ainemo.sdk.model;

public class Nemo {
    public final String number;

    public Nemo(String number) {
        this.number = number;
    }
}
