/*
 * Status block shared by the responses: a numeric code, a message, exception text and warnings.
 */
package com.evrevia.gcapi_new.results;

public class Status
{
	public String ExceptionDetails;
	public int StatusCode;
	public String StatusMessage;
	public Object[] Warning;
	
	/**
	 * Zero is the only code treated as success; any other value, negative included, counts as
	 * failure.
	 */
	public boolean isOK()
	{
		return this.StatusCode == 0;
	}

    /**
     * Formats the code and message, so code 0 with message 'OK' gives '0: OK'.
     */
    @Override
    public String toString() {
        return String.format("%d: %s", this.StatusCode, this.StatusMessage);
    }
}
