// Stand-in for Huawei HMS: a push request the service refused.
package com.huawei.hms.support.api.push;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
