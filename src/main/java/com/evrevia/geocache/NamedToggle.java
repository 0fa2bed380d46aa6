/*
 * Pairs a cache attribute with an on/off flag, which toString prints as "name: true" or "name:
 * false".
 */
package com.evrevia.geocache;

import com.evrevia.logtype.CacheAttribute;

public class NamedToggle {
        public CacheAttribute option;
        public  boolean enabled;
        
        @Override
        public String toString() {
                return option.name + ": " + enabled;
        }
}
