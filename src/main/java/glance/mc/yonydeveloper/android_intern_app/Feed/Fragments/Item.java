package glance.mc.yonydeveloper.android_intern_app.Feed.Fragments;

/**
 * One row of a feed tab. RSS tabs fill title, link, description and date; the Twitter tab fills
 * text, date and link.
 */
public class Item {

    private String title;
    private String link;
    private String description;
    private String date;
    private String text; //tweet text

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
