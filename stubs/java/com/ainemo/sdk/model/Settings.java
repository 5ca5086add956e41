// Stand-in for the Nemo video SDK (device and cloud can't be had): the app's SDK settings.
package com.ainemo.sdk.model;

public class Settings {
    public final String extId;
    public final boolean debug;
    public final boolean loginMode;

    public Settings(String extId, boolean debug, boolean loginMode) {
        this.extId = extId;
        this.debug = debug;
        this.loginMode = loginMode;
    }
}
