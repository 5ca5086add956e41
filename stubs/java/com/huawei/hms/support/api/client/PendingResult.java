// Stand-in for Huawei HMS: a result that is already there.
package com.huawei.hms.support.api.client;

public class PendingResult<T> {
    private final T result;

    public PendingResult(T result) {
        this.result = result;
    }

    public T await() {
        return result;
    }

    public void setResultCallback(ResultCallback<T> callback) {
        callback.onResult(result);
    }
}
