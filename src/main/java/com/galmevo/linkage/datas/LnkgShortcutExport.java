/*
 * Export copy of a shortcut: the constructor copies its bound flag, name and bound rule id, and
 * setRuleSn later fills the rule serials.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

public class LnkgShortcutExport {
    public boolean isBound;
    public String name;
    public int bindRuleId;

    public ArrayList<Long> ruleSns;

    LnkgShortcutExport(LnkgShortcut shortcut){
        ruleSns = new ArrayList<>();

        isBound = shortcut.isBound;
        name = shortcut.name;
        bindRuleId = shortcut.bindRuleId;
    }

    void setRuleSn(ArrayList<Long> ruleSns){
        // Cleared first so each call replaces the serials; a null argument leaves the list empty.
        this.ruleSns.clear();
        if(ruleSns != null){
            this.ruleSns.addAll(ruleSns);
        }
    }
}
