// Stand-in for the Hyphenate chat SDK's group manager. Groups themselves live on the server
// stand-in (RayChat's backend owns them); this keeps the user's per-group message block, under
// which the stand-in drops that group's incoming messages.
package com.hyphenate.chat;

import java.util.HashSet;
import java.util.Set;

public class EMGroupManager {
    public void loadAllGroups() {
    }

    public EMGroup getGroupFromServer(String groupId) {
        return new EMGroup(blocked().contains(groupId));
    }

    public void blockGroupMessage(String groupId) {
        Set<String> blocked = blocked();
        blocked.add(groupId);
        EMClient.getInstance().prefs().edit().putStringSet(key(), blocked).apply();
    }

    public void unblockGroupMessage(String groupId) {
        Set<String> blocked = blocked();
        blocked.remove(groupId);
        EMClient.getInstance().prefs().edit().putStringSet(key(), blocked).apply();
    }

    /** The group's name lives on the server stand-in, which the app renames; nothing to keep here. */
    public void changeGroupName(String groupId, String name) {
    }

    boolean isBlocked(String groupId) {
        return blocked().contains(groupId);
    }

    private Set<String> blocked() {
        return new HashSet<>(EMClient.getInstance().prefs().getStringSet(key(), new HashSet<String>()));
    }

    private String key() {
        return "blocked_" + EMClient.getInstance().getCurrentUser();
    }
}
