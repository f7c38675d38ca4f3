/*
 * Serializes timestamps to UTC ISO text and reads back three shapes, chosen by the text itself: an
 * all-digit string, text containing a T, or the plain date-time pattern.
 */
package com.selretix.clothjxc.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for java.sql.Timestamp. On the wire a timestamp is an ISO 8601 text in UTC,
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", which Gson's own date adapters read too; epoch milliseconds are accepted, and so is
 * the app's own "yyyy-MM-dd HH:mm:ss" text (its Gsons write it in the device's zone).
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

    /**
     * A new formatter on every call, because SimpleDateFormat holds mutable state and must not be
     * shared across threads. The Z is a quoted literal, so the zone comes from the UTC setting
     * here and not from the text.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(format().format(src));
    }

    @Override
    public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString();
        // Digits with an optional minus are epoch milliseconds, so "0" is the epoch itself. This
        // test runs first, so numeric text never reaches a date parser.
        if (text.matches("-?\\d+")) {
            return new Timestamp(Long.parseLong(text));
        }
        try {
            return new Timestamp((text.contains("T") ? format() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(text).getTime());
        } catch (ParseException e) {
            // Unparsable text becomes a JsonParseException carrying the text, so Gson reports it
            // like any other bad value.
            throw new JsonParseException(text, e);
        }
    }
}
