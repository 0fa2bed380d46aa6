/*
 * Gson model of a geo tour as the API returns it, with each field bound to its JSON key by
 * @SerializedName and left null when the key is absent. Only some fields have getters; the rest
 * are read straight from the public fields. postedCoordinates and sponsor are nested models, so
 * equality, hashing and printing reach into Coordinates and Sponsor through their own equals,
 * hashCode and toString.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A geo tour: a set of geocaches around a theme, with its cover image and sponsor.
 */
public class GeoTour {
  @SerializedName("referenceCode")
  public String referenceCode = null;
  @SerializedName("name")
  public String name = null;
  @SerializedName("description")
  public String description = null;
  @SerializedName("postedCoordinates")
  public Coordinates postedCoordinates = null;
  /**
   * Boxed so that a missing count stays null instead of reading as 0.
   */
  @SerializedName("geocacheCount")
  public Integer geocacheCount = null;
  @SerializedName("url")
  public String url = null;
  @SerializedName("coverImageUrl")
  public String coverImageUrl = null;
  @SerializedName("logoImageUrl")
  public String logoImageUrl = null;
  @SerializedName("favoritePoints")
  public Integer favoritePoints = null;
  @SerializedName("sponsor")
  public Sponsor sponsor = null;

  public String getReferenceCode() {
    return referenceCode;
  }

  public String getName() {
    return name;
  }

  public Coordinates getPostedCoordinates() {
    return postedCoordinates;
  }

  public Integer getGeocacheCount() {
    return geocacheCount;
  }

  public String getCoverImageUrl() {
    return coverImageUrl;
  }

  public Integer getFavoritePoints() {
    return favoritePoints;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (GeoTour.class != o.getClass())) {
      return false;
    }
    GeoTour geoTour = (GeoTour)o;
    // All ten fields must match, each compared null-safely, and the two nested models are compared
    // by their own equals.
    return (ObjectUtils.equals(this.referenceCode, geoTour.referenceCode)
    && ObjectUtils.equals(this.name, geoTour.name)
    && ObjectUtils.equals(this.description, geoTour.description)
    && ObjectUtils.equals(this.postedCoordinates, geoTour.postedCoordinates)
    && ObjectUtils.equals(this.geocacheCount, geoTour.geocacheCount)
    && ObjectUtils.equals(this.url, geoTour.url)
    && ObjectUtils.equals(this.coverImageUrl, geoTour.coverImageUrl)
    && ObjectUtils.equals(this.logoImageUrl, geoTour.logoImageUrl)
    && ObjectUtils.equals(this.favoritePoints, geoTour.favoritePoints)
    && ObjectUtils.equals(this.sponsor, geoTour.sponsor));
  }

  @Override
  public int hashCode() {
    // Hashes the same ten fields that equals compares, so equal tours always get equal hash codes.
    return ObjectUtils.hashCodeMulti(referenceCode, name, description, postedCoordinates, geocacheCount, url, coverImageUrl, logoImageUrl, favoritePoints, sponsor);
  }

  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Example: a Coordinates prints "class Coordinates {" and then its field lines at four spaces.
    // After the replace, each following line gains four more spaces, so its fields sit at eight
    // spaces under "postedCoordinates:" and its closing brace at four.
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeoTour {\n");
    sb.append("    referenceCode: ").append(toIndentedString(referenceCode)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    postedCoordinates: ").append(toIndentedString(postedCoordinates)).append("\n");
    sb.append("    geocacheCount: ").append(toIndentedString(geocacheCount)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    coverImageUrl: ").append(toIndentedString(coverImageUrl)).append("\n");
    sb.append("    logoImageUrl: ").append(toIndentedString(logoImageUrl)).append("\n");
    sb.append("    favoritePoints: ").append(toIndentedString(favoritePoints)).append("\n");
    sb.append("    sponsor: ").append(toIndentedString(sponsor)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
