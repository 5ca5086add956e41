// Stand-in for the Nemo video SDK (device and cloud can't be had): who joins a call.
package com.ainemo.sdk.model;

public class User {
    public String displayName;
    public String externalUserId;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }
}
