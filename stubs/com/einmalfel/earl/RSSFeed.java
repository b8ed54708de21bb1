// Stand-in for Earl's RSSFeed (RSS parser, not served here): an RSS 2.0 channel's items.
package com.einmalfel.earl;

import java.util.List;

public class RSSFeed implements Feed {

    public final List<RSSItem> items;

    public RSSFeed(List<RSSItem> items) {
        this.items = items;
    }
}
