/*
 * Decides once, at class load, whether java.sql types are present, and publishes the matching Gson
 * helpers. If the class lookup fails, every factory and date type is left null. Callers must
 * therefore check SQL_SUPPORTED before using any of them. The two DateType subclasses convert a
 * parsed java.util.Date into the SQL type by copying its millisecond value.
 */
package sqltypes;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypeSupport {
    public static final boolean SQL_SUPPORTED;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> DEFAULT_DATE_TYPE;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> DEFAULT_TIMESTAMP_TYPE;
    public static TypeAdapterFactory SQL_DATE_FACTORY;
    public static TypeAdapterFactory SQL_TIME_FACTORY;
    public static TypeAdapterFactory SQL_TIMESTAMP_FACTORY;

    static {
        boolean sqlSupported = false;
        try {
            // Loading java.sql.Date succeeds only where the java.sql module is available. A
            // missing module is treated as no SQL support rather than as an error.
            Class.forName("java.sql.Date");
            sqlSupported = true;
        } catch (ClassNotFoundException ignored) {
        }
        SQL_SUPPORTED = sqlSupported;
        if(SQL_SUPPORTED) {
            DEFAULT_DATE_TYPE = new DefaultDateTypeAdapter.DateType<Date>(Date.class) {
                @Override
                protected Date deserialize(java.util.Date date) {
                    return new Date(date.getTime());
                }
            };
            DEFAULT_TIMESTAMP_TYPE = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override
                protected Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            // These reuse each adapter's shared FACTORY, so nothing new is built here.
            SQL_DATE_FACTORY = SqlDateTypeAdapter.FACTORY;
            SQL_TIME_FACTORY = SqlTimeTypeAdapter.FACTORY;
            SQL_TIMESTAMP_FACTORY = SqlTimestampTypeAdapter.FACTORY;
        } else {
            DEFAULT_DATE_TYPE = null;
            DEFAULT_TIMESTAMP_TYPE = null;
            SQL_DATE_FACTORY = null;
            SQL_TIME_FACTORY = null;
            SQL_TIMESTAMP_FACTORY = null;
        }
    }
}
