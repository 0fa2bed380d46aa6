/*
 * Gson maps a JSON geocache summary onto these fields by their serialized key names, leaving any
 * absent key null. The nested PlayableStatus enum has its own adapter, so its status travels as a
 * bare integer instead of a constant name. Beyond getters and one setter, the class gives value
 * semantics: equals and hashCode use all 21 fields. toString prints them as an indented block, and
 * nested objects are indented one level deeper.
 */
package com.evrevia.gcapi_labs.model;

import com.evrevia.gcapi_labs.converter.ObjectUtil;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

/**
 * A geocache summary with rudimentary information about it.
 **/

public class GeocacheSummaryModel {
    /**
     * Gson's built-in UUID handling reads this key as a UUID string, so a value that does not
     * parse as a UUID fails deserialization.
     */
    @SerializedName("Id")
    protected UUID id = null;

    @SerializedName("Title")
    protected String title = null;

    /**
     * Boxed so that a missing key stays null and is not turned into zero.
     */
    @SerializedName("Order")
    protected Long order = null;

    @SerializedName("KeyImageUrl")
    protected String keyImageUrl = null;

    /**
     * Both hash fields take part in equals, hashCode and toString, though only the base16 one has
     * a getter.
     */
    @SerializedName("FindCodeHash")
    protected String findCodeHash = null;

    @SerializedName("FindCodeHashBase16")
    protected String findCodeHashBase16 = null;

    /**
     * Gets or Sets PlayableStatus
     */
    @JsonAdapter(PlayableStatus.PlayableStatusAdapter.class)
    public enum PlayableStatus {

        /**
         * Each constant carries the integer used on the wire; the adapter below matches JSON
         * numbers against these values, not against constant names.
         */
        NUMBER_0(0),

        ACTIVE_LOGGABE(1),

        GRACE_LOGGABLE(2),

        EXPIRED_NOTLOGGABLE(3),

        /**
         * The negative value is listed so that fromValue can match -1 like any other code.
         */
        NUMBER_MINUS_1(-1);


        private Integer value;

        PlayableStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Returns the number, so toString of the summary prints e.g. "1" for ACTIVE_LOGGABE, not
         * the constant name.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Matches by text form, checking the constants in declaration order: "2" yields
         * GRACE_LOGGABLE, while "5", "02" or null match no constant and yield null.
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
            public PlayableStatus read(JsonReader reader) throws IOException {
                return readValue(reader);
            }

            @Override
            public void write(JsonWriter writer, PlayableStatus value) throws IOException {
                writeValue(writer, value);
            }

            public void writeValue(JsonWriter jsonWriter, PlayableStatus value) throws IOException {
                // Writes the constant's integer, e.g. EXPIRED_NOTLOGGABLE becomes 3.
                jsonWriter.value(value.getValue());
            }

            /**
             * A JSON null or a token that is not numeric makes nextInt throw, so such input does
             * not yield null here.
             */
            public PlayableStatus readValue(JsonReader jsonReader) throws IOException {
                Integer val = jsonReader.nextInt();
                // Converts to text to reuse fromValue; an integer with no matching constant, such
                // as 7, ends up as a null status.
                return PlayableStatus.fromValue(String.valueOf(val));
            }
        }
    }

    /**
     * Filled through the adapter above; it stays null both when the key is absent and when the
     * number is unknown.
     */
    @SerializedName("PlayableStatus")
    protected PlayableStatus playableStatus = null;

    @SerializedName("IsComplete")
    protected Boolean isComplete = null;

    @SerializedName("HideTitleDisplay")
    protected Boolean hideTitleDisplay = null;

    @SerializedName("IsTest")
    protected Boolean isTest = null;

    @SerializedName("AwardImageUrl")
    protected String awardImageUrl = null;

    @SerializedName("AwardVideoYouTubeId")
    protected String awardVideoYouTubeId = null;

    @SerializedName("CompletionAwardMessage")
    protected String completionAwardMessage = null;

    @SerializedName("Description")
    protected String description = null;

    /**
     * A nested object, so equals on this class depends on how GeoLocation defines equality.
     */
    @SerializedName("Location")
    protected GeoLocation location = null;

    @SerializedName("LocationName")
    protected String locationName = null;

    @SerializedName("Question")
    protected String question = null;

    @SerializedName("CompletionCode")
    protected String completionCode = null;

    /**
     * Compared by value through ImageInfo's own equals and hashCode.
     */
    @SerializedName("KeyImage")
    protected ImageInfo keyImage = null;

    /**
     * Kept as the raw JSON string; nothing here parses it into a date.
     */
    @SerializedName("LastUpdateDateTimeUtc")
    protected String lastUpdateDateTimeUtc = null;

    @SerializedName("DescriptionVideoYouTubeId")
    protected String descriptionVideoYouTubeId = null;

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
     * Get keyImageUrl
     *
     * @return keyImageUrl
     **/
    public String getKeyImageUrl() {
        return keyImageUrl;
    }


    /**
     * Get findCodeHashBase16
     *
     * @return findCodeHashBase16
     **/
    public String getFindCodeHashBase16() {
        return findCodeHashBase16;
    }


    /**
     * Get playableStatus
     *
     * @return playableStatus
     **/
    public PlayableStatus getPlayableStatus() {
        return playableStatus;
    }

    /**
     * The only setter, so the status is the one field callers can change after parsing.
     */
    public void setPlayableStatus(PlayableStatus playableStatus) {
        this.playableStatus = playableStatus;
    }


    /**
     * Get isComplete
     *
     * @return isComplete
     **/
    public Boolean isIsComplete() {
        return isComplete;
    }


    /**
     * Get awardImageUrl
     *
     * @return awardImageUrl
     **/
    public String getAwardImageUrl() {
        return awardImageUrl;
    }


    /**
     * Get completionAwardMessage
     *
     * @return completionAwardMessage
     **/
    public String getCompletionAwardMessage() {
        return completionAwardMessage;
    }


    /**
     * Get description
     *
     * @return description
     **/
    public String getDescription() {
        return description;
    }


    /**
     * Get location
     *
     * @return location
     **/
    public GeoLocation getLocation() {
        return location;
    }


    /**
     * Get locationName
     *
     * @return locationName
     **/
    public String getLocationName() {
        return locationName;
    }


    /**
     * Get question
     *
     * @return question
     **/
    public String getQuestion() {
        return question;
    }


    /**
     * Get descriptionVideoYouTubeId
     *
     * @return descriptionVideoYouTubeId
     **/
    public String getDescriptionVideoYouTubeId() {
        return descriptionVideoYouTubeId;
    }


    /**
     * The getClass comparison means an instance of a subclass never equals a base instance, which
     * keeps equals symmetric; the && chain stops at the first field pair that ObjectUtil.equal
     * reports as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GeocacheSummaryModel geocacheSummary = (GeocacheSummaryModel) o;
        return ObjectUtil.equal(this.id, geocacheSummary.id) &&
                ObjectUtil.equal(this.title, geocacheSummary.title) &&
                ObjectUtil.equal(this.order, geocacheSummary.order) &&
                ObjectUtil.equal(this.keyImageUrl, geocacheSummary.keyImageUrl) &&
                ObjectUtil.equal(this.findCodeHash, geocacheSummary.findCodeHash) &&
                ObjectUtil.equal(this.findCodeHashBase16, geocacheSummary.findCodeHashBase16) &&
                ObjectUtil.equal(this.playableStatus, geocacheSummary.playableStatus) &&
                ObjectUtil.equal(this.isComplete, geocacheSummary.isComplete) &&
                ObjectUtil.equal(this.hideTitleDisplay, geocacheSummary.hideTitleDisplay) &&
                ObjectUtil.equal(this.isTest, geocacheSummary.isTest) &&
                ObjectUtil.equal(this.awardImageUrl, geocacheSummary.awardImageUrl) &&
                ObjectUtil.equal(this.awardVideoYouTubeId, geocacheSummary.awardVideoYouTubeId) &&
                ObjectUtil.equal(this.completionAwardMessage, geocacheSummary.completionAwardMessage) &&
                ObjectUtil.equal(this.description, geocacheSummary.description) &&
                ObjectUtil.equal(this.location, geocacheSummary.location) &&
                ObjectUtil.equal(this.locationName, geocacheSummary.locationName) &&
                ObjectUtil.equal(this.question, geocacheSummary.question) &&
                ObjectUtil.equal(this.completionCode, geocacheSummary.completionCode) &&
                ObjectUtil.equal(this.keyImage, geocacheSummary.keyImage) &&
                ObjectUtil.equal(this.lastUpdateDateTimeUtc, geocacheSummary.lastUpdateDateTimeUtc) &&
                ObjectUtil.equal(this.descriptionVideoYouTubeId, geocacheSummary.descriptionVideoYouTubeId);
    }

    /**
     * Uses the same 21 fields as equals, so objects that are equal get equal hashes; a new field
     * must be added to both lists.
     */
    @Override
    public int hashCode() {
        return ObjectUtil.hash(id, title, order, keyImageUrl, findCodeHash, findCodeHashBase16, playableStatus, isComplete, hideTitleDisplay, isTest, awardImageUrl, awardVideoYouTubeId, completionAwardMessage, description, location, locationName, question, completionCode, keyImage, lastUpdateDateTimeUtc, descriptionVideoYouTubeId);
    }


    /**
     * Builds one "name: value" line per field between braces; toIndentedString pushes multi-line
     * nested values, such as location or keyImage, one level deeper.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GeocacheSummaryModel {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    order: ").append(toIndentedString(order)).append("\n");
        sb.append("    keyImageUrl: ").append(toIndentedString(keyImageUrl)).append("\n");
        sb.append("    findCodeHash: ").append(toIndentedString(findCodeHash)).append("\n");
        sb.append("    findCodeHashBase16: ").append(toIndentedString(findCodeHashBase16)).append("\n");
        // Prints the status's integer, because PlayableStatus.toString returns its value.
        sb.append("    playableStatus: ").append(toIndentedString(playableStatus)).append("\n");
        sb.append("    isComplete: ").append(toIndentedString(isComplete)).append("\n");
        sb.append("    hideTitleDisplay: ").append(toIndentedString(hideTitleDisplay)).append("\n");
        sb.append("    isTest: ").append(toIndentedString(isTest)).append("\n");
        sb.append("    awardImageUrl: ").append(toIndentedString(awardImageUrl)).append("\n");
        sb.append("    awardVideoYouTubeId: ").append(toIndentedString(awardVideoYouTubeId)).append("\n");
        sb.append("    completionAwardMessage: ").append(toIndentedString(completionAwardMessage)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    location: ").append(toIndentedString(location)).append("\n");
        sb.append("    locationName: ").append(toIndentedString(locationName)).append("\n");
        sb.append("    question: ").append(toIndentedString(question)).append("\n");
        sb.append("    completionCode: ").append(toIndentedString(completionCode)).append("\n");
        sb.append("    keyImage: ").append(toIndentedString(keyImage)).append("\n");
        sb.append("    lastUpdateDateTimeUtc: ").append(toIndentedString(lastUpdateDateTimeUtc)).append("\n");
        sb.append("    descriptionVideoYouTubeId: ").append(toIndentedString(descriptionVideoYouTubeId)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Writes a null field as the text "null", so the line is still printed.
        if (o == null) {
            return "null";
        }
        // For example, "class ImageInfo {\n    name: x\n}" becomes "class ImageInfo {\n
        // name: x\n    }", so the nested block lines up under its field name.
        return o.toString().replace("\n", "\n    ");
    }

}
