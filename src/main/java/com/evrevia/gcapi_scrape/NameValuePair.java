/*
 * Adds nothing to FormField but the type name; the constructor passes both strings straight
 * through.
 */
package com.evrevia.gcapi_scrape;

import com.evrevia.web.FormField;

/**
 * A form field as the scraping client collects and posts them: the site's {@link FormField}.
 */
public class NameValuePair extends FormField {
    public NameValuePair(String name, String value) {
        super(name, value);
    }
}
