/*
 * Value holder for a single feed URL, read back through its getter.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed;

public class Feed2 {

    public String FeedURL;




    public String getFeedUrl(){
        return FeedURL;
    }



}
