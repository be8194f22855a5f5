package com.dalnolor.zentaza.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a shared-preferences XML file (a map element holding string, int, long, float, boolean
 * and set entries, each carrying its key in a name attribute) back into a key to value map.
 */
public class XmlUtils {

    public static Map<String, Object> readMapXml(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        Map<String, Object> map = new HashMap<>();
        int event = parser.getEventType();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("No map element");
            event = parser.next();
        }
        if (!"map".equals(parser.getName())) throw new XmlPullParserException("Expected map, found " + parser.getName());
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "map".equals(parser.getName())) return map;
            if (event != XmlPullParser.START_TAG) continue;
            String key = parser.getAttributeValue(null, "name");
            map.put(key, readValue(parser));
        }
        throw new XmlPullParserException("Unclosed map element");
    }

    /** Reads the entry the parser stands on, leaving it on the entry's end tag. */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        String value = parser.getAttributeValue(null, "value");
        switch (tag) {
            case "string":
                return parser.nextText();
            case "int":
                parser.nextTag();
                return Integer.parseInt(value);
            case "long":
                parser.nextTag();
                return Long.parseLong(value);
            case "float":
                parser.nextTag();
                return Float.parseFloat(value);
            case "boolean":
                parser.nextTag();
                return Boolean.parseBoolean(value);
            case "null":
                parser.nextTag();
                return null;
            case "set":
                Set<String> set = new HashSet<>();
                while (parser.nextTag() == XmlPullParser.START_TAG) set.add((String) readValue(parser));
                return set;
            default:
                throw new XmlPullParserException("Unknown entry " + tag);
        }
    }
}
