/*
 * Three-way enabled-state filter whose toString gives the code as text, for example ONLY_DISABLED
 * gives "1", and null for IGNORE.
 */
package com.evrevia.gcapi_web.model.filter;

public enum Enabled {
    ONLY_ENABLED(0),
    ONLY_DISABLED(1),
    IGNORE(2);

    public int val;

    Enabled(int val) {
        this.val=val;
    }

    @Override
    public String toString() {
        if(this ==IGNORE){
            return null;
        }
        StringBuilder sb = new StringBuilder("");
        sb.append(val);
        return sb.toString();
    }
}
