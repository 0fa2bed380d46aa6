/*
 * Holds an adventure record that Gson reads from and writes to JSON, mapping each capitalized JSON
 * key to a field through @SerializedName. Gson fills the private fields by reflection, so the
 * class needs no setters or constructor. The two nested enums, Visibility and PlayableStatus,
 * carry their own TypeAdapters so they travel as bare integers instead of constant names, and both
 * decode by matching the integer's text in fromValue. Every field starts null, so a key missing
 * from the JSON leaves its field null. equals, hashCode and toString each walk the full field
 * list, so a new field must be added to all three to take part in comparison, hashing and
 * printing.
 */
package com.evrevia.gcapi_labs.model;

import com.evrevia.gcapi_labs.converter.ObjectUtil;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.OffsetDateTime;

/**
 * No constructor is declared, so the implicit no-argument one runs the null field initializers
 * before Gson writes any values from the JSON.
 */
public class AdventureModel {
    /**
     * Gson's built-in UUID adapter reads this from the JSON string form of a UUID.
     */
    @SerializedName("Id")
    private UUID id = null;

    @SerializedName("Title")
    private String title = null;

    @SerializedName("Description")
    private String description = null;


    /**
     * Visibility of the adventure, serialized as its integer value.
     */
    @JsonAdapter(Visibility.VisibilityAdapter.class)
    public enum Visibility {
        /**
         * Written as 0; fromValue("0") maps back to this constant.
         */
        INVISIBLE(0),

        PRIVATE(1),

        /**
         * Written as 2; fromValue("2") returns PUBLIC.
         */
        PUBLIC(2);
        /**
         * Each constant holds a distinct number, so fromValue can return the first match without
         * ambiguity.
         */
        private Integer value;

        Visibility(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Returns the number as text, not the constant name, so PRIVATE prints as "1". This is
         * also the text fromValue compares against, so fromValue(v.toString()) returns v.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Scans values() in declaration order and compares String.valueOf of each number with text
         * as an exact string match. Text such as "02" or " 2" matches nothing, and null text
         * matches nothing because equals(null) is false.
         */
        public static Visibility fromValue(String text) {
            for (Visibility b : Visibility.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // Reached for any text outside "0", "1" and "2", for example "5". During JSON reading
            // this null becomes the field value instead of an error.
            return null;
        }

        public static class VisibilityAdapter extends TypeAdapter<Visibility> {
            @Override
            public void write(final com.google.gson.stream.JsonWriter jsonWriter, final Visibility enumeration) throws IOException {
                // Emits the JSON number, for example PUBLIC becomes 2 rather than "PUBLIC".
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public Visibility read(final com.google.gson.stream.JsonReader jsonReader) throws IOException {
                // The integer is turned back into text so that reading shares fromValue's string
                // match. JSON 1 becomes "1" and then PRIVATE, while JSON 7 becomes "7" and then
                // null.
                Integer value = jsonReader.nextInt();
                return Visibility.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Filled through VisibilityAdapter, so it holds null when the JSON number matches no constant.
     */
    @SerializedName("Visibility")
    private Visibility visibility = null;

    @SerializedName("Hashtag")
    private String hashtag = null;

    @SerializedName("CompletedGeocachesCount")
    private Integer completedGeocachesCount = null;

    @SerializedName("TotalGeocachesCount")
    private Integer totalGeocachesCount = null;

    @SerializedName("KeyImageUrl")
    private String keyImageUrl = null;

    @SerializedName("Location")
    private GeoLocation location = null;


    /**
     * Playable status of the adventure, serialized as its integer value.
     */
    @JsonAdapter(PlayableStatus.PlayableStatusAdapter.class)
    public enum PlayableStatus {
        /**
         * Constants are named only by their numbers. The same integer encoding as Visibility
         * applies, with five accepted values from -1 to 3.
         */
        NUMBER_0(0),

        NUMBER_1(1),

        NUMBER_2(2),

        NUMBER_3(3),

        /**
         * The text match works for the negative value because String.valueOf(-1) is "-1", so JSON
         * -1 decodes to NUMBER_MINUS_1.
         */
        NUMBER_MINUS_1(-1);
        private Integer value;

        PlayableStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Prints the number, for example "-1" for NUMBER_MINUS_1, which keeps toString and
            // fromValue in step.
            return String.valueOf(value);
        }

        /**
         * Uses the same exact-text scan as Visibility.fromValue. "3" returns NUMBER_3, while "4"
         * or null text returns null.
         */
        public static PlayableStatus fromValue(String text) {
            for (PlayableStatus b : PlayableStatus.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        public static class PlayableStatusAdapter extends TypeAdapter<PlayableStatus> {
            @Override
            public void write(final com.google.gson.stream.JsonWriter jsonWriter, final PlayableStatus enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public PlayableStatus read(final com.google.gson.stream.JsonReader jsonReader) throws IOException {
                // JSON 2 reads as the int 2, then becomes "2" and then NUMBER_2. A number outside
                // -1 to 3 yields null.
                Integer value = jsonReader.nextInt();
                return PlayableStatus.fromValue(String.valueOf(value));
            }
        }
    }

    @SerializedName("PlayableStatus")
    private PlayableStatus playableStatus = null;

    @SerializedName("IsComplete")
    private Boolean isComplete = null;

    @SerializedName("TimeRemaining")
    private String timeRemaining = null;

    @SerializedName("ShortUrl")
    private String shortUrl = null;

    @SerializedName("HideTitleDisplay")
    private Boolean hideTitleDisplay = null;

    @SerializedName("IsTest")
    private Boolean isTest = null;

    @SerializedName("OfflineCapable")
    private Boolean offlineCapable = null;

    @SerializedName("KeyImage")
    private ImageInfo keyImage = null;

    @SerializedName("CoverImage")
    private ImageInfo coverImage = null;

    @SerializedName("SmartLinkString")
    private String smartLinkString = null;

    @SerializedName("ClonedSourceAdventureId")
    private UUID clonedSourceAdventureId = null;

    @SerializedName("TestAdventureId")
    private UUID testAdventureId = null;

    @SerializedName("LastUpdateDateTimeUtc")
    private OffsetDateTime lastUpdateDateTimeUtc = null;

    @SerializedName("AwardImageUrl")
    private String awardImageUrl = null;

    @SerializedName("AwardVideoYouTubeId")
    private String awardVideoYouTubeId = null;

    @SerializedName("AwardMessage")
    private String awardMessage = null;

    /**
     * This list holds GeocacheModel elements under the GeocacheSummaries key.
     * geocacheSummaryModels is a separate list of a different element type under its own key, and
     * equals and hashCode treat the two separately.
     */
    @SerializedName("GeocacheSummaries")
    private List<GeocacheModel> geocacheSummaries = null;

    @SerializedName("SponsorWebSite")
    private WebSite sponsorWebSite = null;

    @SerializedName("StartDateTimeUtc")
    private OffsetDateTime startDateTimeUtc = null;

    @SerializedName("EndDateTimeUtc")
    private OffsetDateTime endDateTimeUtc = null;

    @SerializedName("Duration")
    private String duration = null;

    @SerializedName("GracePeriodDuration")
    private String gracePeriodDuration = null;

    @SerializedName("GamePlayTimeZoneId")
    private String gamePlayTimeZoneId = null;

    @SerializedName("EndOnFirstToFind")
    private Boolean endOnFirstToFind = null;

    @SerializedName("OwnerUsername")
    private String ownerUsername = null;

    @SerializedName("ThemeId")
    private UUID themeId = null;

    @SerializedName("StaticMapImageUrl")
    private String staticMapImageUrl = null;

    @SerializedName("AwardWebSite")
    private WebSite awardWebSite = null;

    @SerializedName("EndTimeUtc")
    private OffsetDateTime endTimeUtc = null;

    @SerializedName("NumberOfGeocachesRequiredForCompletion")
    private Integer numberOfGeocachesRequiredForCompletion = null;

    @SerializedName("GeocacheSummaryModels")
    private List<GeocacheSummaryModel> geocacheSummaryModels = null;

    @SerializedName("AwardImage")
    private ImageInfo awardImage = null;

    @SerializedName("HasParticipants")
    private Boolean hasParticipants = null;

    @SerializedName("IsShareable")
    private Boolean isShareable = null;

    @SerializedName("OwnerId")
    private UUID ownerId = null;

    @SerializedName("StaticMapImage")
    private ImageInfo staticMapImage = null;

    @SerializedName("AwardImageAsBase64String")
    private String awardImageAsBase64String = null;

    @SerializedName("CoverImageAsBase64String")
    private String coverImageAsBase64String = null;

    @SerializedName("KeyImageAsBase64String")
    private String keyImageAsBase64String = null;

    @SerializedName("StaticMapImageAsBase64String")
    private String staticMapImageAsBase64String = null;

    @SerializedName("DeleteAwardImage")
    private Boolean deleteAwardImage = null;

    @SerializedName("DeleteCoverImage")
    private Boolean deleteCoverImage = null;

    @SerializedName("DeleteKeyImage")
    private Boolean deleteKeyImage = null;

    @SerializedName("DeleteStaticMapImage")
    private Boolean deleteStaticMapImage = null;

    @SerializedName("IsLinear")
    private Boolean isLinear = null;

    /**
     * Get id
     *
     * @return id
     **/
    public UUID getId() {
        return id;
    }


    /**
     * Get title
     *
     * @return title
     **/
    public String getTitle() {
        return title;
    }


    /**
     * Get visibility
     *
     * @return visibility
     **/
    public Visibility getVisibility() {
        return visibility;
    }


    /**
     * Get totalGeocachesCount
     *
     * @return totalGeocachesCount
     **/
    public Integer getTotalGeocachesCount() {
        return totalGeocachesCount;
    }


    /**
     * Get keyImageUrl
     *
     * @return keyImageUrl
     **/
    public String getKeyImageUrl() {
        return keyImageUrl;
    }


    /**
     * Get geocacheSummaries
     *
     * @return geocacheSummaries
     **/
    public List<GeocacheModel> getGeocacheSummaries() {
        return geocacheSummaries;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        // An identity match returns at once without walking every field.
        if (this == o) {
            return true;
        }
        // Uses getClass instead of instanceof, so an instance of a subclass never equals an
        // AdventureModel, even with identical field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdventureModel adventureModel = (AdventureModel) o;
        // Compares every field through ObjectUtil.equal in declaration order. The && chain stops
        // at the first mismatch, so two records with different ids are rejected after one
        // comparison.
        return ObjectUtil.equal(this.id, adventureModel.id) &&
                ObjectUtil.equal(this.title, adventureModel.title) &&
                ObjectUtil.equal(this.description, adventureModel.description) &&
                ObjectUtil.equal(this.visibility, adventureModel.visibility) &&
                ObjectUtil.equal(this.hashtag, adventureModel.hashtag) &&
                ObjectUtil.equal(this.completedGeocachesCount, adventureModel.completedGeocachesCount) &&
                ObjectUtil.equal(this.totalGeocachesCount, adventureModel.totalGeocachesCount) &&
                ObjectUtil.equal(this.keyImageUrl, adventureModel.keyImageUrl) &&
                ObjectUtil.equal(this.location, adventureModel.location) &&
                ObjectUtil.equal(this.playableStatus, adventureModel.playableStatus) &&
                ObjectUtil.equal(this.isComplete, adventureModel.isComplete) &&
                ObjectUtil.equal(this.timeRemaining, adventureModel.timeRemaining) &&
                ObjectUtil.equal(this.shortUrl, adventureModel.shortUrl) &&
                ObjectUtil.equal(this.hideTitleDisplay, adventureModel.hideTitleDisplay) &&
                ObjectUtil.equal(this.isTest, adventureModel.isTest) &&
                ObjectUtil.equal(this.offlineCapable, adventureModel.offlineCapable) &&
                ObjectUtil.equal(this.keyImage, adventureModel.keyImage) &&
                ObjectUtil.equal(this.coverImage, adventureModel.coverImage) &&
                ObjectUtil.equal(this.smartLinkString, adventureModel.smartLinkString) &&
                ObjectUtil.equal(this.clonedSourceAdventureId, adventureModel.clonedSourceAdventureId) &&
                ObjectUtil.equal(this.testAdventureId, adventureModel.testAdventureId) &&
                ObjectUtil.equal(this.lastUpdateDateTimeUtc, adventureModel.lastUpdateDateTimeUtc) &&
                ObjectUtil.equal(this.awardImageUrl, adventureModel.awardImageUrl) &&
                ObjectUtil.equal(this.awardVideoYouTubeId, adventureModel.awardVideoYouTubeId) &&
                ObjectUtil.equal(this.awardMessage, adventureModel.awardMessage) &&
                ObjectUtil.equal(this.geocacheSummaries, adventureModel.geocacheSummaries) &&
                ObjectUtil.equal(this.sponsorWebSite, adventureModel.sponsorWebSite) &&
                ObjectUtil.equal(this.startDateTimeUtc, adventureModel.startDateTimeUtc) &&
                ObjectUtil.equal(this.endDateTimeUtc, adventureModel.endDateTimeUtc) &&
                ObjectUtil.equal(this.duration, adventureModel.duration) &&
                ObjectUtil.equal(this.gracePeriodDuration, adventureModel.gracePeriodDuration) &&
                ObjectUtil.equal(this.gamePlayTimeZoneId, adventureModel.gamePlayTimeZoneId) &&
                ObjectUtil.equal(this.endOnFirstToFind, adventureModel.endOnFirstToFind) &&
                ObjectUtil.equal(this.ownerUsername, adventureModel.ownerUsername) &&
                ObjectUtil.equal(this.themeId, adventureModel.themeId) &&
                ObjectUtil.equal(this.staticMapImageUrl, adventureModel.staticMapImageUrl) &&
                ObjectUtil.equal(this.awardWebSite, adventureModel.awardWebSite) &&
                ObjectUtil.equal(this.endTimeUtc, adventureModel.endTimeUtc) &&
                ObjectUtil.equal(this.numberOfGeocachesRequiredForCompletion, adventureModel.numberOfGeocachesRequiredForCompletion) &&
                ObjectUtil.equal(this.geocacheSummaryModels, adventureModel.geocacheSummaryModels) &&
                ObjectUtil.equal(this.awardImage, adventureModel.awardImage) &&
                ObjectUtil.equal(this.hasParticipants, adventureModel.hasParticipants) &&
                ObjectUtil.equal(this.isShareable, adventureModel.isShareable) &&
                ObjectUtil.equal(this.ownerId, adventureModel.ownerId) &&
                ObjectUtil.equal(this.staticMapImage, adventureModel.staticMapImage) &&
                ObjectUtil.equal(this.awardImageAsBase64String, adventureModel.awardImageAsBase64String) &&
                ObjectUtil.equal(this.coverImageAsBase64String, adventureModel.coverImageAsBase64String) &&
                ObjectUtil.equal(this.keyImageAsBase64String, adventureModel.keyImageAsBase64String) &&
                ObjectUtil.equal(this.staticMapImageAsBase64String, adventureModel.staticMapImageAsBase64String) &&
                ObjectUtil.equal(this.deleteAwardImage, adventureModel.deleteAwardImage) &&
                ObjectUtil.equal(this.deleteCoverImage, adventureModel.deleteCoverImage) &&
                ObjectUtil.equal(this.deleteKeyImage, adventureModel.deleteKeyImage) &&
                ObjectUtil.equal(this.deleteStaticMapImage, adventureModel.deleteStaticMapImage) &&
                ObjectUtil.equal(this.isLinear, adventureModel.isLinear);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, in the same order. A field added to one of
        // the two methods but not the other would let equal objects hash differently.
        return ObjectUtil.hash(id, title, description, visibility, hashtag, completedGeocachesCount, totalGeocachesCount, keyImageUrl, location, playableStatus, isComplete, timeRemaining, shortUrl, hideTitleDisplay, isTest, offlineCapable, keyImage, coverImage, smartLinkString, clonedSourceAdventureId, testAdventureId, lastUpdateDateTimeUtc, awardImageUrl, awardVideoYouTubeId, awardMessage, geocacheSummaries, sponsorWebSite, startDateTimeUtc, endDateTimeUtc, duration, gracePeriodDuration, gamePlayTimeZoneId, endOnFirstToFind, ownerUsername, themeId, staticMapImageUrl, awardWebSite, endTimeUtc, numberOfGeocachesRequiredForCompletion, geocacheSummaryModels, awardImage, hasParticipants, isShareable, ownerId, staticMapImage, awardImageAsBase64String, coverImageAsBase64String, keyImageAsBase64String, staticMapImageAsBase64String, deleteAwardImage, deleteCoverImage, deleteKeyImage, deleteStaticMapImage, isLinear);
    }

    @Override
    public String toString() {

        // The output has one line per field inside "class AdventureModel { … }", with nested
        // values passed through formatValue so their own lines stay indented under the field
        // label.
        StringBuilder sb = new StringBuilder();
        sb.append("class AdventureModel {\n");

        sb.append("    id: ").append(formatValue(id)).append("\n");
        sb.append("    title: ").append(formatValue(title)).append("\n");
        sb.append("    description: ").append(formatValue(description)).append("\n");
        // Prints the enum's number, for example "visibility: 2" for PUBLIC, because
        // Visibility.toString returns the value.
        sb.append("    visibility: ").append(formatValue(visibility)).append("\n");
        sb.append("    hashtag: ").append(formatValue(hashtag)).append("\n");
        sb.append("    completedGeocachesCount: ").append(formatValue(completedGeocachesCount)).append("\n");
        sb.append("    totalGeocachesCount: ").append(formatValue(totalGeocachesCount)).append("\n");
        sb.append("    keyImageUrl: ").append(formatValue(keyImageUrl)).append("\n");
        // The GeoLocation prints over several lines; formatValue adds four spaces after each of
        // its line breaks so its fields sit one level deeper than this label.
        sb.append("    location: ").append(formatValue(location)).append("\n");
        sb.append("    playableStatus: ").append(formatValue(playableStatus)).append("\n");
        sb.append("    isComplete: ").append(formatValue(isComplete)).append("\n");
        sb.append("    timeRemaining: ").append(formatValue(timeRemaining)).append("\n");
        sb.append("    shortUrl: ").append(formatValue(shortUrl)).append("\n");
        sb.append("    hideTitleDisplay: ").append(formatValue(hideTitleDisplay)).append("\n");
        sb.append("    isTest: ").append(formatValue(isTest)).append("\n");
        sb.append("    offlineCapable: ").append(formatValue(offlineCapable)).append("\n");
        sb.append("    keyImage: ").append(formatValue(keyImage)).append("\n");
        sb.append("    coverImage: ").append(formatValue(coverImage)).append("\n");
        sb.append("    smartLinkString: ").append(formatValue(smartLinkString)).append("\n");
        sb.append("    clonedSourceAdventureId: ").append(formatValue(clonedSourceAdventureId)).append("\n");
        sb.append("    testAdventureId: ").append(formatValue(testAdventureId)).append("\n");
        sb.append("    lastUpdateDateTimeUtc: ").append(formatValue(lastUpdateDateTimeUtc)).append("\n");
        sb.append("    awardImageUrl: ").append(formatValue(awardImageUrl)).append("\n");
        sb.append("    awardVideoYouTubeId: ").append(formatValue(awardVideoYouTubeId)).append("\n");
        sb.append("    awardMessage: ").append(formatValue(awardMessage)).append("\n");
        // Printed with the list's own toString. Any line breaks inside it are indented the same
        // way as a nested object.
        sb.append("    geocacheSummaries: ").append(formatValue(geocacheSummaries)).append("\n");
        sb.append("    sponsorWebSite: ").append(formatValue(sponsorWebSite)).append("\n");
        sb.append("    startDateTimeUtc: ").append(formatValue(startDateTimeUtc)).append("\n");
        sb.append("    endDateTimeUtc: ").append(formatValue(endDateTimeUtc)).append("\n");
        sb.append("    duration: ").append(formatValue(duration)).append("\n");
        sb.append("    gracePeriodDuration: ").append(formatValue(gracePeriodDuration)).append("\n");
        sb.append("    gamePlayTimeZoneId: ").append(formatValue(gamePlayTimeZoneId)).append("\n");
        sb.append("    endOnFirstToFind: ").append(formatValue(endOnFirstToFind)).append("\n");
        sb.append("    ownerUsername: ").append(formatValue(ownerUsername)).append("\n");
        sb.append("    themeId: ").append(formatValue(themeId)).append("\n");
        sb.append("    staticMapImageUrl: ").append(formatValue(staticMapImageUrl)).append("\n");
        sb.append("    awardWebSite: ").append(formatValue(awardWebSite)).append("\n");
        sb.append("    endTimeUtc: ").append(formatValue(endTimeUtc)).append("\n");
        sb.append("    numberOfGeocachesRequiredForCompletion: ").append(formatValue(numberOfGeocachesRequiredForCompletion)).append("\n");
        sb.append("    geocacheSummaryModels: ").append(formatValue(geocacheSummaryModels)).append("\n");
        sb.append("    awardImage: ").append(formatValue(awardImage)).append("\n");
        sb.append("    hasParticipants: ").append(formatValue(hasParticipants)).append("\n");
        sb.append("    isShareable: ").append(formatValue(isShareable)).append("\n");
        sb.append("    ownerId: ").append(formatValue(ownerId)).append("\n");
        sb.append("    staticMapImage: ").append(formatValue(staticMapImage)).append("\n");
        sb.append("    awardImageAsBase64String: ").append(formatValue(awardImageAsBase64String)).append("\n");
        sb.append("    coverImageAsBase64String: ").append(formatValue(coverImageAsBase64String)).append("\n");
        sb.append("    keyImageAsBase64String: ").append(formatValue(keyImageAsBase64String)).append("\n");
        sb.append("    staticMapImageAsBase64String: ").append(formatValue(staticMapImageAsBase64String)).append("\n");
        sb.append("    deleteAwardImage: ").append(formatValue(deleteAwardImage)).append("\n");
        sb.append("    deleteCoverImage: ").append(formatValue(deleteCoverImage)).append("\n");
        sb.append("    deleteKeyImage: ").append(formatValue(deleteKeyImage)).append("\n");
        sb.append("    deleteStaticMapImage: ").append(formatValue(deleteStaticMapImage)).append("\n");
        sb.append("    isLinear: ").append(formatValue(isLinear)).append("\n");
        // The closing brace has no trailing newline, so an enclosing formatValue call indents only
        // the inner lines of this block.
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String formatValue(java.lang.Object o) {
        // A null field prints as the word null instead of raising an exception on toString.
        if (o == null) {
            return "null";
        }
        // Every line break gains four spaces, but the first line does not, because it follows the
        // label already printed. "class GeoLocation {\n    latitude: 1.0\n}" becomes "class
        // GeoLocation {\n        latitude: 1.0\n    }".
        return o.toString().replace("\n", "\n    ");
    }

}
