/*
 * Plain holder for one post, filled field by field through its setters before a tab shows it.
 * Every field stays null until its setter runs. content has a setter but no getter, so a stored
 * value cannot be read back through this class, while every other field can.
 */
package glance.mc.yonydeveloper.android_intern_app.Quadrangle.Fragments;

/**
 * One WordPress post as a Quadrangle tab lists it. name holds the "Published on ... by ..." line.
 */
public class Quadrangle_post {

    private String title;
    private String excerpt;
    private String name;
    private String featured_image;
    private String content; //plain text, markup removed
    private String short_URL;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShort_URL() {
        return short_URL;
    }

    public void setShort_URL(String short_URL) {
        this.short_URL = short_URL;
    }
}
