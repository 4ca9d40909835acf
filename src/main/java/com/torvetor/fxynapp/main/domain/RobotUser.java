/*
 * Subclass of EaseUser that adds nothing; it only passes the username to the parent constructor.
 */
package com.torvetor.fxynapp.main.domain;

import com.hyphenate.easeui.fxynapp.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username);
    }

}
