/*
 * Response listing status flags for a batch of caches (archived, available, premium, type and
 * trackable count), with a reflective toString for inspecting one entry.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

import java.lang.reflect.Field;

public class GetGeocacheStatusResult implements IGCApiResult {
    public GeocacheStatuses[] GeocacheStatuses;
    public Status Status;


    public static class GeocacheStatuses {

        public boolean Archived;
        public boolean Available;
        public String CacheCode;
        public String CacheName;
        public long CacheType;
        public boolean Premium;
        public int TrackableCount;


        /**
         * Builds a multi-line dump by reflection over the fields declared on the runtime class,
         * one 'name: value' line each, in the order getDeclaredFields returns them, such as
         * 'Archived: false'. Fields inherited from a superclass are not listed.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            // Uses the platform line separator, so line endings differ between systems.
            String newLine = System.getProperty("line.separator");

            result.append(this.getClass().getName());
            result.append(" Object {");
            result.append(newLine);

            //determine fields declared in this class only (no fields of superclass)
            Field[] fields = this.getClass().getDeclaredFields();

            //print field names paired with their values
            for (Field field : fields) {
                result.append("  ");
                try {
                    result.append(field.getName());
                    result.append(": ");
                    // The fields are public, so get normally succeeds; on IllegalAccessException
                    // the line keeps only the name and colon.
                    result.append(field.get(this));
                } catch (IllegalAccessException ex) {
                    System.out.println(ex);
                }
                result.append(newLine);
            }
            result.append("}");

            return result.toString();
        }

    }


    @Override
    public Status getStatus() {
        return this.Status;
    }
}
