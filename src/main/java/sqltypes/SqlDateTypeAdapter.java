/*
 * A Gson adapter that reads and writes java.sql.Date as text in the pattern "MMM d, yyyy". FACTORY
 * hands out a new adapter only when the requested raw type is exactly java.sql.Date. For any other
 * type it returns null, so Gson moves on to other factories. SimpleDateFormat is not thread-safe,
 * so both read and write lock the adapter while using the shared format. Month names follow the
 * default locale.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The path is taken before nextString, because reading the value moves the reader's path
        // forward.
        String location = in.getPath();
        String value = in.nextString();
        try {
            synchronized (this) {
                java.util.Date date = format.parse(value);
                // The parsed text has no time of day, so the milliseconds point to midnight in the
                // default time zone.
                return new java.sql.Date(date.getTime());
            }
        } catch (ParseException e) {
            throw new JsonSyntaxException("Failed parsing '" + value + "' as SQL Date; at path " + location, e);
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        String s;
        synchronized (this) {
            s = format.format(value);
        }
        out.value(s);
    }

    private SqlDateTypeAdapter() {

    }
}
