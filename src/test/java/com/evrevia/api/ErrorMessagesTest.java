/*
 * Reads a status code from the first line of an ApiResult failure message, "StatusCode = 13"
 * giving 13, with messages holding 13's text. A message without that line, such as an exception,
 * gives 0.
 */
package com.evrevia.api;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {
    @Test
    public void statusCodeIsReadFromTheFirstLineOfAFailureMessage() {
        ApiResult failure = new ApiResult("StatusCode = 13\nThe Geocache was not found.\nTrace", null);
        assertEquals(13, ErrorMessages.parseStatusCode(failure));
        assertEquals("The Geocache was not found.", ErrorMessages.messages.get(13));
        assertEquals(0, ErrorMessages.parseStatusCode(new ApiResult("EXCEPTION: java.io.IOException x", null)));
    }
}
