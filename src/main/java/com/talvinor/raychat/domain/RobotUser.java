/*
 * Makes an EaseUser whose username is lowercased before the superclass receives it.
 */
package com.talvinor.raychat.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Robot用户
 */
public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username.toLowerCase());

    }
}
