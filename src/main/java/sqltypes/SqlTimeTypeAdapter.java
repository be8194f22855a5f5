/*
 * A Gson adapter for java.sql.Time using the 12-hour pattern "hh:mm:ss a", where "a" is the AM/PM
 * marker. FACTORY matches only the exact raw type java.sql.Time and returns null otherwise. Reads
 * and writes lock the adapter around the shared SimpleDateFormat, which is not thread-safe. A JSON
 * null maps to null both ways. Unparseable text raises JsonSyntaxException carrying the JSON path.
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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Captured before nextString, because consuming the value advances the path.
        String location = in.getPath();
        String value = in.nextString();
        try {
            synchronized (this) {
                java.util.Date date = format.parse(value);
                // Only the time fields were parsed, so the date part comes from the formatter's
                // defaults rather than from the input.
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            throw new JsonSyntaxException("Failed parsing '" + value + "' as SQL Time; at path " + location, e);
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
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

    private SqlTimeTypeAdapter() {

    }
}
