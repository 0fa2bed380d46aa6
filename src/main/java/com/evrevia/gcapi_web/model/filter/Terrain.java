/*
 * Class with only a static block that builds a DecimalFormat and keeps no reference to it.
 */
package com.evrevia.gcapi_web.model.filter;

import java.text.DecimalFormat;

public class Terrain{
    static {
        new DecimalFormat("#.#");
    }
}
