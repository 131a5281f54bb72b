/*
 * Remembers the light-group choices for one list row, keyed by its group and child position.
 */
package com.galmevo.linkage.modules;

import java.util.ArrayList;
import java.util.HashMap;

public class RfGwdLightGroup {
    public int groupPosition;
    public int childPosition;
    public HashMap<Long,ArrayList<Integer>> rfGroupinfo;
}
