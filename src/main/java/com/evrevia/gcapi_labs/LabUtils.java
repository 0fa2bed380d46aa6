/*
 * Rebuilds a lab cache's model from the JSON and class name saved on its Geocache. From that model
 * it derives whether the lab can still be logged and what its answer hash is. The read-back
 * helpers catch every failure and fall back to false or null.
 */
package com.evrevia.gcapi_labs;

import com.evrevia.gcapi_labs.converter.GsonProvider;
import com.evrevia.gcapi_labs.model.GeocacheSummaryModel;
import com.evrevia.geocache.Geocache;

import java.io.IOException;

/**
 * Reads a stored lab cache: the import keeps the lab's model as JSON in longDescription and its
 * class name in shortDescription.
 */
public class LabUtils {

    /** No labs login could be had; thrown from the login interceptor, so an IOException. */
    public static class NotAuthenticatedException extends IOException {
    }

    /** An address that leads to no lab adventure. */
    public static class NotALabUrlException extends Exception {
    }

    /**
     * Class.forName loads the class named in shortDescription, and Gson fills an instance of it
     * from longDescription. The cast throws ClassCastException when that class isn't a
     * GeocacheSummaryModel.
     */
    public static GeocacheSummaryModel getModel(Geocache labCache) throws ClassNotFoundException {
        return (GeocacheSummaryModel) new GsonProvider().getGson().fromJson(labCache.longDescription, Class.forName(labCache.shortDescription));
    }

    /**
     * True while the lab takes answers: its status is active or in the grace period.
     */
    public static boolean isActive(Geocache labCache) {
        try {
            GeocacheSummaryModel.PlayableStatus status = getModel(labCache).getPlayableStatus();
            return status == GeocacheSummaryModel.PlayableStatus.ACTIVE_LOGGABE
                    || status == GeocacheSummaryModel.PlayableStatus.GRACE_LOGGABLE;
        } catch (Exception e) {
            // Any failure counts as not active, including an unknown class name, bad JSON or a
            // failed cast.
            return false;
        }
    }

    /**
     * The hex MD5 the right answer gives (see the answer check), or null when the model can't be
     * read.
     */
    public static String getAnswerHash(Geocache labCache) {
        try {
            return getModel(labCache).getFindCodeHashBase16();
        } catch (Exception e) {
            // Uses the same catch-all as isActive, so callers must handle null.
            return null;
        }
    }
}
