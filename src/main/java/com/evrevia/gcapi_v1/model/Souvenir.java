package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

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
	@c_2("id")
    public Integer id = null;
	@c_2("imagePath")
    public String imagePath = null;
	@c_2("thumbImagePath")
    public String thumbImagePath = null;
	@c_2("title")
    public String title = null;
	@c_2("description")
    public String description = null;
	/**
	 * The found date is kept as a plain string; this class never parses or checks it.
	 */
	@c_2("foundDateUtc")
    public String foundDateUtc = null;
	@c_2("url")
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
	    return l.a.a.b.c_2.a(this.id, souvenir.id) &&
	        l.a.a.b.c_2.a(this.imagePath, souvenir.imagePath) &&
	        l.a.a.b.c_2.a(this.thumbImagePath, souvenir.thumbImagePath) &&
	        l.a.a.b.c_2.a(this.title, souvenir.title) &&
	        l.a.a.b.c_2.a(this.description, souvenir.description) &&
	        l.a.a.b.c_2.a(this.foundDateUtc, souvenir.foundDateUtc) &&
	        l.a.a.b.c_2.a(this.url, souvenir.url);
	  }

	  /**
	   * Hashes exactly the seven fields that equals compares. A field added to one must be added
	   * to the other so equal souvenirs hash alike.
	   */
	  @Override
	  public int hashCode() {
	    return l.a.a.b.c_2.a(id, imagePath, thumbImagePath, title, description, foundDateUtc, url);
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
