// Stand-in for Xiaomi's push SDK message: what a pushed message or notification carries.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String content;
    private String title;
    private String topic;
    private String alias;
    private String userAccount;
    private String description;
    private boolean notified;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * Topic, alias and user account have no setter in this stub, so they are always null, whereas
     * the SDK fills them in from the push.
     */
    public String getTopic() { return topic; }
    public String getAlias() { return alias; }
    public String getUserAccount() { return userAccount; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    /** true for a notification (shown by the system, then clicked), false for a pass-through message */
    public boolean isNotified() { return notified; }
    public void setNotified(boolean notified) { this.notified = notified; }
    public Map<String, String> getExtra() { return extra; }
    public void setExtra(Map<String, String> extra) { this.extra = new HashMap<String, String>(extra); }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", extra=" + extra + "}";
    }
}
