/*
 * Collects SQL text in a buffer with lazy newlines and indentation. newline and appendThenNewline
 * only mark a newline as pending, and the next append writes it together with the current indent.
 * The indent depth at flush time, not at the time of the newline call, therefore decides how the
 * next line is indented, and the output never ends with a newline. The append methods return the
 * writer so calls can be chained.
 */
package com.evrevia.sql.render;

public class SqlWriter {
	private      boolean pendingNewline;   // Whether we have a pending newline
	private      StringBuffer buffer;         // Holds the buffer text to be written out
	private      StringBuffer indentBuffer;  // Holds the buffer of the current indentation string
	private final String    indent;       // Indent string such as 4 spaces

	// Constructs the helper class.
	public SqlWriter(String indent) {
		buffer       = new StringBuffer();
		indentBuffer = new StringBuffer();
		this.indent =                     indent;
	}

	// Gets the fully rendered string.  (Does not include
	// any final newlines that may be pending.)
	@Override
	public String toString() { return buffer.toString(); }

	// Appends some text to the string buffer, possibly
	// with a pending newline first.
	public SqlWriter append(Object text)
	{
		// Flush any pending newline
		flushNewline();

		// Write
		buffer.append(text);

		// return this
		return this;
	}

	// Append a character
	public SqlWriter appendChar(char text)
	{
		// Flush any pending newline
		flushNewline();

		// Write
		buffer.append(text);

		// return this
		return this;
	}

	// Append text and then start a newline
	public SqlWriter appendThenNewline(Object text) {
		// Flush any pending newline
		flushNewline();
		// Write
		buffer.append(text);
		// Mark new pending newline
		pendingNewline = true;
		// return this
		return this;
	}

	// Marks a newline as pending; it is written before the
	// next appended text.
	public SqlWriter newline() {
		// Marking twice before the next append still yields one line break, because the flag is a
		// boolean.
		pendingNewline = true;
		return this;
	}

	// Increases the depth of the current indentation.
	public void indentMore() { indentBuffer.append(indent); }

	// Decrease the level of indentation.
	public void indentLess( ) {
		// Must follow an earlier indentMore; at depth zero the length becomes negative and
		// StringBuffer.setLength throws.
		indentBuffer.setLength(indentBuffer.length() - indent.length());
	}

	// Flushes any pending newline.
	private void flushNewline() {
		if (pendingNewline) {
			// The current indent is appended after the break, so indentLess between newline and
			// the next append moves that line out.
			buffer.append('\n').append(indentBuffer);
			pendingNewline = false;
		}
	}
}
