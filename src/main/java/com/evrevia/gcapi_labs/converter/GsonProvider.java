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

import org.threeten.bp.h;

/**
 * Builds one Gson with the adapters below registered for java.util.Date, java.sql.Date, h and
 * org.threeten.bp.d.
 */
public class GsonProvider {

    private UtilDateTypeAdapter utilDateAdapter = new UtilDateTypeAdapter();
    private SqlDateTypeAdapter sqlDateAdapter = new SqlDateTypeAdapter();
    private InstantTypeAdapter instantAdapter = new InstantTypeAdapter();
    private ZonedDateTimeTypeAdapter zonedDateTimeAdapter = new ZonedDateTimeTypeAdapter();

    public static GsonBuilder createGsonBuilder(){
        return new io.a.c_2().a();
    }

    /**
     * Instance initializers run in textual order, so the adapter fields above must stay declared
     * before this one or null adapters would be registered.
     */
    private Gson gson =
            createGsonBuilder()
                    .a(java.util.Date.class, utilDateAdapter)
                    .a(Date.class, sqlDateAdapter)
                    .a(h.class, instantAdapter)
                    .a(org.threeten.bp.d.class, zonedDateTimeAdapter)
                    .create();

    public Gson getGson() {
        return gson;
    }

    public static class UtilDateTypeAdapter extends TypeAdapter<java.util.Date> {

        private DateFormat formatter;

        public UtilDateTypeAdapter() {
            // The pattern carries no zone, so the JVM default time zone applies both ways.
            // DateFormat.parse(String) stops after the seconds, so trailing fractional seconds or
            // an offset in the input are ignored rather than rejected.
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
                out.f();
            } else {
                String dateFormatAsString = formatter != null
                        ? formatter.format(value)
                        : com.google.gson.internal.bind.util.ISO8601Utils.format(value, true);
                out.b(dateFormatAsString);
            }
        }

        /**
         * Both ParseException and IllegalArgumentException surface as JsonParseException, so
         * callers only have to handle one exception type.
         */
        public java.util.Date readDate(com.google.gson.stream.JsonReader in) throws IOException {
            try {
                switch (in.f()) {
                    case NULL: {
                        in.j();
                        return null;
                    }
                    default: {
                        String date = in.h();
                        try {
                            return formatter != null ? formatter.parse(date) :
                                    com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
                        } catch (ParseException e) {
                            throw new JsonParseException(e);
                        }
                    }
                }
            } catch(IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * formatter is never assigned in this class, so writes use java.sql.Date.toString() and reads
     * always go through ISO8601Utils.
     */
    public static class SqlDateTypeAdapter extends TypeAdapter<Date> {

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
                out.f();
            } else {
                String dateFormatAsString = formatter != null
                        ? formatter.format(value)
                        : value.toString();
                out.b(dateFormatAsString);
            }
        }

        public Date readDate(com.google.gson.stream.JsonReader in) throws IOException {
            switch (in.f()) {
                case NULL: {
                    in.j();
                    return null;
                }
                default: {
                    String date = in.h();
                    try {
                        // The parsed value is carried into a java.sql.Date through getTime(), so
                        // the millisecond instant is kept.
                        return formatter != null ? new Date(formatter.parse(date).getTime()) :
                                new Date(com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0)).getTime());
                    } catch (ParseException e) {
                        throw new JsonParseException(e);
                    }
                }
            }
        }
    }

    public static class InstantTypeAdapter extends TypeAdapter<h> {

        private org.threeten.bp.format.DateTimeFormatter formatter;

        public InstantTypeAdapter() {
            // The same formatter is used for writing and for reading unless another one is passed
            // to the second constructor.
            this(org.threeten.bp.format.DateTimeFormatter.h_3);
        }

        public InstantTypeAdapter(org.threeten.bp.format.DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, h value) throws IOException {
            writeValue(out, value);
        }

        @Override
        public h read(com.google.gson.stream.JsonReader in) throws IOException {
            return readValue(in);
        }

        public void writeValue(com.google.gson.stream.JsonWriter out, h value) throws IOException {
            if (value == null) {
                out.f();
            } else {
                String strValue = formatter.format(value);
                out.b(strValue);
            }
        }

        public h readValue(com.google.gson.stream.JsonReader in) throws IOException {
            switch (in.f()) {
                case NULL: {
                    in.j();
                    return null;
                }
                default: {
                    String date = in.h();
                    // A +0000 suffix is rewritten to Z before parsing; for example, 12:00:00+0000
                    // becomes 12:00:00Z. Any other offset is passed through unchanged.
                    if (date.endsWith("+0000")) {
                        date = date.substring(0, date.length() - 5) + "Z";
                    }

                    // the minimum date value is replaced by a fixed date
                    if (date.equals("0001-01-01T00:00:00")){ date = "2018-01-01T00:00:00Z"; }
                    // The replacement above only matches the exact zone-less string. The same
                    // value sent with +0000 has already become a Z form by then and is parsed as
                    // it stands.
                    return h.a(date, formatter);
                }
            }
        }
    }

    /**
     * Unlike the other adapters this is an inner class, so it can only be created through a
     * GsonProvider instance, as the field initializer does.
     */
    public class ZonedDateTimeTypeAdapter extends TypeAdapter<org.threeten.bp.d> {

        private org.threeten.bp.format.DateTimeFormatter formatter;

        public ZonedDateTimeTypeAdapter() {
            this(org.threeten.bp.format.DateTimeFormatter.a);
        }

        public ZonedDateTimeTypeAdapter(org.threeten.bp.format.DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, org.threeten.bp.d value) throws IOException {
            writeValue(out, value);
        }

        @Override
        public org.threeten.bp.d read(com.google.gson.stream.JsonReader in) throws IOException {
            return readValue(in);
        }

        public void writeValue(com.google.gson.stream.JsonWriter out, org.threeten.bp.d value) throws IOException {
            if (value == null) {
                out.f();
            } else {
                String strValue = formatter.format(value);
                out.b(strValue);
            }
        }

        public org.threeten.bp.d readValue(com.google.gson.stream.JsonReader in) throws IOException {
            switch (in.f()) {
                case NULL: {
                    in.j();
                    return null;
                }
                default: {
                    String date = in.h();
                    // The text goes to d.a as read, without the suffix rewriting that
                    // InstantTypeAdapter applies.
                    return org.threeten.bp.d.a(date, formatter);
                }
            }
        }
    }
}
