/*
 * Three-way GeoTour filter whose toString gives the code as text, for example ONLY_GT gives "1",
 * and null for IGNORE.
 */
package com.evrevia.gcapi_web.model.filter;

public enum GeoTour {
    ONLY_NO_GT(0),
    ONLY_GT(1),
    IGNORE(2);

    public int val;

    GeoTour(int val) {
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
