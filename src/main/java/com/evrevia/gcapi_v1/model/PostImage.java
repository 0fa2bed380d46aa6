package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

import java.util.UUID;

 /**
 * An image writing object
 **/
public class PostImage {
    /**
     * Base64 text is about four thirds the size of the raw bytes, so a 3,000,000-byte image
     * becomes 4,000,000 characters.
     */
    @c_2("base64ImageData")
    /**
    * The base 64 images data
    **/
    public String base64ImageData = null;

    @c_2("capturedDate")
    /**
    * The captured date
    **/
    public String capturedDate = null;

    @c_2("description")
    /**
    * The associated description
    **/
    public String description = null;

    @c_2("guid")
    /**
    * The associated unique global identifier (GUID)
    **/
    public UUID guid = null;

  
    public PostImage base64ImageData(String base64ImageData) {
    this.base64ImageData = base64ImageData;
    return this;
    }

    public PostImage description(String description) {
    this.description = description;
    return this;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || PostImage.class != o.getClass()) {
      return false;
    }
    PostImage postImage = (PostImage) o;
    return l.a.a.b.c_2.a(base64ImageData, postImage.base64ImageData) &&
        l.a.a.b.c_2.a(capturedDate, postImage.capturedDate) &&
        l.a.a.b.c_2.a(description, postImage.description) &&
        l.a.a.b.c_2.a(guid, postImage.guid);
  }

  @Override
  public int hashCode() {
    // Hashing the whole image string costs time proportional to its length on every call.
    return l.a.a.b.c_2.a(base64ImageData, capturedDate, description, guid);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = a_2.b("class PostImage {\n", "    base64ImageData: ");
    // The full image text is printed, so logging this object can produce very large output.
    sb.append(toIndentedString(base64ImageData)).append("\n");
    sb.append("    capturedDate: ").append(toIndentedString(capturedDate)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    guid: ").append(toIndentedString(guid)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
