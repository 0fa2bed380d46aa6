/*
 * Holds a user's profile, built either from a JSON response text or from a Parcel. The JSON
 * constructor reads the User fields under Profile, then tries the home coordinates and the
 * PublicProfile part, leaving their fields null when they fail. writeToParcel and CREATOR's
 * readProfile move all fourteen fields in one fixed order, which both must keep.
 */
package com.evrevia.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.util.DateFormatter;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;

public class UserProfile implements Parcelable {

    public String avatarUrl;
    public int findCount;
    public int hideCount;
    public long id;
    public String publicGuid;
    public String userName;
    public String memberType;
    public String memberSince;
    public String lastVisit;
    public String location;
    public String occupation;
    public String forumTitle;
    public String homeCoordinates;
    public int memberTypeId;

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel in) {
            return readProfile(in);
        }

        public UserProfile[] newArray(int size) {
            return newProfileArray(size);
        }

        // Reads in exactly the order writeToParcel writes. Parcel carries no field names, so a
        // swapped or missing read shifts every later value.
        public UserProfile readProfile(Parcel in) {
            UserProfile result = new UserProfile();
            result.avatarUrl = in.readString();
            result.findCount = in.readInt();
            result.hideCount = in.readInt();
            result.id = in.readLong();
            result.publicGuid = in.readString();
            result.userName = in.readString();
            result.memberType = in.readString();
            result.memberSince = in.readString();
            result.lastVisit = in.readString();
            result.location = in.readString();
            result.occupation = in.readString();
            result.forumTitle = in.readString();
            result.homeCoordinates = in.readString();
            result.memberTypeId = in.readInt();
            return result;
        }

        public UserProfile[] newProfileArray(int size) {
            return new UserProfile[size];
        }

    };

    /**
     * Used only by readProfile, which fills every field itself.
     */
    private UserProfile() {
    }

    /**
     * Apart from the coordinates, the Profile.User fields are read outside any catch, so an
     * exception from them ends construction and reaches the caller.
     */
    public UserProfile(String profileInString) throws JSONException {
        final JsonParser parser = new JsonParser(profileInString);

        final JsonObject root = (JsonObject) parser.parse();
        JsonObject user = root.getJsonObject("Profile").getJsonObject("User");

        this.avatarUrl = user.getString("AvatarUrl");
        this.findCount = user.getInt("FindCount");
        this.hideCount = user.getInt("HideCount");
        this.publicGuid = user.getString("PublicGuid");
        try {
            // Stored as "latitude/longitude" text: 47.5 and 8.25 give "47.5/8.25". If
            // HomeCoordinates is missing or unreadable, the exception is dropped and the field
            // stays null.
            this.homeCoordinates = user.getJsonObject("HomeCoordinates").getDouble("Latitude") + "/"
                    + user.getJsonObject("HomeCoordinates").getDouble("Longitude");
        } catch (Exception ignored) {
        }
        this.id = user.getLong("Id");
        this.userName = user.getString("UserName");
        this.memberType = user.getJsonObject("MemberType").getString("MemberTypeName");
        this.memberTypeId = user.getJsonObject("MemberType").getInt("MemberTypeId");

        // The steps run in order inside one try, so a JSONException at MemberSince leaves
        // lastVisit, location, occupation and forumTitle null too, while the User fields above are
        // kept.
        try {
            JsonObject publicProfile = root.getJsonObject("Profile").getJsonObject("PublicProfile");
            // Both dates go through GcApiClient.parseDate and then DateFormatter.formatLongDate,
            // so these fields hold display text rather than the raw API values.
            this.memberSince = DateFormatter.formatLongDate(
                    GcApiClient.parseDate(publicProfile.getString("MemberSince")));
            this.lastVisit = DateFormatter.formatLongDate(
                    GcApiClient.parseDate(publicProfile.getString("LastVisit")));
            this.location = publicProfile.getString("Location");
            this.occupation = publicProfile.getString("Occupation");
            this.forumTitle = publicProfile.getString("ForumTitle");
        } catch (JSONException ignored) {
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror readProfile: a new field needs a matching write and read at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.avatarUrl);
        dest.writeInt(this.findCount);
        dest.writeInt(this.hideCount);
        dest.writeLong(this.id);
        dest.writeString(this.publicGuid);
        dest.writeString(this.userName);
        dest.writeString(this.memberType);
        dest.writeString(this.memberSince);
        dest.writeString(this.lastVisit);
        dest.writeString(this.location);
        dest.writeString(this.occupation);
        dest.writeString(this.forumTitle);
        dest.writeString(this.homeCoordinates);
        dest.writeInt(this.memberTypeId);
    }

}
