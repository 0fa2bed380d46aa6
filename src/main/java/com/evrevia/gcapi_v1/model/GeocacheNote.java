/*
 * Wraps a single note string that Gson maps under the JSON key note, with a chaining setter, value
 * equality and a printable form.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

public class GeocacheNote {
  @SerializedName(value = "note")
  public String note = null;
  /**
   * Returns this so calls can be chained: new GeocacheNote().note("text") builds a ready object in
   * one expression.
   */
  public GeocacheNote note(String note) {
    this.note = note;
    return this;
  }
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (GeocacheNote.class != o.getClass())) {
      return false;
    }
    GeocacheNote geocacheNote = (GeocacheNote)o;
    return (ObjectUtils.equals(this.note, geocacheNote.note));
  }
  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(note);
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("class GeocacheNote {\n");
    // Does the null check and indentation inline: a null note prints as null, and four spaces
    // follow each newline inside the note.
    stringBuilder.append("    note: ").append(((note == null) ? "null" : note.toString().
      replace(
      "\n", "\n    "))).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}
