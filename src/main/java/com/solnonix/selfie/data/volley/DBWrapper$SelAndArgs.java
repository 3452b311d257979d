package com.solnonix.selfie.data.volley;

import java.util.ArrayList;

/**
 * Uses the same mapping as getRecordsCursor: keys[i] filters column key(i+1).
 */
class DBWrapper$SelAndArgs {
    public final String[] args;
    public final String selection;

    // Builds a where clause and its arguments from the non-null key columns.
    public DBWrapper$SelAndArgs(String[] keys) {
        int i;
        ArrayList<String[]> aKeys = new ArrayList();
        if (keys != null) {
            for (i = 0; i < keys.length; i++) {
                if (keys[i] != null) {
                    aKeys.add(new String[]{"key" + (i + 1), keys[i]});
                }
            }
        }
        StringBuilder selection = null;
        // If no key is non-null, selection stays null and matches every row.
        if (aKeys.size() > 0) {
            selection = new StringBuilder(((String[]) aKeys.get(0))[0] + "=?");
            for (i = 1; i < aKeys.size(); i++) {
                selection.append(" and " + ((String[]) aKeys.get(i))[0] + "=?");
            }
        }
        // args are in the same order as the placeholders in selection.
        String[] args = new String[aKeys.size()];
        for (int i2 = 0; i2 < aKeys.size(); i2++) {
            args[i2] = ((String[]) aKeys.get(i2))[1];
        }
        this.selection = selection != null ? selection.toString() : null;
        this.args = args;
    }
}
