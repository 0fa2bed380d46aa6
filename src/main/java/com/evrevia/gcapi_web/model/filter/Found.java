/*
 * Three-way found-state filter whose toString gives the code as text, for example ONLY_FOUND gives
 * "0", and null for IGNORE.
 */
package com.evrevia.gcapi_web.model.filter;

public enum Found {
    ONLY_FOUND(0),
    ONLY_UNFOUND(1),
    IGNORE(2);

    public int val;

    Found(int val) {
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
