/*
 * Three-way membership filter whose toString gives the code as text, for example ONLY_PREMIUM
 * gives "1", and null for IGNORE.
 */
package com.evrevia.gcapi_web.model.filter;

public enum PremBasic {
    ONLY_BASIC(0),
    ONLY_PREMIUM(1),
    IGNORE(2);

    public int val;

    PremBasic(int val) {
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
