/*
 * Receives open and close events for tags from Android's Html converter and edits the output text.
 * Strike tags become a strikethrough span, table rows and cells become lines with pipe separators,
 * and list items get bullets or running numbers. A single shared instance holds the parsing state,
 * so that state carries over between conversions.
 */
package com.evrevia.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
	private static HtmlTagHandler instance = new HtmlTagHandler();

	private HtmlTagHandler() {
	}

	public static HtmlTagHandler getInstance() {
		if (instance == null) 
			instance = new HtmlTagHandler();
		return instance;
	}

	private final int LIST_ORDERED = 0;
	private final int LIST_UNORDERED = 1;
	private int columnIndex = 0;
	private int strikeStart = -1;
	private int orderedItemIndex = 0;
	private int listType = LIST_UNORDERED;

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("strike") || tag.equals("s")) {
			int len = output.length();
			if (opening) {
				strikeStart = len;
			} else {
				if (strikeStart > -1) {
					// Set <strike> text with StrikethroughSpan
					output.setSpan(new StrikethroughSpan(), strikeStart, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					strikeStart =-1;
				}
			}
		} else if (tag.equalsIgnoreCase("td")) {
			if (opening) {
				columnIndex++;
				// For example, <tr><td>a<td>b gives a newline followed by a|b, because only cells
				// after the first in a row get a separator.
				if (columnIndex > 1) {
					output.append("|");
				}
			}
		} else if (tag.equalsIgnoreCase("tr")) {
			if (opening) {
				output.append('\n');
				columnIndex = 0;
			}
		} else if (tag.equalsIgnoreCase("ol")){
			if(opening){
				// Numbering restarts at 1 for each ol, and closing it switches back to bullets.
				orderedItemIndex = 1;
				listType = LIST_ORDERED;
			}else{
				listType = LIST_UNORDERED;
			}
		} else if (tag.equalsIgnoreCase("li")){
			if(opening){
				if(listType == LIST_ORDERED){
					output.append("\n  ").append(String.valueOf(orderedItemIndex++)).append(". ");
				}else{
					output.append("\n  \u2022 ");
				}
			}
		}
	}
}
