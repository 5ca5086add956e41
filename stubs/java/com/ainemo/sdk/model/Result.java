// Stand-in for the Nemo video SDK (device and cloud can't be had): how a request ended.
package com.ainemo.sdk.model;

public class Result {
    private final boolean succeed;

    public Result(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }
}
