/*
 * Holds one expert row for the expert list: the user, an info text (their motto) and an initial
 * letter used to group and sort rows.
 */
package com.torvetor.fxynapp.im.domain;

import com.torvetor.fxynapp.login.model.UserBean;

public class Expert {

    private String info;
    private UserBean userBean;
    /**
     * Set from the nickname's first letter, upper-cased, or "#"; "#" rows sort last.
     */
    protected String initialLetter;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
