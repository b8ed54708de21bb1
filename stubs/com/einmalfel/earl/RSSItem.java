// Stand-in for Earl's RSSItem (RSS parser, not served here): one <item> of an RSS channel.
package com.einmalfel.earl;

import java.net.URL;
import java.util.Date;

public class RSSItem {

    public final String title;
    public final URL link; // null when missing or malformed
    public final String description;
    public final Date pubDate; // null when missing or unparsable

    public RSSItem(String title, URL link, String description, Date pubDate) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link == null ? null : link.toString();
    }

    public String getDescription() {
        return description;
    }

    public Date getPublicationDate() {
        return pubDate;
    }
}
