/*
 * Value holder for a feed URL and notes, filled from a database snapshot.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed;

public class Feed {

    public String FeedURL;
    public String Notes;



    public String getFeedUrl(){
        return FeedURL;
    }

    public String getNotes(){

        return Notes;
    }


}
