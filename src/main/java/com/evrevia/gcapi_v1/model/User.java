package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

import java.util.List;

/**
 * JSON model of a user profile. Every field starts as null, so anything the response leaves out
 * stays null rather than zero or false, and callers of the getters must handle null.
 */
public class User {

    @c_2("membershipLevelId")
    public Integer membershipLevelId = null;

    @c_2("joinedDateUtc")
    public String joinedDateUtc = null;

    @c_2("findCount")
    public Integer findCount = null;

    @c_2("hideCount")
    public Integer hideCount = null;

    @c_2("favoritePoints")
    public Integer favoritePoints = null;

    @c_2("awardedFavoritePoints")
    public Integer awardedFavoritePoints = null;

    @c_2("homeCoordinates")
    public Coordinates homeCoordinates = null;

    @c_2("geocacheLimits")
    public GeocacheLimit geocacheLimits = null;

    @c_2("profileText")
    public String profileText = null;

    @c_2("bannerUrl")
    public String bannerUrl = null;

    @c_2("url")
    public String url = null;

    @c_2("isFriend")
    public Boolean isFriend = null;

    @c_2("optedInFriendSharing")
    public Boolean optedInFriendSharing = null;

    @c_2("allowsFriendRequests")
    public Boolean allowsFriendRequests = null;

    @c_2("souvenirCount")
    public Integer souvenirCount = null;

    @c_2("geocacheFindCounts")
    public List<GeocacheCount> geocacheFindCounts = null;

    @c_2("geocacheHideCounts")
    public List<GeocacheCount> geocacheHideCounts = null;

    @c_2("trackableFindCounts")
    public List<TrackableCount> trackableFindCounts = null;

    @c_2("trackableOwnedCounts")
    public List<TrackableCount> trackableOwnedCounts = null;

    @c_2("referenceCode")
    public String referenceCode = null;

    @c_2("username")
    public String username = null;

    @c_2("avatarUrl")
    public String avatarUrl = null;

    @Override
    public boolean equals(Object o) {
        // Compares all twenty-two fields in the same order hashCode lists them. A new field has to
        // be added here, in hashCode and in toString together, or two equal users could hash
        // differently.
        if (this == o) {
            return true;
        }
        // An exact class match rather than instanceof, so an instance of a subclass never equals a
        // plain User.
        if (o == null || User.class != o.getClass()) {
            return false;
        }
        User user = (User) o;
        return l.a.a.b.c_2.a(membershipLevelId, user.membershipLevelId) &&
                l.a.a.b.c_2.a(joinedDateUtc, user.joinedDateUtc) &&
                l.a.a.b.c_2.a(findCount, user.findCount) &&
                l.a.a.b.c_2.a(hideCount, user.hideCount) &&
                l.a.a.b.c_2.a(favoritePoints, user.favoritePoints) &&
                l.a.a.b.c_2.a(awardedFavoritePoints, user.awardedFavoritePoints) &&
                l.a.a.b.c_2.a(homeCoordinates, user.homeCoordinates) &&
                l.a.a.b.c_2.a(geocacheLimits, user.geocacheLimits) &&
                l.a.a.b.c_2.a(profileText, user.profileText) &&
                l.a.a.b.c_2.a(bannerUrl, user.bannerUrl) &&
                l.a.a.b.c_2.a(url, user.url) &&
                l.a.a.b.c_2.a(isFriend, user.isFriend) &&
                l.a.a.b.c_2.a(optedInFriendSharing, user.optedInFriendSharing) &&
                l.a.a.b.c_2.a(allowsFriendRequests, user.allowsFriendRequests) &&
                l.a.a.b.c_2.a(souvenirCount, user.souvenirCount) &&
                l.a.a.b.c_2.a(geocacheFindCounts, user.geocacheFindCounts) &&
                l.a.a.b.c_2.a(geocacheHideCounts, user.geocacheHideCounts) &&
                l.a.a.b.c_2.a(trackableFindCounts, user.trackableFindCounts) &&
                l.a.a.b.c_2.a(trackableOwnedCounts, user.trackableOwnedCounts) &&
                l.a.a.b.c_2.a(referenceCode, user.referenceCode) &&
                l.a.a.b.c_2.a(username, user.username) &&
                l.a.a.b.c_2.a(avatarUrl, user.avatarUrl);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Integer getFavoritePoints() {
        return favoritePoints;
    }

    public Integer getFindCount() {
        return findCount;
    }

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

    @Override
    public int hashCode() {
        // Must name exactly the fields equals compares, so that equal users always give the same
        // hash.
        return l.a.a.b.c_2.a(membershipLevelId, joinedDateUtc, findCount, hideCount, favoritePoints, awardedFavoritePoints, homeCoordinates, geocacheLimits, profileText, bannerUrl, url, isFriend, optedInFriendSharing, allowsFriendRequests, souvenirCount, geocacheFindCounts, geocacheHideCounts, trackableFindCounts, trackableOwnedCounts, referenceCode, username, avatarUrl);
    }

    /**
     * Only referenceCode and username have setters. Other fields are assigned directly through
     * their public declarations.
     */
    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Indents every line after the first by four spaces, so nested model output lines up under its
     * field label. A null value prints as the text "null".
     */
    public final String toIndentedString(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.toString().replace("\n", "\n    ");
    }

    public String toString() {
        // Each line passes one field together with the label of the field on the following line. A
        // field and its label must therefore move together when reordering.
        StringBuilder sb = a_2.b("class User {\n", "    membershipLevelId: ");
        a_2.a(this, membershipLevelId, sb, "\n", "    joinedDateUtc: ");
        a_2.a(this, joinedDateUtc, sb, "\n", "    findCount: ");
        a_2.a(this, findCount, sb, "\n", "    hideCount: ");
        a_2.a(this, hideCount, sb, "\n", "    favoritePoints: ");
        a_2.a(this, favoritePoints, sb, "\n", "    awardedFavoritePoints: ");
        a_2.a(this, awardedFavoritePoints, sb, "\n", "    homeCoordinates: ");
        a_2.a(this, homeCoordinates, sb, "\n", "    geocacheLimits: ");
        a_2.a(this, geocacheLimits, sb, "\n", "    profileText: ");
        a_2.a(this, profileText, sb, "\n", "    bannerUrl: ");
        a_2.a(this, bannerUrl, sb, "\n", "    url: ");
        a_2.a(this, url, sb, "\n", "    isFriend: ");
        a_2.a(this, isFriend, sb, "\n", "    optedInFriendSharing: ");
        a_2.a(this, optedInFriendSharing, sb, "\n", "    allowsFriendRequests: ");
        a_2.a(this, allowsFriendRequests, sb, "\n", "    souvenirCount: ");
        a_2.a(this, souvenirCount, sb, "\n", "    geocacheFindCounts: ");
        a_2.a(this, geocacheFindCounts, sb, "\n", "    geocacheHideCounts: ");
        a_2.a(this, geocacheHideCounts, sb, "\n", "    trackableFindCounts: ");
        a_2.a(this, trackableFindCounts, sb, "\n", "    trackableOwnedCounts: ");
        a_2.a(this, trackableOwnedCounts, sb, "\n", "    referenceCode: ");
        a_2.a(this, referenceCode, sb, "\n", "    username: ");
        a_2.a(this, username, sb, "\n", "    avatarUrl: ");
        // avatarUrl is the last field, so there is no further label to carry and it is appended on
        // its own before the closing brace.
        return sb.append(toIndentedString(avatarUrl)).append("\n").append("}").toString();
    }
}
