// Stand-in for Earl's EarlParser (RSS parser, not served here): really parses RSS with Android's
// XmlPullParser into an RSSFeed.
package com.einmalfel.earl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

public class EarlParser {

    // RFC 822 dates as RSS writes them, with and without the weekday and seconds
    private static final String[] DATE_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm Z"
    };

    // maxItems 0 means no limit
    public static Feed parseOrThrow(InputStream inputStream, int maxItems)
            throws XmlPullParserException, IOException, DataFormatException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        parser.nextTag();
        // This stub accepts only an rss root, so an Atom or RDF feed throws DataFormatException
        // here, while Earl's real parser also reads Atom and RDF feeds.
        if (!"rss".equals(parser.getName())) {
            throw new DataFormatException("Unknown feed type: " + parser.getName());
        }

        List<RSSItem> items = new ArrayList<RSSItem>();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                if (maxItems > 0 && items.size() >= maxItems) {
                    break;
                }
                items.add(readItem(parser));
            }
            event = parser.next();
        }
        return new RSSFeed(items);
    }

    // Reads one <item> up to its end tag
    private static RSSItem readItem(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String title = null;
        String link = null;
        String description = null;
        String pubDate = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("title".equals(name)) {
                title = parser.nextText();
            } else if ("link".equals(name)) {
                link = parser.nextText().trim();
            } else if ("description".equals(name)) {
                description = parser.nextText();
            } else if ("pubDate".equals(name)) {
                pubDate = parser.nextText().trim();
            } else {
                skip(parser);
            }
        }
        return new RSSItem(title, parseUrl(link), description, parseDate(pubDate));
    }

    // Skips the element the parser stands on, children included
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    private static URL parseUrl(String link) {
        if (link == null) {
            return null;
        }
        try {
            return new URL(link);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
