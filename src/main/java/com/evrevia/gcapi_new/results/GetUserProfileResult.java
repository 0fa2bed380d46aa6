/*
 * Response with a user's profile: account details, find and hide counts broken down by geocache
 * type, found and owned trackables by type, and earned souvenirs. Profile nests these four groups,
 * and each array holds one entry per type or per souvenir.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class GetUserProfileResult implements IGCApiResult {
    public Profile Profile;
    public Status Status;

    /**
     * One earned souvenir, with its artist and creator details, image paths and the date
     * discovered as text.
     */
    public static class Souvenirs {

        public String AboutTheArtist;
        public String ArtistName;
        public String ArtistURL;
        public String CreatorGUID;
        public long CreatorID;
        public String CreatorName;
        public String CreatorURL;
        public String DateDiscovered;
        public long FavoritePoints;
        public long HowFound;
        public String ImagePath;
        public String Information;
        public String SouvenirGuid;
        public long SouvenirID;
        public String ThumbPath;
        public String Title;

    }

    /**
     * Per-type trackable tally; the same class serves both the found list and the owned list in
     * Trackables.
     */
    public static class TrackableTypes {

        public String IconUrl;
        public String TBTypeName;
        public int UserCount;

    }

    /**
     * Per-type geocache tally, keyed by numeric type id rather than by name.
     */
    public static class GeocacheTypes {
        public int GeocacheTypeId;
        public int UserCount;

    }

    public static class Trackables {

        public int TrackableFindCount;
        public TrackableTypes[] TrackableFindTypes;
        public int TrackableOwnedCount;
        public TrackableTypes[] TrackableOwnedTypes;

    }

    /**
     * Totals for finds and hides, each count sitting beside its per-type array.
     */
    public static class Geocaches {

        public int GeocacheFindCount;
        public GeocacheTypes[] GeocacheFindTypes;
        public int GeocacheHideCount;
        public GeocacheTypes[] GeocacheHideTypes;

    }

    public static class MemberType {

        public String MemberTypeName;

    }

    /**
     * Core account record; MemberType wraps only the membership name.
     */
    public static class User {

        public String AvatarUrl;
        public int FindCount;
        public int HideCount;
        public int Id;
        public MemberType MemberType;
        public String PublicGuid;
        public String UserName;
    }


    public static class Profile {

        public Geocaches Geocaches;
        public Souvenirs[] Souvenirs;
        public Trackables Trackables;
        public User User;
    }

    @Override
    public Status getStatus() {
        return this.Status;
    }
}
