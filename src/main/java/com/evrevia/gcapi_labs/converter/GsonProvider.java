/*
 * Builds one Gson per provider instance, which reads and writes date and time types as strings
 * through four TypeAdapters nested here. The adapter fields are created first. The gson
 * initializer then starts from a gson-fire builder and registers one adapter per type, so each
 * type's JSON passes through that adapter's read or write, which delegate to readDate/readValue
 * and writeDate/writeValue. Each adapter writes JSON null for a null value and returns null on a
 * JSON null token; any other token is taken as text and parsed.
 */
package com.evrevia.gcapi_labs.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.threeten.bp.OffsetDateTime;

/**
 * Builds one Gson with the adapters below registered for java.util.Date, java.sql.Date, OffsetDateTime and
 * LocalDate.
 */
public class GsonProvider {

    /**
     * These four fields must stay above gson: its initializer names them, field initializers run
     * in textual order, and Java rejects a forward reference to a field inside an initializer.
     */
    private UtilDateTypeAdapter utilDateAdapter = new UtilDateTypeAdapter();
    private SqlDateTypeAdapter sqlDateAdapter = new SqlDateTypeAdapter();
    private InstantTypeAdapter instantAdapter = new InstantTypeAdapter();
    /**
     * ZonedDateTimeTypeAdapter is an inner class, so this initializer creates it bound to the
     * enclosing provider.
     */
    private ZonedDateTimeTypeAdapter zonedDateTimeAdapter = new ZonedDateTimeTypeAdapter();

    /**
     * Each call returns a new builder from gson-fire's GsonFireBuilder with no fire options set,
     * so callers can add registrations without affecting this provider's Gson.
     */
    public static GsonBuilder createGsonBuilder(){
        return new io.gsonfire.GsonFireBuilder().createGsonBuilder();
    }

    /**
     * Built once per provider, so every getGson call on that provider returns this same instance.
     * OffsetDateTime maps to InstantTypeAdapter and LocalDate to ZonedDateTimeTypeAdapter, so
     * editing either adapter changes how those types convert.
     */
    private Gson gson =
            createGsonBuilder()
                    .registerTypeAdapter(java.util.Date.class, utilDateAdapter)
                    .registerTypeAdapter(Date.class, sqlDateAdapter)
                    .registerTypeAdapter(OffsetDateTime.class, instantAdapter)
                    .registerTypeAdapter(org.threeten.bp.LocalDate.class, zonedDateTimeAdapter)
                    .create();

    public Gson getGson() {
        return gson;
    }

    public static class UtilDateTypeAdapter extends TypeAdapter<java.util.Date> {

        private DateFormat formatter;

        public UtilDateTypeAdapter() {
            // The pattern has no zone and no millisecond field, so values are formatted and parsed
            // in the formatter's default time zone, and a written Date reads back truncated to
            // whole seconds.
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, java.util.Date value) throws IOException {
            writeDate(out, value);
        }

        @Override
        public java.util.Date read(com.google.gson.stream.JsonReader in) throws IOException {
            return readDate(in);
        }

        public void writeDate(com.google.gson.stream.JsonWriter out, java.util.Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                String dateFormatAsString = formatter != null
                        ? formatter.format(value)
                        : com.google.gson.internal.bind.util.ISO8601Utils.format(value, true);
                out.value(dateFormatAsString);
            }
        }

        public java.util.Date readDate(com.google.gson.stream.JsonReader in) throws IOException {
            try {
                // A NULL token is consumed so the reader moves past it. Any other token goes to
                // nextString, which accepts a number as its text but throws for an array or
                // object.
                switch (in.peek()) {
                    case NULL: {
                        in.nextNull();
                        return null;
                    }
                    default: {
                        String date = in.nextString();
                        try {
                            // DateFormat.parse(String) only needs the date at the start of the
                            // text, so trailing characters such as an offset are ignored. Text
                            // that cannot be parsed from its beginning gives a ParseException.
                            return formatter != null ? formatter.parse(date) :
                                    com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
                        } catch (ParseException e) {
                            throw new JsonParseException(e);
                        }
                    }
                }
            } catch(IllegalArgumentException e) {
                // Wrapping IllegalArgumentException too means callers see JsonParseException for
                // both kinds of failure here.
                throw new JsonParseException(e);
            }
        }
    }

    public static class SqlDateTypeAdapter extends TypeAdapter<Date> {

        /**
         * No constructor in this class sets formatter, so with the default constructor it is null
         * and both methods take their fallback branches.
         */
        private DateFormat formatter;

        @Override
        public void write(com.google.gson.stream.JsonWriter out, Date value) throws IOException {
            writeDate(out, value);
        }

        @Override
        public Date read(com.google.gson.stream.JsonReader in) throws IOException {
            return readDate(in);
        }

        public void writeDate(com.google.gson.stream.JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // On the null-formatter branch, java.sql.Date.toString gives yyyy-mm-dd, which
                // readDate's ISO8601Utils branch accepts.
                String dateFormatAsString = formatter != null
                        ? formatter.format(value)
                        : value.toString();
                out.value(dateFormatAsString);
            }
        }

        public Date readDate(com.google.gson.stream.JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL: {
                    in.nextNull();
                    return null;
                }
                default: {
                    String date = in.nextString();
                    try {
                        // Both branches parse to a java.util.Date and rewrap its millisecond time
                        // as a java.sql.Date.
                        return formatter != null ? new Date(formatter.parse(date).getTime()) :
                                new Date(com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0)).getTime());
                    } catch (ParseException e) {
                        throw new JsonParseException(e);
                    }
                }
            }
        }
    }

    public static class InstantTypeAdapter extends TypeAdapter<OffsetDateTime> {

        private org.threeten.bp.format.DateTimeFormatter formatter;

        /**
         * ISO_OFFSET_DATE_TIME writes an offset such as Z or +01:00 and requires one when reading.
         */
        public InstantTypeAdapter() {
            this(org.threeten.bp.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }

        public InstantTypeAdapter(org.threeten.bp.format.DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, OffsetDateTime value) throws IOException {
            writeValue(out, value);
        }

        @Override
        public OffsetDateTime read(com.google.gson.stream.JsonReader in) throws IOException {
            return readValue(in);
        }

        public void writeValue(com.google.gson.stream.JsonWriter out, OffsetDateTime value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                String strValue = formatter.format(value);
                out.value(strValue);
            }
        }

        public OffsetDateTime readValue(com.google.gson.stream.JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL: {
                    in.nextNull();
                    return null;
                }
                default: {
                    String date = in.nextString();
                    // The formatter accepts the offset only as Z or in colon form, so text ending
                    // in +0000 loses those five characters and gains Z. Other compact offsets such
                    // as +0100 pass through unchanged.
                    if (date.endsWith("+0000")) {
                        date = date.substring(0, date.length() - 5) + "Z";
                    }

                    // the minimum date value is replaced by a fixed date
                    if (date.equals("0001-01-01T00:00:00")){ date = "2018-01-01T00:00:00Z"; }
                    // Text without an offset, or in another layout, makes parse throw threeten's
                    // unchecked DateTimeParseException, which is not wrapped as
                    // JsonParseException.
                    return OffsetDateTime.parse(date, formatter);
                }
            }
        }
    }

    /**
     * This is an inner class, not a static one, so it can only be created through a GsonProvider
     * instance, as the field above does.
     */
    public class ZonedDateTimeTypeAdapter extends TypeAdapter<org.threeten.bp.LocalDate> {

        private org.threeten.bp.format.DateTimeFormatter formatter;

        public ZonedDateTimeTypeAdapter() {
            // ISO_LOCAL_DATE writes and reads only yyyy-MM-dd, so a date-time string fails to
            // parse.
            this(org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE);
        }

        public ZonedDateTimeTypeAdapter(org.threeten.bp.format.DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, org.threeten.bp.LocalDate value) throws IOException {
            writeValue(out, value);
        }

        @Override
        public org.threeten.bp.LocalDate read(com.google.gson.stream.JsonReader in) throws IOException {
            return readValue(in);
        }

        public void writeValue(com.google.gson.stream.JsonWriter out, org.threeten.bp.LocalDate value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                String strValue = formatter.format(value);
                out.value(strValue);
            }
        }

        public org.threeten.bp.LocalDate readValue(com.google.gson.stream.JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL: {
                    in.nextNull();
                    return null;
                }
                default: {
                    String date = in.nextString();
                    // The text goes to LocalDate.parse as read, without the suffix rewriting that
                    // InstantTypeAdapter applies.
                    return org.threeten.bp.LocalDate.parse(date, formatter);
                }
            }
        }
    }
}
