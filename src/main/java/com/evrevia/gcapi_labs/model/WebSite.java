/*
 * A caption paired with a URL, filled by Gson from JSON by key name, with value equality over both
 * fields and a block-style toString.
 */
package com.evrevia.gcapi_labs.model;

import com.evrevia.gcapi_labs.converter.ObjectUtil;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a Web address with a caption.
 **/

public class WebSite {
    @SerializedName("Caption")
    private String caption = null;

    @SerializedName("Url")
    private String url = null;

    /**
     * Two sites are equal only when their runtime classes match and both caption and url compare
     * equal through ObjectUtil.equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WebSite website = (WebSite) o;
        return ObjectUtil.equal(this.caption, website.caption) &&
                ObjectUtil.equal(this.url, website.url);
    }

    /**
     * Hashes the same two fields that equals checks.
     */
    @Override
    public int hashCode() {
        return ObjectUtil.hash(caption, url);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class WebSite {\n");

        sb.append("    caption: ").append(toIndentedString(caption)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // For example, a null url prints as "url: null".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }


}
