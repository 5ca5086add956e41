// Stand-in for Huawei HMS: the tags set for this app.
package com.huawei.hms.support.api.push;

import java.util.Map;

public class GetTagResult {
    private final Map<String, String> tags;

    public GetTagResult(Map<String, String> tags) {
        this.tags = tags;
    }

    public Map<String, String> getTags() {
        return tags;
    }
}
