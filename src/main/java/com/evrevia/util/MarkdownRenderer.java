/*
 * Renders Markdown to HTML by running an asset JavaScript library in a Rhino context kept in
 * static fields. markdownToHtml sets the context up lazily on first use, then flattens the output
 * into text separated by br tags.
 */
package com.evrevia.util;

import com.evrevia.MainApplication;

import java.io.IOException;
import java.io.InputStreamReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class MarkdownRenderer {
	
	private static org.mozilla.javascript.Context jsContext;
	private static Scriptable jsScope;
	
	public static void initScripting() throws IOException {
		if (jsContext == null || jsScope == null)
		{
		
			jsContext = Context.enter();
			// Level -1 makes Rhino interpret the scripts instead of generating bytecode.
			jsContext.setOptimizationLevel(-1);
			jsScope = jsContext.initStandardObjects();

			InputStreamReader r = new InputStreamReader(
					MainApplication.getAppContext().getAssets().open("markdowndeep.js"));
			jsContext.evaluateReader(jsScope, r, "markdown", 1, null);
		}
	}
	
	public static String markdownToHtml(String markdown) {
		try {
			initScripting();
			ScriptableObject.putProperty(jsScope, "content", Context.javaToJS(markdown, jsScope));
			String rendered = jsContext.evaluateString(jsScope, "function x() {" +
					"return new MarkdownDeep.Markdown().Transform(content);" +
					"} x();", "transform", 1, null).toString();
			// For example, "<p>a</p>\n<p>b</p>\n" becomes "a<br/><br/>b": newlines are removed,
			// each paragraph end becomes two breaks, and up to two trailing breaks are cut.
			rendered = rendered.replace("\n", "");
			rendered = rendered.replace("<p>", "").replace("</p>", "<br/><br/>");
			if (rendered.endsWith("<br/>")) rendered = rendered.substring(0, rendered.length() - "<br/>".length());
			if (rendered.endsWith("<br/>")) rendered = rendered.substring(0, rendered.length() - "<br/>".length());
			return rendered;
		} catch (Exception e) {
			// Any failure, including failure to load the script, returns the Markdown text
			// unchanged.
			return markdown;
		}
	}
}
