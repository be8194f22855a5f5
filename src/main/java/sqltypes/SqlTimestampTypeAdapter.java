/*
 * Handles java.sql.Timestamp by reusing the java.util.Date adapter that Gson already has. The date
 * adapter is looked up once, when FACTORY creates this adapter, so the timestamp format follows
 * that Date adapter's configuration. Null handling is also left entirely to the Date adapter.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;

class SqlTimestampTypeAdapter extends TypeAdapter<java.sql.Timestamp> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != Timestamp.class) {
                return null;
            }
            final TypeAdapter dateTypeAdapter = gson.getAdapter(java.util.Date.class);
            return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
        }
    };

    private final TypeAdapter<java.util.Date> dateAdapter;

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        // A null from the date adapter passes through as null. Otherwise only the milliseconds
        // carry over into the Timestamp.
        java.util.Date date = dateAdapter.read(in);
        if (date != null) {
            return new Timestamp(date.getTime());
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, Timestamp timestamp) throws IOException {
        // Timestamp extends java.util.Date, so it can be handed straight to the date adapter.
        // Sub-millisecond nanos are not carried in the written form.
        dateAdapter.write(out, timestamp);
    }

    private SqlTimestampTypeAdapter(TypeAdapter<java.util.Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }
}
