// Stand-in for the Hyphenate chat SDK's contact manager: this stand-in keeps no blacklist.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
