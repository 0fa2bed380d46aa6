/*
 * Holds one geocache as Gson reads it from or writes it to JSON. Gson binds each field by
 * @SerializedName to a PascalCase key, and fields whose key is absent stay null. The class adds
 * its own fields to those of GeocacheSummaryModel, and equals, hashCode and toString cover both
 * sets, reaching the inherited fields directly. Difficulty is stored as DifficultyEnum, whose own
 * Gson adapter maps the JSON integer to a constant.
 */
package com.evrevia.gcapi_labs.model;

import com.evrevia.gcapi_labs.converter.ObjectUtil;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.UUID;

/**
 * Geocache
 */

public class GeocacheModel extends GeocacheSummaryModel {
  /**
   * Time values in this class are Strings, so GsonProvider's Date and OffsetDateTime adapters do
   * not apply and the text is kept exactly as received.
   */
  @SerializedName("FoundOnUtc")
  private String foundOnUtc = null;

  /**
   * A nested JSON object; WebSite's own equals and toString feed this class's equals and toString.
   */
  @SerializedName("SponsorWebSite")
  private WebSite sponsorWebSite = null;

  @SerializedName("FindCode")
  private String findCode = null;

  /**
   * Gson's built-in UUID handling reads and writes this as hyphenated text; text that is not a
   * valid UUID fails the whole parse.
   */
  @SerializedName("AdventureId")
  private UUID adventureId = null;

  @SerializedName("AdventureTitle")
  private String adventureTitle = null;

  @SerializedName("GamePlayTimeZoneId")
  private String gamePlayTimeZoneId = null;

  @SerializedName("OwnerUsername")
  private String ownerUsername = null;

  @SerializedName("StaticMapImageUrl")
  private String staticMapImageUrl = null;

  /**
   * Boolean rather than boolean, so a missing key stays null and stays distinguishable from false.
   */
  @SerializedName("TriggeredByBeacon")
  private Boolean triggeredByBeacon = null;

  @SerializedName("DefaultLocale")
  private String defaultLocale = null;

  @SerializedName("Difficulty")
  private DifficultyEnum difficulty = null;

  @SerializedName("Duration")
  private String duration = null;

  @SerializedName("EndTimeUtc")
  private String endTimeUtc = null;

  /**
   * Integer rather than int, so a missing key is null instead of 0.
   */
  @SerializedName("EstimatedTimeToPlayInMinutes")
  private Integer estimatedTimeToPlayInMinutes = null;

  @SerializedName("Goal")
  private String goal = null;

  @SerializedName("StartDateTimeUtc")
  private String startDateTimeUtc = null;

  @SerializedName("UserCompletionLimit")
  private Integer userCompletionLimit = null;

  @SerializedName("StaticMapImage")
  private ImageInfo staticMapImage = null;

  @SerializedName("BeaconMajorId")
  private Integer beaconMajorId = null;

  @SerializedName("BeaconMinorId")
  private Integer beaconMinorId = null;

  @SerializedName("AwardImage")
  private ImageInfo awardImage = null;

  /**
   * Image content carried as text; toString prints these strings in full like any other field, so
   * its output can be long.
   */
  @SerializedName("AwardImageAsBase64String")
  private String awardImageAsBase64String = null;

  @SerializedName("KeyImageAsBase64String")
  private String keyImageAsBase64String = null;

  @SerializedName("StaticMapImageAsBase64String")
  private String staticMapImageAsBase64String = null;

  @SerializedName("DeleteAwardImage")
  private Boolean deleteAwardImage = null;

  @SerializedName("DeleteKeyImage")
  private Boolean deleteKeyImage = null;

  @SerializedName("DeleteStaticMapImage")
  private Boolean deleteStaticMapImage = null;

  /**
   * Gets or Sets Difficulty
   */
  @com.google.gson.annotations.JsonAdapter(DifficultyEnum.Adapter.class)
  public enum DifficultyEnum {
    
    
    
    
    /**
     * Each constant wraps the integer used in JSON. fromValue matches on that integer's text, so a
     * new constant becomes readable as soon as it is added here.
     */
    NUMBER_0(0),
    
    NUMBER_1(1),
    
    NUMBER_2(2),
    
    NUMBER_3(3),
    
    NUMBER_4(4),
    
    NUMBER_5(5);

    private Integer value;

    DifficultyEnum(Integer value) {
      this.value = value;
    }

    public Integer getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Prints the bare number, for example NUMBER_3 prints 3, which is the text fromValue
      // expects.
      return String.valueOf(value);
    }

    /**
     * Scans values() in order. Text with no match returns null rather than throwing: for example
     * "7" has no constant, and "03" does not equal "3".
     */
    public static DifficultyEnum fromValue(String text) {
      for (DifficultyEnum b : DifficultyEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
    
    public static class Adapter extends com.google.gson.TypeAdapter<DifficultyEnum> {
        @Override
        public void write(final com.google.gson.stream.JsonWriter jsonWriter, final DifficultyEnum enumeration) throws IOException {
            // Writes a JSON number, for example NUMBER_2 becomes 2.
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public DifficultyEnum read(final com.google.gson.stream.JsonReader jsonReader) throws IOException {
            // nextInt accepts a JSON number or a quoted numeric string. A non-integer such as 2.5
            // throws NumberFormatException, and an integer with no constant, such as 9, gives a
            // null difficulty.
            final Integer value = jsonReader.nextInt();
            return DifficultyEnum.fromValue(String.valueOf(value));
        }
    }
  }
 
  /**
   * Date-time when this geocache was found.
   * @return foundOnUtc
  **/
  

  public String getFoundOnUtc() {
    return foundOnUtc;
  }

  

  
  /**
   * The find code.
   * @return findCode
  **/
  

  public String getFindCode() {
    return findCode;
  }

  
  /**
   * The id of the attached adventure.
   * @return adventureId
  **/
  

  public UUID getAdventureId() {
    return adventureId;
  }

  /**
   * No validation is done; passing null clears the value.
   */
  public void setAdventureId(UUID adventureId) {
    this.adventureId = adventureId;
  }

  
  public void setAdventureTitle(String adventureTitle) {
    this.adventureTitle = adventureTitle;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    // The same reference is equal without any field comparison.
    if (this == o) {
      return true;
    }
    // Compares getClass rather than using instanceof, so a subclass instance never equals a
    // GeocacheModel, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeocacheModel geocache = (GeocacheModel) o;
    // Compares this class's fields, then the inherited ones from id onward, using ObjectUtil.equal
    // so that two nulls match. A field added here must also be added to hashCode, because hashCode
    // may use no field that equals ignores.
    return ObjectUtil.equal(this.foundOnUtc, geocache.foundOnUtc) &&
        ObjectUtil.equal(this.sponsorWebSite, geocache.sponsorWebSite) &&
        ObjectUtil.equal(this.findCode, geocache.findCode) &&
        ObjectUtil.equal(this.adventureId, geocache.adventureId) &&
        ObjectUtil.equal(this.adventureTitle, geocache.adventureTitle) &&
        ObjectUtil.equal(this.gamePlayTimeZoneId, geocache.gamePlayTimeZoneId) &&
        ObjectUtil.equal(this.ownerUsername, geocache.ownerUsername) &&
        ObjectUtil.equal(this.staticMapImageUrl, geocache.staticMapImageUrl) &&
        ObjectUtil.equal(this.triggeredByBeacon, geocache.triggeredByBeacon) &&
        ObjectUtil.equal(this.defaultLocale, geocache.defaultLocale) &&
        ObjectUtil.equal(this.difficulty, geocache.difficulty) &&
        ObjectUtil.equal(this.duration, geocache.duration) &&
        ObjectUtil.equal(this.endTimeUtc, geocache.endTimeUtc) &&
        ObjectUtil.equal(this.estimatedTimeToPlayInMinutes, geocache.estimatedTimeToPlayInMinutes) &&
        ObjectUtil.equal(this.goal, geocache.goal) &&
        ObjectUtil.equal(this.startDateTimeUtc, geocache.startDateTimeUtc) &&
        ObjectUtil.equal(this.userCompletionLimit, geocache.userCompletionLimit) &&
        ObjectUtil.equal(this.staticMapImage, geocache.staticMapImage) &&
        ObjectUtil.equal(this.beaconMajorId, geocache.beaconMajorId) &&
        ObjectUtil.equal(this.beaconMinorId, geocache.beaconMinorId) &&
        ObjectUtil.equal(this.awardImage, geocache.awardImage) &&
        ObjectUtil.equal(this.awardImageAsBase64String, geocache.awardImageAsBase64String) &&
        ObjectUtil.equal(this.keyImageAsBase64String, geocache.keyImageAsBase64String) &&
        ObjectUtil.equal(this.staticMapImageAsBase64String, geocache.staticMapImageAsBase64String) &&
        ObjectUtil.equal(this.deleteAwardImage, geocache.deleteAwardImage) &&
        ObjectUtil.equal(this.deleteKeyImage, geocache.deleteKeyImage) &&
        ObjectUtil.equal(this.deleteStaticMapImage, geocache.deleteStaticMapImage) &&
        ObjectUtil.equal(this.id, geocache.id) &&
        ObjectUtil.equal(this.title, geocache.title) &&
        ObjectUtil.equal(this.order, geocache.order) &&
        ObjectUtil.equal(this.keyImageUrl, geocache.keyImageUrl) &&
        ObjectUtil.equal(this.findCodeHash, geocache.findCodeHash) &&
        ObjectUtil.equal(this.findCodeHashBase16, geocache.findCodeHashBase16) &&
        ObjectUtil.equal(this.playableStatus, geocache.playableStatus) &&
        ObjectUtil.equal(this.isComplete, geocache.isComplete) &&
        ObjectUtil.equal(this.hideTitleDisplay, geocache.hideTitleDisplay) &&
        ObjectUtil.equal(this.isTest, geocache.isTest) &&
        ObjectUtil.equal(this.awardImageUrl, geocache.awardImageUrl) &&
        ObjectUtil.equal(this.awardVideoYouTubeId, geocache.awardVideoYouTubeId) &&
        ObjectUtil.equal(this.completionAwardMessage, geocache.completionAwardMessage) &&
        ObjectUtil.equal(this.description, geocache.description) &&
        ObjectUtil.equal(this.location, geocache.location) &&
        ObjectUtil.equal(this.locationName, geocache.locationName) &&
        ObjectUtil.equal(this.question, geocache.question) &&
        ObjectUtil.equal(this.completionCode, geocache.completionCode) &&
        ObjectUtil.equal(this.keyImage, geocache.keyImage) &&
        ObjectUtil.equal(this.lastUpdateDateTimeUtc, geocache.lastUpdateDateTimeUtc) &&
        ObjectUtil.equal(this.descriptionVideoYouTubeId, geocache.descriptionVideoYouTubeId);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields as equals, in one array, through Arrays.hashCode, so equal objects
    // get equal hashes; a null field contributes 0.
    return ObjectUtil.hash(foundOnUtc, sponsorWebSite, findCode, adventureId, adventureTitle, gamePlayTimeZoneId, ownerUsername, staticMapImageUrl, triggeredByBeacon, defaultLocale, difficulty, duration, endTimeUtc, estimatedTimeToPlayInMinutes, goal, startDateTimeUtc, userCompletionLimit, staticMapImage, beaconMajorId, beaconMinorId, awardImage, awardImageAsBase64String, keyImageAsBase64String, staticMapImageAsBase64String, deleteAwardImage, deleteKeyImage, deleteStaticMapImage, id, title, order, keyImageUrl, findCodeHash, findCodeHashBase16, playableStatus, isComplete, hideTitleDisplay, isTest, awardImageUrl, awardVideoYouTubeId, completionAwardMessage, description, location, locationName, question, completionCode, keyImage, lastUpdateDateTimeUtc, descriptionVideoYouTubeId);
  }

  @Override
  public String toString() {
    // Output is a header line, then one indented name: value line per field, then a closing brace;
    // each value passes through toIndentedString.
    java.lang.StringBuilder sb = new java.lang.StringBuilder();
    sb.append("class GeocacheModel {\n");
    sb.append("    foundOnUtc: ").append(toIndentedString(foundOnUtc)).append("\n");
    sb.append("    sponsorWebSite: ").append(toIndentedString(sponsorWebSite)).append("\n");
    sb.append("    findCode: ").append(toIndentedString(findCode)).append("\n");
    sb.append("    adventureId: ").append(toIndentedString(adventureId)).append("\n");
    sb.append("    adventureTitle: ").append(toIndentedString(adventureTitle)).append("\n");
    sb.append("    gamePlayTimeZoneId: ").append(toIndentedString(gamePlayTimeZoneId)).append("\n");
    sb.append("    ownerUsername: ").append(toIndentedString(ownerUsername)).append("\n");
    sb.append("    staticMapImageUrl: ").append(toIndentedString(staticMapImageUrl)).append("\n");
    sb.append("    triggeredByBeacon: ").append(toIndentedString(triggeredByBeacon)).append("\n");
    sb.append("    defaultLocale: ").append(toIndentedString(defaultLocale)).append("\n");
    // Prints through DifficultyEnum.toString, so it shows as a number such as 4 rather than the
    // constant name.
    sb.append("    difficulty: ").append(toIndentedString(difficulty)).append("\n");
    sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
    sb.append("    endTimeUtc: ").append(toIndentedString(endTimeUtc)).append("\n");
    sb.append("    estimatedTimeToPlayInMinutes: ").append(toIndentedString(estimatedTimeToPlayInMinutes)).append("\n");
    sb.append("    goal: ").append(toIndentedString(goal)).append("\n");
    sb.append("    startDateTimeUtc: ").append(toIndentedString(startDateTimeUtc)).append("\n");
    sb.append("    userCompletionLimit: ").append(toIndentedString(userCompletionLimit)).append("\n");
    sb.append("    staticMapImage: ").append(toIndentedString(staticMapImage)).append("\n");
    sb.append("    beaconMajorId: ").append(toIndentedString(beaconMajorId)).append("\n");
    sb.append("    beaconMinorId: ").append(toIndentedString(beaconMinorId)).append("\n");
    sb.append("    awardImage: ").append(toIndentedString(awardImage)).append("\n");
    sb.append("    awardImageAsBase64String: ").append(toIndentedString(awardImageAsBase64String)).append("\n");
    sb.append("    keyImageAsBase64String: ").append(toIndentedString(keyImageAsBase64String)).append("\n");
    sb.append("    staticMapImageAsBase64String: ").append(toIndentedString(staticMapImageAsBase64String)).append("\n");
    sb.append("    deleteAwardImage: ").append(toIndentedString(deleteAwardImage)).append("\n");
    sb.append("    deleteKeyImage: ").append(toIndentedString(deleteKeyImage)).append("\n");
    sb.append("    deleteStaticMapImage: ").append(toIndentedString(deleteStaticMapImage)).append("\n");
    // From here on the values come from GeocacheSummaryModel.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    order: ").append(toIndentedString(order)).append("\n");
    sb.append("    keyImageUrl: ").append(toIndentedString(keyImageUrl)).append("\n");
    sb.append("    findCodeHash: ").append(toIndentedString(findCodeHash)).append("\n");
    sb.append("    findCodeHashBase16: ").append(toIndentedString(findCodeHashBase16)).append("\n");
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
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of failing on toString.
    if (o == null) {
      return "null";
    }
    // Each newline in a nested value's text gains four spaces. For example, a two-line WebSite
    // text keeps its first line after the field name and indents its second line one step deeper.
    return o.toString().replace("\n", "\n    ");
  }

}
