// Stand-in for the Nemo video SDK (device and cloud can't be had): how a request ended.
package com.ainemo.sdk.model;

public class Result {
    private final boolean succeed;
    public final String reason;

    public Result(boolean succeed, String reason) {
        this.succeed = succeed;
        this.reason = reason;
    }

    public boolean isSucceed() {
        return succeed;
    }
}
