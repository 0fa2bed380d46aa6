/*
 * Three-way ownership filter whose toString gives the code as text, for example ONLY_NOT_OWNED
 * gives "1", and null for IGNORE.
 */
package com.evrevia.gcapi_web.model.filter;

public enum Owned {
    ONLY_OWNED(0),
    ONLY_NOT_OWNED(1),
    IGNORE(2);

    public int val;

    Owned(int val) {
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
