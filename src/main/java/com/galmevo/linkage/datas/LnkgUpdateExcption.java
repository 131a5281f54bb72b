/*
 * Exception for a failed update, as a kind of LnkgEditException, with or without a message.
 */
package com.galmevo.linkage.datas;

public class LnkgUpdateExcption extends LnkgEditException {
    private static final long serialVersionUID = -72339073309605886L;

    public LnkgUpdateExcption() {
    }

    public LnkgUpdateExcption(String message) {
        super(message);
    }
}
