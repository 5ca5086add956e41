/*
 * Holds three permission name strings, each prefixed with the app package, in a nested permission
 * class so code can refer to them as constants.
 */
package com.talvinor.raychat;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.talvinor.raychat.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE =
        "com.talvinor.raychat.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE =
        "com.talvinor.raychat.permission.MIPUSH_RECEIVE";
  }
}
