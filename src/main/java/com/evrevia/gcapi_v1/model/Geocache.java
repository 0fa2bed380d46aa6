package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.List;
import com.google.gson.stream.JsonReader;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Model of a single geocache. Every field starts null, and nothing here sets a default, so any
 * field that is never assigned stays null. That holds for the Boolean, Integer and Double wrappers
 * too, and callers must check each before use. A new field must also be added to equals, hashCode
 * and toString.
 */
public class Geocache {
    /**
     * Gets or sets the reference code.
     */
    @SerializedName("referenceCode")
 public String referenceCode = null;

  /**
   * The name of the geocache.
   */
    @SerializedName("name")
 public String name = null;

  /**
   * Gets or sets the difficulty assigned by the geocache owner.
   */
    @SerializedName("difficulty")
 public Double difficulty = null;

  /**
   * Gets or sets the terrain assigned by the geocache owner.
   */
    @SerializedName("terrain")
 public Double terrain = null;

  /**
   * Gets or sets the number of favoritepoints this cache received.
   */
    @SerializedName("favoritePoints")
 public Integer favoritePoints = null;

  /**
   * Number of 'Found' logs
   */
    @SerializedName("findCount")
 public Integer findCount = null;

  /**
   * Number of 'DNF' logs
   */
    @SerializedName("dnfCount")
 public Integer dnfCount = null;

  /**
   * Number of 'Will Attend' logs
   */
    @SerializedName("willAttendCount")
 public Integer willAttendCount = null;

  /**
   * Number of 'Note' logs
   */
    @SerializedName("writeNoteCount")
 public Integer writeNoteCount = null;

  /**
   * Gets or sets a boolean value indicating whether the geocache has a solution checker
   */
    @SerializedName("hasSolutionChecker")
 public Boolean hasSolutionChecker = null;

  /**
   * Number of contained trackables
   */
    @SerializedName("trackableCount")
 public Integer trackableCount = null;

  /**
   * Gets or sets the placed date.
   */
    @SerializedName("placedDate")
 public String placedDate = null;

  /**
   * Gets or sets the published date (if the geocache is published at all).
   */
    @SerializedName("publishedDate")
 public String publishedDate = null;

  /**
   * Gets or sets the end date of the event.
   */
    @SerializedName("eventEndDate")
 public String eventEndDate = null;

  /**
   * Gets or sets the geocache type name as string representation.
   */
    @SerializedName("type")
 public TypeEnum type = null;

  /**
   * Gets or sets the geocache type.
   */
@SerializedName("geocacheType")
 public GeocacheType geocacheType = null;

  /**
   * Gets or sets the container size name.
   */
@SerializedName("size")
 public SizeEnum size = null;

  /**
   * Gets or sets the geocache container size.
   */
@SerializedName("geocacheSize")
 public GeocacheSize geocacheSize = null;

  /**
   * Gets or sets user specific data, like personal notes or whether the user has already found this geocache.
   */
    @SerializedName("userData")
 public UserData userData = null;

  /**
   * Gets or sets the status of the geocache.
   */
@SerializedName("status")
 public StatusEnum status = null;

  /**
   * Gets or sets the location information.
   */
    @SerializedName("location")
 public Location location = null;

  /**
   * Gets or sets the posted coordinates of the geocache.
   */
    @SerializedName("postedCoordinates")
 public Coordinates postedCoordinates = null;

  /**
   * Gets or sets the last visited date.
   */
    @SerializedName("lastVisitedDate")
 public String lastVisitedDate = null;

  /**
   * Gets or sets the unique code of the geocache owner.
   */
    @SerializedName("ownerCode")
 public String ownerCode = null;

  /**
   * Gets or sets the geocache owner user object.
   */
    @SerializedName("owner")
 public User owner = null;

  /**
   * Gets or sets the geocache owner alias.
   */
    @SerializedName("ownerAlias")
 public String ownerAlias = null;

    /**
     * This is a Boolean wrapper, so it may be null, which is neither true nor false. Unboxing it
     * in a condition throws NullPointerException.
     */
    @SerializedName("isPremiumOnly")
 public Boolean isPremiumOnly = null;

  /**
   * Gets or sets the short description.
   */
    @SerializedName("shortDescription")
 public String shortDescription = null;

  /**
   * Gets or sets the long/ full geocache description.
   */
    @SerializedName("longDescription")
 public String longDescription = null;

  /**
   * Gets or sets the hints.
   */
    @SerializedName("hints")
 public String hints = null;

  /**
   * Gets or sets geocache attributes.
   */
    @SerializedName("attributes")
 public List<Attribute> attributes = null;

  /**
   * IANA/Olson Timezone identifier information.
   */
    @SerializedName("ianaTimezoneId")
 public String ianaTimezoneId = null;

  /**
   * Gets or sets the related webpage url.
   */
    @SerializedName("relatedWebPage")
 public String relatedWebPage = null;

  /**
   * Gets or sets the background image url of the geocache.
   */
    @SerializedName("backgroundImageUrl")
 public String backgroundImageUrl = null;

  /**
   * Gets or sets the url of the geocache.
   */
    @SerializedName("url")
 public String url = null;

  /**
   * Gets or sets whether the cache description contains html markup.
   */
    @SerializedName("containsHtml")
 public Boolean containsHtml = null;

  /**
   * Gets or sets the favorite score of the current caller.
   */
    @SerializedName("premiumFavoriteScore")
 public Integer premiumFavoriteScore = null;

  /**
   * Gets or sets the additional waypoints of the geocache.
   */
    @SerializedName("additionalWaypoints")
 public List<AdditionalWaypoint> additionalWaypoints = null;

  /**
   * Gets or sets the contained trackables.
   */
    @SerializedName("trackables")
 public List<Trackable> trackables = null;

  /**
   * Gets or sets the latest logs of the geocache.
   */
    @SerializedName("geocacheLogs")
 public List<GeocacheLog> geocacheLogs = null;

  /**
   * Gets or sets the images of the geocache.
   */
    @SerializedName("images")
 public List<Image> images = null;

    /**
     * Elements are typed only as Object, so a reader must check each element's runtime type before
     * casting it.
     */
    @SerializedName("userWaypoints")
 public List<Object> userWaypoints = null;

  /**
   * Gets or sets the geotours of the geocache.
   */
    @SerializedName("geoTours")
 public List<GeoTour> geoTours = null;


  /**
   * Gets or sets the reference code.
   * @return referenceCode
  **/
  public String getReferenceCode() {
    // Getters return the stored reference itself. Nothing is copied or defaulted, so a null field
    // comes back as null.
    return referenceCode;
  }


  /**
   * The name of the geocache.
   * @return name
  **/
  public String getName() {
    return name;
  }


  /**
   * Gets or sets the difficulty assigned by the geocache owner.
   * @return difficulty
  **/
  public Double getDifficulty() {
    // This is a Double wrapper and may be null. Unboxing it into arithmetic throws
    // NullPointerException.
    return difficulty;
  }


  /**
   * Gets or sets the terrain assigned by the geocache owner.
   * @return terrain
  **/
  public Double getTerrain() {
    return terrain;
  }


  /**
   * Gets or sets the number of favoritepoints this cache received.
   * @return favoritePoints
  **/
  public Integer getFavoritePoints() {
    return favoritePoints;
  }


    /**
     * Returns a Boolean, not a boolean. An unset value makes if (g.isContainsHtml()) throw
     * NullPointerException, whereas Boolean.TRUE.equals(...) treats null as false.
     */
    public Boolean isContainsHtml() {
        return containsHtml;
    }


  /**
   * Gets or sets a boolean value indicating whether the geocache has a solution checker
   * @return hasSolutionChecker
  **/

  public Boolean isHasSolutionChecker() {
    // Same null rule as isContainsHtml: compare against Boolean.TRUE rather than unboxing.
    return hasSolutionChecker;
  }


  /**
   * Gets or sets the placed date.
   * @return placedDate
  **/

  public String getPlacedDate() {
    return placedDate;
  }


  /**
   * Gets or sets the geocache type.
   * @return geocacheType
  **/

  public GeocacheType getGeocacheType() {
    return geocacheType;
  }


  /**
   * Gets or sets the geocache container size.
   * @return geocacheSize
  **/

  public GeocacheSize getGeocacheSize() {
    return geocacheSize;
  }


  /**
   * Gets or sets user specific data, like personal notes or whether the user has already found this geocache.
   * @return userData
  **/

  public UserData getUserData() {
    return userData;
  }


  /**
   * Gets or sets the status of the geocache.
   * @return status
  **/

  public StatusEnum getStatus() {
    return status;
  }


  /**
   * Gets or sets the posted coordinates of the geocache.
   * @return postedCoordinates
  **/

  public Coordinates getPostedCoordinates() {
    return postedCoordinates;
  }


  /**
   * Gets or sets the geocache owner user object.
   * @return owner
  **/

  public User getOwner() {
    return owner;
  }


  /**
   * Gets or sets the geocache owner alias.
   * @return ownerAlias
  **/

  public String getOwnerAlias() {
    return ownerAlias;
  }


  /**
   * Gets or sets the short description.
   * @return shortDescription
  **/

  public String getShortDescription() {
    return shortDescription;
  }


  /**
   * Gets or sets the long/ full geocache description.
   * @return longDescription
  **/

  public String getLongDescription() {
    return longDescription;
  }


  /**
   * Gets or sets the hints.
   * @return hints
  **/

  public String getHints() {
    return hints;
  }


  /**
   * Gets or sets geocache attributes.
   * @return attributes
  **/

  public List<Attribute> getAttributes() {
    // Returns the live list, not a copy. Adding or removing elements changes this object's equals
    // and hashCode results, which breaks lookups if the object is a key in a hash-based
    // collection.
    return attributes;
  }


  /**
   * IANA/Olson Timezone identifier information.
   * @return ianaTimezoneId
  **/

  public String getIanaTimezoneId() {
    return ianaTimezoneId;
  }


  /**
   * Gets or sets the related webpage url.
   * @return relatedWebPage
  **/

  public String getRelatedWebPage() {
    return relatedWebPage;
  }


  /**
   * Gets or sets the background image url of the geocache.
   * @return backgroundImageUrl
  **/

  public String getBackgroundImageUrl() {
    return backgroundImageUrl;
  }


  /**
   * Gets or sets the additional waypoints of the geocache.
   * @return additionalWaypoints
  **/

  public List<AdditionalWaypoint> getAdditionalWaypoints() {
    return additionalWaypoints;
  }


  /**
   * Gets or sets the latest logs of the geocache.
   * @return geocacheLogs
  **/

  public List<GeocacheLog> getGeocacheLogs() {
    return geocacheLogs;
  }


  /**
   * Gets or sets the images of the geocache.
   * @return images
  **/

  public List<Image> getImages() {
    return images;
  }


  /**
   * Equality requires every one of the fields listed below to match. Two objects with the same
   * referenceCode but, say, a different findCount are not equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    // Comparing exact classes, rather than using instanceof, means a subclass instance never
    // equals a plain Geocache. This keeps equals symmetric.
    if (o == null || Geocache.class != o.getClass())
      return false;

    Geocache geocache = (Geocache)o;
    // The && chain stops at the first mismatch, so placing identifying fields such as
    // referenceCode first ends most unequal comparisons early.
    return ObjectUtils.equals(referenceCode, geocache.referenceCode)
             && ObjectUtils.equals(name, geocache.name)
             && ObjectUtils.equals(difficulty, geocache.difficulty)
             && ObjectUtils.equals(terrain, geocache.terrain)
             && ObjectUtils.equals(favoritePoints, geocache.favoritePoints)
             && ObjectUtils.equals(findCount, geocache.findCount)
             && ObjectUtils.equals(dnfCount, geocache.dnfCount)
             && ObjectUtils.equals(willAttendCount, geocache.willAttendCount)
             && ObjectUtils.equals(writeNoteCount, geocache.writeNoteCount)
             && ObjectUtils.equals(hasSolutionChecker, geocache.hasSolutionChecker)
             && ObjectUtils.equals(trackableCount, geocache.trackableCount)
             && ObjectUtils.equals(placedDate, geocache.placedDate)
             && ObjectUtils.equals(publishedDate, geocache.publishedDate)
             && ObjectUtils.equals(eventEndDate, geocache.eventEndDate)
             && ObjectUtils.equals(type, geocache.type)
             && ObjectUtils.equals(geocacheType, geocache.geocacheType)
             && ObjectUtils.equals(size, geocache.size)
             && ObjectUtils.equals(geocacheSize, geocache.geocacheSize)
             && ObjectUtils.equals(userData, geocache.userData)
             && ObjectUtils.equals(status, geocache.status)
             && ObjectUtils.equals(location, geocache.location)
             && ObjectUtils.equals(postedCoordinates, geocache.postedCoordinates)
             && ObjectUtils.equals(lastVisitedDate, geocache.lastVisitedDate)
             && ObjectUtils.equals(ownerCode, geocache.ownerCode)
             && ObjectUtils.equals(owner, geocache.owner)
             && ObjectUtils.equals(ownerAlias, geocache.ownerAlias)
             && ObjectUtils.equals(isPremiumOnly, geocache.isPremiumOnly)
             && ObjectUtils.equals(shortDescription, geocache.shortDescription)
             && ObjectUtils.equals(longDescription, geocache.longDescription)
             && ObjectUtils.equals(hints, geocache.hints)
             && ObjectUtils.equals(attributes, geocache.attributes)
             && ObjectUtils.equals(ianaTimezoneId, geocache.ianaTimezoneId)
             && ObjectUtils.equals(relatedWebPage, geocache.relatedWebPage)
             && ObjectUtils.equals(backgroundImageUrl, geocache.backgroundImageUrl)
             && ObjectUtils.equals(url, geocache.url)
             && ObjectUtils.equals(containsHtml, geocache.containsHtml)
             && ObjectUtils.equals(premiumFavoriteScore, geocache.premiumFavoriteScore)
             && ObjectUtils.equals(additionalWaypoints, geocache.additionalWaypoints)
             && ObjectUtils.equals(trackables, geocache.trackables)
             && ObjectUtils.equals(geocacheLogs, geocache.geocacheLogs)
             && ObjectUtils.equals(images, geocache.images)
             && ObjectUtils.equals(userWaypoints, geocache.userWaypoints)
             && ObjectUtils.equals(geoTours, geocache.geoTours);
  }

  @Override
  public int hashCode() {
    // This must hash exactly the fields that equals compares. Hashing a field that equals ignores
    // would let two equal objects produce different hash codes.
    return ObjectUtils.hashCodeMulti(referenceCode, name, difficulty, terrain, favoritePoints, findCount, dnfCount, willAttendCount, writeNoteCount, hasSolutionChecker, trackableCount, placedDate, publishedDate, eventEndDate, type, geocacheType, size, geocacheSize, userData, status, location, postedCoordinates, lastVisitedDate, ownerCode, owner, ownerAlias, isPremiumOnly, shortDescription, longDescription, hints, attributes, ianaTimezoneId, relatedWebPage, backgroundImageUrl, url, containsHtml, premiumFavoriteScore, additionalWaypoints, trackables, geocacheLogs, images, userWaypoints, geoTours);
  }

  /**
   * Prints every field, including the full descriptions and hints, so the output can be very long.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Geocache {\n");
    
    sb.append("    referenceCode: ").append(toIndentedString(referenceCode)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    difficulty: ").append(toIndentedString(difficulty)).append("\n");
    sb.append("    terrain: ").append(toIndentedString(terrain)).append("\n");
    sb.append("    favoritePoints: ").append(toIndentedString(favoritePoints)).append("\n");
    sb.append("    findCount: ").append(toIndentedString(findCount)).append("\n");
    sb.append("    dnfCount: ").append(toIndentedString(dnfCount)).append("\n");
    sb.append("    willAttendCount: ").append(toIndentedString(willAttendCount)).append("\n");
    sb.append("    writeNoteCount: ").append(toIndentedString(writeNoteCount)).append("\n");
    sb.append("    hasSolutionChecker: ").append(toIndentedString(hasSolutionChecker)).append("\n");
    sb.append("    trackableCount: ").append(toIndentedString(trackableCount)).append("\n");
    sb.append("    placedDate: ").append(toIndentedString(placedDate)).append("\n");
    sb.append("    publishedDate: ").append(toIndentedString(publishedDate)).append("\n");
    sb.append("    eventEndDate: ").append(toIndentedString(eventEndDate)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    geocacheType: ").append(toIndentedString(geocacheType)).append("\n");
    sb.append("    size: ").append(toIndentedString(size)).append("\n");
    sb.append("    geocacheSize: ").append(toIndentedString(geocacheSize)).append("\n");
    sb.append("    userData: ").append(toIndentedString(userData)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    postedCoordinates: ").append(toIndentedString(postedCoordinates)).append("\n");
    sb.append("    lastVisitedDate: ").append(toIndentedString(lastVisitedDate)).append("\n");
    sb.append("    ownerCode: ").append(toIndentedString(ownerCode)).append("\n");
    sb.append("    owner: ").append(toIndentedString(owner)).append("\n");
    sb.append("    ownerAlias: ").append(toIndentedString(ownerAlias)).append("\n");
    sb.append("    isPremiumOnly: ").append(toIndentedString(isPremiumOnly)).append("\n");
    sb.append("    shortDescription: ").append(toIndentedString(shortDescription)).append("\n");
    sb.append("    longDescription: ").append(toIndentedString(longDescription)).append("\n");
    sb.append("    hints: ").append(toIndentedString(hints)).append("\n");
    sb.append("    attributes: ").append(toIndentedString(attributes)).append("\n");
    sb.append("    ianaTimezoneId: ").append(toIndentedString(ianaTimezoneId)).append("\n");
    sb.append("    relatedWebPage: ").append(toIndentedString(relatedWebPage)).append("\n");
    sb.append("    backgroundImageUrl: ").append(toIndentedString(backgroundImageUrl)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    containsHtml: ").append(toIndentedString(containsHtml)).append("\n");
    sb.append("    premiumFavoriteScore: ").append(toIndentedString(premiumFavoriteScore)).append("\n");
    sb.append("    additionalWaypoints: ").append(toIndentedString(additionalWaypoints)).append("\n");
    sb.append("    trackables: ").append(toIndentedString(trackables)).append("\n");
    sb.append("    geocacheLogs: ").append(toIndentedString(geocacheLogs)).append("\n");
    sb.append("    images: ").append(toIndentedString(images)).append("\n");
    sb.append("    userWaypoints: ").append(toIndentedString(userWaypoints)).append("\n");
    sb.append("    geoTours: ").append(toIndentedString(geoTours)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  public final String toIndentedString(Object o)  {
    // Null prints as the text "null" instead of throwing.
    if (o == null) {
      return "null";
    }
    // Only line breaks are prefixed, so the caller supplies the first line's indent. For example,
    // "a\nb" becomes "a\n    b", which keeps nested objects aligned under their field name.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Gets or sets the geocache type name as string representation.
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
      /**
       * Each constant carries the exact text that is read and written. Reading compares
       * case-sensitively, so the spelling must match exactly. A value with no constant here reads
       * as null.
       */
      TRADITIONAL("Traditional"),
      MULTICACHE("MultiCache"),
      VIRTUAL("Virtual"),
      LETTERBOX("Letterbox"),
      EVENT("Event"),
      MYSTERY("Mystery"),
      PROJECTAPE("ProjectApe"),
      WEBCAM("Webcam"),
      LOCATIONLESS("Locationless"),
      CITO("Cito"),
      EARTHCACHE("EarthCache"),
      MEGAEVENT("MegaEvent"),
      GPSADVENTURESEXHIBIT("GpsAdventuresExhibit"),
      WHERIGO("Wherigo"),
      LOSTANDFOUNDEVENT("LostAndFoundEvent"),
      GEOCACHINGHQ("GeocachingHq"),
      LOSTANDFOUNDCELEBRATION("LostAndFoundCelebration"),
      BLOCKPARTY("BlockParty"),
      GIGAEVENT("GigaEvent");

    /**
     * The wire text. The constant name itself is never written or matched.
     */
    public String value;

    TypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
        // Returns the wire text rather than name(), so output shows "MultiCache" and not
        // MULTICACHE.
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(JsonWriter jsonWriter, TypeEnum enumeration) throws IOException {
        // Writes the wire text, so MULTICACHE goes out as "MultiCache".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(JsonReader jsonReader) throws IOException {
        String value = String.valueOf(jsonReader.nextString());
        // Linear scan over all constants. A match must be exact: "traditional" does not match
        // TRADITIONAL.
        for (TypeEnum v : TypeEnum.values()) {
            if (String.valueOf(v.value).equals(value)) {
                return v;
            }
        }
          // Unrecognised text yields null rather than an exception, so the rest of the object
          // still reads and this field simply looks unset.
          return null;
      }
    }
  }
  /**
   * Gets or sets the container size name.
   */
  @JsonAdapter(SizeEnum.Adapter.class)
  public enum SizeEnum {
      /**
       * UNKNOWN is a real value and differs from the null returned for unrecognised text. VIRTUAL
       * also appears in TypeEnum, but the two enums are separate types and never clash.
       */
      UNKNOWN("Unknown"),
      MICRO("Micro"),
      REGULAR("Regular"),
      LARGE("Large"),
      VIRTUAL("Virtual"),
      OTHER("Other"),
      SMALL("Small");

    public String value;

    SizeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<SizeEnum> {
      @Override
      public void write(JsonWriter jsonWriter, SizeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SizeEnum read(JsonReader jsonReader) throws IOException {
        // Same exact, case-sensitive match as TypeEnum.Adapter.
        String value = String.valueOf(jsonReader.nextString());
        for (SizeEnum v : SizeEnum.values()) {
            if (String.valueOf(v.value).equals(value)) {
                return v;
            }
        }
          // Unrecognised text gives null, not UNKNOWN, so callers cannot treat the two as the same
          // thing.
          return null;
      }
    }
  }
  /**
   * Gets or sets the status of the geocache.
   */
  @JsonAdapter(StatusEnum.Adapter.class)
  public enum StatusEnum {
      /**
       * Matching follows the same rules as the other enums: exact, case-sensitive wire text.
       */
      UNPUBLISHED("Unpublished"),
      ACTIVE("Active"),
      DISABLED("Disabled"),
      LOCKED("Locked"),
      ARCHIVED("Archived");

    public String value;

    StatusEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<StatusEnum> {
      @Override
      public void write(JsonWriter jsonWriter, StatusEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StatusEnum read(JsonReader jsonReader) throws IOException {
        String value = String.valueOf(jsonReader.nextString());
        for (StatusEnum v : StatusEnum.values()) {
            if (String.valueOf(v.value).equals(value)) {
                return v;
            }
        }
          // Unrecognised status text gives null, which a caller cannot tell apart from a status
          // that was never set.
          return null;
      }
    }
  }
}
