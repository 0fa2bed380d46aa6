package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A souvenir with its title, description, images and the date it was found.
 * <p>
 * <b>Image section</b>
 * </p>
 * The image of a souvenir is referenced by the <code>imagePath</code> field,
 * its thumbnail by the <code>thumbImagePath</code> field.
 */
public class Souvenir {
	/**
	 * Every field starts as null, so any value not set stays null and the getters below can return
	 * null. Each annotation value matches its field name.
	 */
	@SerializedName("id")
    public Integer id = null;
	@SerializedName("imagePath")
    public String imagePath = null;
	@SerializedName("thumbImagePath")
    public String thumbImagePath = null;
	@SerializedName("title")
    public String title = null;
	@SerializedName("description")
    public String description = null;
	/**
	 * The found date is kept as a plain string; this class never parses or checks it.
	 */
	@SerializedName("foundDateUtc")
    public String foundDateUtc = null;
	@SerializedName("url")
    public String url = null;

	
	/**
	 * Getter to return the description.
	 * @return Description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Getter to return the foundDateUtc.
	 * @return foundDateUtc
	 */
	public String getFoundDateUtc() {
		return foundDateUtc;
	}

	/**
	 * Getter to return the imagePath.
	 * @return ImagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Getter to return the thumbImagePath.
	 * @return thumbImagePath
	 */
	public String getThumbImagePath() {
		return thumbImagePath;
	}

	/**
	 * Getter to return the title.
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Uses getClass() rather than instanceof, so an instance of a subclass is never equal to a
	 * Souvenir and equals stays symmetric.
	 */
	@Override
	  public boolean equals(Object o) {
	    if (this == o) {
	      return true;
	    }
	    if (o == null || getClass() != o.getClass()) {
	      return false;
	    }
	    Souvenir souvenir = (Souvenir) o;
	    return ObjectUtils.equals(this.id, souvenir.id) &&
	        ObjectUtils.equals(this.imagePath, souvenir.imagePath) &&
	        ObjectUtils.equals(this.thumbImagePath, souvenir.thumbImagePath) &&
	        ObjectUtils.equals(this.title, souvenir.title) &&
	        ObjectUtils.equals(this.description, souvenir.description) &&
	        ObjectUtils.equals(this.foundDateUtc, souvenir.foundDateUtc) &&
	        ObjectUtils.equals(this.url, souvenir.url);
	  }

	  /**
	   * Hashes exactly the seven fields that equals compares. A field added to one must be added
	   * to the other so equal souvenirs hash alike.
	   */
	  @Override
	  public int hashCode() {
	    return ObjectUtils.hashCodeMulti(id, imagePath, thumbImagePath, title, description, foundDateUtc, url);
	  }

	  @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class Souvenir {\n");
	    
	    sb.append("    id: ").append(toIndentedString(id)).append("\n");
	    sb.append("    imagePath: ").append(toIndentedString(imagePath)).append("\n");
	    sb.append("    thumbImagePath: ").append(toIndentedString(thumbImagePath)).append("\n");
	    sb.append("    title: ").append(toIndentedString(title)).append("\n");
	    sb.append("    description: ").append(toIndentedString(description)).append("\n");
	    sb.append("    foundDateUtc: ").append(toIndentedString(foundDateUtc)).append("\n");
	    sb.append("    url: ").append(toIndentedString(url)).append("\n");
	    sb.append("}");
	    return sb.toString();
	  }

	  /**
	   * Convert the given object to string with each line indented by 4 spaces
	   * (except the first line).
	   */
	  public final String toIndentedString(Object o) {
	    if (o == null) {
	      return "null";
	    }
	    // Example: "a\nb" becomes "a\n    b", so later lines of a nested value line up under its
	    // label.
	    return o.toString().replace("\n", "\n    ");
	  }
}
