/*
 * Three-way corrected-coordinates filter whose toString gives the numeric code as text, for
 * example ONLY_WITH gives "1", and null for IGNORE.
 */
package com.evrevia.gcapi_web.model.filter;

public enum CorrectedCoords {
    ONLY_WITHOUT(0),
    ONLY_WITH(1),
    IGNORE(2);

    public int val;

    CorrectedCoords(int val) {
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
