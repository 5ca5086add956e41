// Stand-in for the Hyphenate chat SDK's group manager.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
