/*
 * Reads one value from an XML file in the app's assets with a pull parser, stopping at the first
 * start tag whose name equals key, at any depth. Any failure, such as a missing file or malformed
 * XML, is logged and gives null, as does a key that never appears.
 */
package com.gartavia.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class JuHeXmlTools {

    /**
     * Text of the first element named key in the assets XML file, null when the file or the key
     * is missing.
     */
    public static String readJuHeXmlMsg(Context context, String file, String key) {
        InputStream is = null;
        try {
            is = context.getAssets().open(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    // nextText throws when the element holds child elements, and the catch then
                    // turns that into null.
                    String text = parser.nextText();
                    return text == null ? null : text.trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.d("kxd", "readJuHeXmlMsg " + file + " " + key + " failed: " + e);
        } finally {
            // The stream is closed on every path, including the early return.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
