/*
 * A Gson data model for a user profile: Gson fills the public fields by the JSON keys in their
 * @SerializedName annotations. equals and hashCode both cover the same 22 fields, so two instances
 * match only when every field matches. toString prints one indented line per field, and
 * toIndentedString pushes nested multi-line values four spaces further in. Callers can read any
 * field directly, but getters exist only for some and setters only for referenceCode and username.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Every field starts as null, so a key missing from the JSON stays null rather than turning into
 * 0, false or an empty list.
 */
public class User {

    @SerializedName("membershipLevelId")
    public Integer membershipLevelId = null;

    @SerializedName("joinedDateUtc")
    public String joinedDateUtc = null;

    @SerializedName("findCount")
    public Integer findCount = null;

    @SerializedName("hideCount")
    public Integer hideCount = null;

    @SerializedName("favoritePoints")
    public Integer favoritePoints = null;

    @SerializedName("awardedFavoritePoints")
    public Integer awardedFavoritePoints = null;

    @SerializedName("homeCoordinates")
    public Coordinates homeCoordinates = null;

    @SerializedName("geocacheLimits")
    public GeocacheLimit geocacheLimits = null;

    @SerializedName("profileText")
    public String profileText = null;

    @SerializedName("bannerUrl")
    public String bannerUrl = null;

    @SerializedName("url")
    public String url = null;

    @SerializedName("isFriend")
    public Boolean isFriend = null;

    @SerializedName("optedInFriendSharing")
    public Boolean optedInFriendSharing = null;

    @SerializedName("allowsFriendRequests")
    public Boolean allowsFriendRequests = null;

    @SerializedName("souvenirCount")
    public Integer souvenirCount = null;

    /**
     * The four list fields take part in equals and hashCode, so those results depend on how
     * GeocacheCount and TrackableCount define equality on their elements.
     */
    @SerializedName("geocacheFindCounts")
    public List<GeocacheCount> geocacheFindCounts = null;

    @SerializedName("geocacheHideCounts")
    public List<GeocacheCount> geocacheHideCounts = null;

    @SerializedName("trackableFindCounts")
    public List<TrackableCount> trackableFindCounts = null;

    @SerializedName("trackableOwnedCounts")
    public List<TrackableCount> trackableOwnedCounts = null;

    @SerializedName("referenceCode")
    public String referenceCode = null;

    @SerializedName("username")
    public String username = null;

    @SerializedName("avatarUrl")
    public String avatarUrl = null;

    /**
     * Fields are compared by value, so a copy parsed from the same JSON equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The check needs the exact class, so an instance of a subclass is never equal to a plain
        // User, even when every field is the same.
        if (o == null || User.class != o.getClass()) {
            return false;
        }
        User user = (User) o;
        // ObjectUtils.equals treats two nulls as equal and one null against a value as unequal, so
        // fields that are absent on both sides still match.
        return ObjectUtils.equals(membershipLevelId, user.membershipLevelId) &&
                ObjectUtils.equals(joinedDateUtc, user.joinedDateUtc) &&
                ObjectUtils.equals(findCount, user.findCount) &&
                ObjectUtils.equals(hideCount, user.hideCount) &&
                ObjectUtils.equals(favoritePoints, user.favoritePoints) &&
                ObjectUtils.equals(awardedFavoritePoints, user.awardedFavoritePoints) &&
                ObjectUtils.equals(homeCoordinates, user.homeCoordinates) &&
                ObjectUtils.equals(geocacheLimits, user.geocacheLimits) &&
                ObjectUtils.equals(profileText, user.profileText) &&
                ObjectUtils.equals(bannerUrl, user.bannerUrl) &&
                ObjectUtils.equals(url, user.url) &&
                ObjectUtils.equals(isFriend, user.isFriend) &&
                ObjectUtils.equals(optedInFriendSharing, user.optedInFriendSharing) &&
                ObjectUtils.equals(allowsFriendRequests, user.allowsFriendRequests) &&
                ObjectUtils.equals(souvenirCount, user.souvenirCount) &&
                ObjectUtils.equals(geocacheFindCounts, user.geocacheFindCounts) &&
                ObjectUtils.equals(geocacheHideCounts, user.geocacheHideCounts) &&
                ObjectUtils.equals(trackableFindCounts, user.trackableFindCounts) &&
                ObjectUtils.equals(trackableOwnedCounts, user.trackableOwnedCounts) &&
                ObjectUtils.equals(referenceCode, user.referenceCode) &&
                ObjectUtils.equals(username, user.username) &&
                ObjectUtils.equals(avatarUrl, user.avatarUrl);
    }

    /**
     * Getters return the stored reference itself, so a caller that changes a returned list changes
     * this object and its hash code.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Integer getFavoritePoints() {
        return favoritePoints;
    }

    public Integer getFindCount() {
        return findCount;
    }

    /**
     * This may be null when the JSON had no such key, so callers must check before iterating.
     */
    public List<GeocacheCount> getGeocacheFindCounts() {
        return geocacheFindCounts;
    }

    public List<GeocacheCount> getGeocacheHideCounts() {
        return geocacheHideCounts;
    }

    public Integer getHideCount() {
        return hideCount;
    }

    public Coordinates getHomeCoordinates() {
        return homeCoordinates;
    }

    public Integer getMembershipLevelId() {
        return membershipLevelId;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public List<TrackableCount> getTrackableFindCounts() {
        return trackableFindCounts;
    }

    public List<TrackableCount> getTrackableOwnedCounts() {
        return trackableOwnedCounts;
    }

    public String getUsername() {
        return username;
    }

    /**
     * It uses the same fields as equals, which keeps equal objects at equal hashes. A change to
     * any field after the object has gone into a HashSet or HashMap key moves its hash, and the
     * entry can no longer be found.
     */
    @Override
    public int hashCode() {
        // hashCodeMulti starts at 1 and folds in each value as 31 times the running hash plus the
        // value's hash, counting null as 0, so the field order here matters.
        return ObjectUtils.hashCodeMulti(membershipLevelId, joinedDateUtc, findCount, hideCount, favoritePoints, awardedFavoritePoints, homeCoordinates, geocacheLimits, profileText, bannerUrl, url, isFriend, optedInFriendSharing, allowsFriendRequests, souvenirCount, geocacheFindCounts, geocacheHideCounts, trackableFindCounts, trackableOwnedCounts, referenceCode, username, avatarUrl);
    }

    /**
     * Only referenceCode and username have setters; every other field is changed through its
     * public field.
     */
    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * A null value prints as the text "null". Otherwise each line break gains four spaces, so a
     * nested value's text "a\nb" comes out as "a\n    b" and lines up under its field name.
     */
    public final String toIndentedString(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.toString().replace("\n", "\n    ");
    }

    /**
     * The output opens with "class User {", has one "    name: value" line per field in
     * declaration order, and ends with "}". Nested objects and lists go through toIndentedString
     * so their inner lines stay indented.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("class User {\n").append("    membershipLevelId: ");
        sb.append(toIndentedString(membershipLevelId)).append("\n").append("    joinedDateUtc: ");
        sb.append(toIndentedString(joinedDateUtc)).append("\n").append("    findCount: ");
        sb.append(toIndentedString(findCount)).append("\n").append("    hideCount: ");
        sb.append(toIndentedString(hideCount)).append("\n").append("    favoritePoints: ");
        sb.append(toIndentedString(favoritePoints)).append("\n").append("    awardedFavoritePoints: ");
        sb.append(toIndentedString(awardedFavoritePoints)).append("\n").append("    homeCoordinates: ");
        sb.append(toIndentedString(homeCoordinates)).append("\n").append("    geocacheLimits: ");
        sb.append(toIndentedString(geocacheLimits)).append("\n").append("    profileText: ");
        sb.append(toIndentedString(profileText)).append("\n").append("    bannerUrl: ");
        sb.append(toIndentedString(bannerUrl)).append("\n").append("    url: ");
        sb.append(toIndentedString(url)).append("\n").append("    isFriend: ");
        sb.append(toIndentedString(isFriend)).append("\n").append("    optedInFriendSharing: ");
        sb.append(toIndentedString(optedInFriendSharing)).append("\n").append("    allowsFriendRequests: ");
        sb.append(toIndentedString(allowsFriendRequests)).append("\n").append("    souvenirCount: ");
        sb.append(toIndentedString(souvenirCount)).append("\n").append("    geocacheFindCounts: ");
        sb.append(toIndentedString(geocacheFindCounts)).append("\n").append("    geocacheHideCounts: ");
        sb.append(toIndentedString(geocacheHideCounts)).append("\n").append("    trackableFindCounts: ");
        sb.append(toIndentedString(trackableFindCounts)).append("\n").append("    trackableOwnedCounts: ");
        sb.append(toIndentedString(trackableOwnedCounts)).append("\n").append("    referenceCode: ");
        sb.append(toIndentedString(referenceCode)).append("\n").append("    username: ");
        sb.append(toIndentedString(username)).append("\n").append("    avatarUrl: ");
        return sb.append(toIndentedString(avatarUrl)).append("\n").append("}").toString();
    }
}
