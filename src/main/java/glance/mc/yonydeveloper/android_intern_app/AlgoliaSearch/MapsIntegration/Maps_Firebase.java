/*
 * Plain data holder for one building record under the Firebase "Buildings" node. The map
 * activities build it with getValue(Maps_Firebase.class) and read its coordinates, outline and
 * building code through the getters.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration;

public class Maps_Firebase {


    /**
     * The field names must match the record's keys for Firebase to fill them. Any key absent from
     * the record leaves its field null.
     */
    public String Image;
    public String Coordinates;
    public String Type;
    public String Floors;
    public String BuildingLocation;
    public String Schools;

    public String BuildingCode;
    public String BuildingOutline;
    public String Address;
    public String TimeOpen;
    public String TimeClose;


    public Maps_Firebase(){
        // Empty constructor needed for Firebase deserialization
    }

    // Creating all Key Getters from the JSON
    public String getAddress(){
        return Address;
    }

    public String getBuildingCode(){
        return BuildingCode;
    }

    public String getBuildingLocation() {
        return BuildingLocation;
    }

    /**
     * PolygonBuilder splits this string on ",0.0 " into its individual points.
     */
    public String getBuildingOutline() {
        return BuildingOutline;
    }

    /**
     * Read as "first,second" split at the first comma, with LatGrabber taking the part before it
     * and LongGrabber the part after.
     */
    public String getCoordinates() {
        return Coordinates;
    }

    public String getFloors(){
        return Floors;
    }

    public String getImage(){
        return Image;
    }

    public String getSchools(){
        return Schools;
    }

    public String getTimeClose() {
        return TimeClose;
    }

    public String getTimeOpen() {
        return TimeOpen;
    }

    public String getType(){
        return Type;
    }
}
