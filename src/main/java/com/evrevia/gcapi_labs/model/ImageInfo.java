/*
 * Gson fills this image description from JSON by key name, and equals, hashCode and toString
 * compare and print all three fields.
 */
package com.evrevia.gcapi_labs.model;

import com.evrevia.gcapi_labs.converter.ObjectUtil;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Information about an image.
 **/

public class ImageInfo {
    @SerializedName("Name")
    private String name = null;

    /**
     * Read with Gson's built-in UUID handling, so a malformed id string fails deserialization.
     */
    @SerializedName("BlobId")
    private UUID blobId = null;

    @SerializedName("ImageUri")
    private String imageUri = null;

    /**
     * The getClass test keeps subclasses apart; the three fields are compared in turn, stopping at
     * the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageInfo imageInfo = (ImageInfo) o;
        return ObjectUtil.equal(this.name, imageInfo.name) &&
                ObjectUtil.equal(this.blobId, imageInfo.blobId) &&
                ObjectUtil.equal(this.imageUri, imageInfo.imageUri);
    }

    /**
     * Uses the same three fields as equals, so equal images hash the same.
     */
    @Override
    public int hashCode() {
        return ObjectUtil.hash(name, blobId, imageUri);
    }


    /**
     * Gives a brace-delimited block that GeocacheSummaryModel.toString indents one more level when
     * it prints its keyImage.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ImageInfo {\n");

        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    blobId: ").append(toIndentedString(blobId)).append("\n");
        sb.append("    imageUri: ").append(toIndentedString(imageUri)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as "null"; a multi-line value gets four spaces after each newline.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
