/*
 * Holds one portal app record as six strings that the constructor sets once and getters read back.
 * There are no setters, so an instance never changes after it is built.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal;

public class PortalApp {
    private String description;
    private String title;
    private String urlAPP;
    private String iconURL;
    private String deptOwner;
    private String objectId;

    /**
     * Every parameter is a String, so a caller that swaps two arguments, such as title and
     * description, still compiles and stores the values in the wrong fields.
     */
    public PortalApp(String description, String title, String urlAPP, String iconURL, String deptOwner, String objectId) {
        this.description = description;
        this.title = title;
        this.urlAPP = urlAPP;
        this.iconURL = iconURL;
        this.deptOwner = deptOwner;
        this.objectId = objectId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlAPP() {
        return urlAPP;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getDeptOwner() {
        return deptOwner;
    }

    public String getObjectId() {
        return objectId;
    }

}
