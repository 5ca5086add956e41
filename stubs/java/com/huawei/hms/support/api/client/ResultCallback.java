// Stand-in for Huawei HMS: receives a PendingResult's result.
package com.huawei.hms.support.api.client;

public interface ResultCallback<T> {
    void onResult(T result);
}
