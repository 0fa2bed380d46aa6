/*
 * Renders the changelog XML resource as an HTML page styled with the current theme's text colours.
 * buildChangelog picks a changelog for the device language, falling back to the default one.
 * buildHtml walks the pull parser and hands each release start tag to appendRelease, which
 * consumes that release's change elements. The result is the empty string when parsing fails or no
 * release matched.
 */
package com.evrevia.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.evrevia.MainApplication;
import com.evrevia.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangelogBuilder {
	/**
	 * toHexString of an opaque colour gives eight hex digits and substring(2) drops the alpha
	 * pair, e.g. 0xFF212121 becomes "212121"; colours are read once, when the builder is created.
	 */
	private String primaryColorHex = Integer.toHexString(MainApplication.getThemeColor(R.attr.theme_primary_text)).substring(2);
	private String secondaryColorHex = Integer.toHexString(MainApplication.getThemeColor(R.attr.theme_secondary_text)).substring(2);
	private String cssStyle = "<style type=\"text/css\">" +
			"h1 { margin-left: 0px; font-size: 12pt; color: #"+primaryColorHex+";}" +
			"li { margin-left: 0px; font-size: 10pt; color: #"+secondaryColorHex+"; }" +
			"ul { padding-left: 30px; color: #"+secondaryColorHex+"; }" +
			".summary { font-size: 10pt; color: #"+secondaryColorHex+"; display: block; clear: left; }" +
			"</style>";
	
	public String buildChangelog(Resources res) {
		// A German locale, for example, looks up changelog_de; getIdentifier returns 0 when no
		// such resource exists.
		String languageResource = "@xml/changelog_"+res.getConfiguration().locale.getLanguage();
		int resId = res.getIdentifier(languageResource, null, res.getResourcePackageName(R.xml.changelog));
		if (resId == 0) {
			resId = R.xml.changelog;
		}
		return buildHtml(res, resId, 0);
	}

	private void appendRelease(StringBuilder b, XmlPullParser xml) throws XmlPullParserException, IOException {
		b.append("<h1>")
			.append(xml.getAttributeValue(null, "version"))
			.append("</h1>");
		
		if (xml.getAttributeValue(null, "summary") != null) {
			b.append("<span class='summary'>")
				.append(xml.getAttributeValue(null, "summary"))
				.append("</span>");
		}
		
		b.append("<ul>");
		int eventType;
		eventType = xml.getEventType();
		// Starts on the release start tag and stops at the first end tag not named change, which
		// is the release's own end tag.
		while ((eventType != XmlPullParser.END_TAG)
			    || xml.getName().equals("change")) {

			if ((eventType == XmlPullParser.START_TAG)
			    && xml.getName().equals("change")) {
			  
			  // Steps onto the text event so getText returns the change's content; the advance at
			  // the bottom then moves to its end tag.
			  eventType = xml.next();
			  b.append("<li>")
			  	.append(xml.getText())
			  	.append("</li>");
			}
			eventType = xml.next();
		}			
		b.append("</ul>");
	}
	
	private String buildHtml(Resources res, int resId, int versionFilter) {
		
		StringBuilder b = new StringBuilder();
		b.append("<html><head>");
		b.append(cssStyle);
		b.append("</head><body >");
		
		XmlResourceParser xml = res.getXml(resId);
		int eventType = -1;
		
		boolean hasContent = false;;
		
		try {
			eventType = xml.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
			  if ((eventType == XmlPullParser.START_TAG)
			      && xml.getName().equals("release")) {				
				int vercode = Integer.parseInt(xml.getAttributeValue(null, "versioncode")); 
				// A versionFilter of 0, as buildChangelog passes, keeps every release.
				if (versionFilter == 0 || vercode == versionFilter) {
					appendRelease(b, xml);
					hasContent = true;
				}
			  }
			  eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			TraceLog.logException(e);
			return "";
		} catch (IOException e) {
			TraceLog.logException(e);
			return "";
		} finally {
			xml.close();
		}
		b.append("</body></html>");
		// Even with the head and styles already built, no matching release yields the empty
		// string.
		return hasContent ? b.toString() : "";
	}
}
