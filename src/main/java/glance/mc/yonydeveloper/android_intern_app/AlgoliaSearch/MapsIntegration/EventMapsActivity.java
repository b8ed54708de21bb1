package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the building named in the "buildingAndRoom" extra. It adds a marker and the outline and
 * centres the camera, using building data read once from Firebase.
 */
public class EventMapsActivity extends FragmentActivity implements  OnMapReadyCallback {

    /*
    * Strings and variables that are needed to match the text inputted in the search with the
    * respective coordinates.
    * */
    private GoogleMap mMap;
    private String aBuilding; // Building and roomnumber from intent
    private String bCoor;
    private String BBUILDING;
    private String bPolygon;
    private String tempbLat; // Latitude
    private String tempbLong;  // Longitude
    /**
     * These are only the starting values. A matching building replaces buildingLatLong.
     */
    private Double bLat = 40.88998; // Default coordinates in case
    private Double bLong = -73.90165; // the database doesn't work
    private LatLng buildingLatLong = new LatLng(bLat, bLong);

    private LocationManager locationManager;
    private LocationListener locationListener;


    private String anOffice = "";

    Polygon shape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener(){
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        mapFragment.getMapAsync(this);

    }

    /**
     * Code 10 is the one CoordinateGetter uses when it asks for location permissions. Other codes
     * are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grant){

        switch (requestCode) {

            case 10:
                if (grant.length > 0 && grant[0] == PackageManager.PERMISSION_GRANTED) {
                    configureButton();
                }
                return ;
        }

    }

    private void configureButton() {

        // first check permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks the GPS provider for updates at most every 5000 ms, with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
        }
    }

    // Extracts the building code that follows ": " in the given string
    String BuildingCodeGrabber(String Coordinates){

        // Skips the colon and the character after it, then keeps the text up to the next space.
        // "Room: ABC 123" gives "ABC", so the code must be followed by a space.
        String afterColon = Coordinates.substring(Coordinates.indexOf(":") + 2);
        return afterColon.substring(0, afterColon.indexOf(" "));

    }

    /*
    * This method turns the coordinate string Latitude and Longitude into double values and returns
    * them.
    * */
    Double LatGrabber(String Coordinates){

        // Coordinates are "latitude,longitude". "40.88998,-73.90165" gives 40.88998 here and
        // -73.90165 in LongGrabber.
        Double Latitude = Double.parseDouble(Coordinates.substring(0, Coordinates.indexOf(",")));
        return Latitude;

    }

    Double LongGrabber(String Coordinates){

        Double Longitude = Double.parseDouble(Coordinates.substring(Coordinates.indexOf(",") + 1));
        return Longitude;

    }

    // Getting Intent information and extracting the building name from it
    public final String  IntentGetter() {
        /*
        * Reads the building and room string from the intent and reduces it to the building
        * name used as key in the database.
        * */
        Bundle extras = getIntent().getExtras(); // Getting the extra information from intent

        if(extras == null) {
            System.out.println("Did not get any extra information!");
            return ""; // no building to look up: "" matches none
        }

        // The raw string is kept in BBUILDING as the marker title. Only the reduced name is
        // compared with database keys.
        aBuilding = (String) extras.get("buildingAndRoom");
        BBUILDING = aBuilding;
        aBuilding = BuildingGetter(aBuilding);
        // This building is stored under a longer key than the name in the event text, so the name
        // is mapped before matching.
        if(aBuilding.equals("Student Commons")){
            aBuilding = "Raymond W Kelly '63 Student Commons";
        }
        else{
            // Trailing whitespace left by the split would stop the exact key match.
            aBuilding = aBuilding.replaceAll("\\s++$", "");
        }

        return aBuilding;
    }

    /**
     * Outline points are separated by ",0.0 ", and the part after each comma is used as latitude,
     * the reverse of Coordinates. "1,2,0.0 3,4,0.0 5,6,0.0 " has 3 matches, so pCount is 4. The
     * pieces are "1,2", "3,4", "5,6" and "", and the points are (2,1), (4,3) and (6,5).
     */
    public void PolygonBuilder(String _Polygon, GoogleMap mMap) {

        /*
        * Reads the Polygon String and splits it into coordinate sets using StringUtils. Each
        * coordinate set is separated by ",0.0 ".
        * */

        int pCount = StringUtils.countMatches(_Polygon, ",0.0 ");
        pCount = pCount + 1;
        String[] shape = StringUtils.splitByWholeSeparator(_Polygon, ",0.0 ", pCount);

        // The last piece is replaced by the first, and the loops below stop before it. Only the
        // first pCount-1 pieces become points.
        shape[pCount-1] = shape[0];
        for(int i = 0 ; i < pCount; i++){
            System.out.println(shape[i]);
        }

        List<LatLng> _Polycoordinates = new ArrayList<>();

        for(int i = 0; i < (pCount-1); i++){
            Double hiLong = LongGrabber(shape[i]);
            Double hiLat = LatGrabber(shape[i]);
            LatLng holder = new LatLng(hiLong, hiLat);
            _Polycoordinates.add(holder);
        }

        for(int i = 0; i <(pCount-1); i++){
            System.out.println("This is the " + pCount + "coordinate :" +_Polycoordinates.get(i));
        }

        PolygonOptions outline = new PolygonOptions ();
        outline.strokeWidth(10);
        outline.fillColor(Color.rgb(102, 204, 102));
        outline.strokeColor(Color.rgb(25, 77, 25));

        outline.addAll(_Polycoordinates);
        mMap.addPolygon(outline);

    }

    /**
     * Reads every building once and compares the search name with each database key. The
     * comparison is exact and case-sensitive. A match adds a marker and the outline and moves the
     * camera.
     */
    public void CoordinateGetter(final String aBuilding, final GoogleMap mMap) {

        /*
        * Checks if the searched building is the same as any database entity's name. On a match
        * the coordinates are retrieved and stored in the string bCoor
        * */
        final List<Maps_Firebase> buildingsList = new ArrayList<Maps_Firebase>();
        final List<String> blist = new ArrayList<String>();
        Firebase.setAndroidContext(this);
        Firebase ref = new Firebase("https://maps-db.example/");

        /*
        * Event Listener made for a single database pull of all buildings.
        * */
        ref.child("Buildings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                /*
                * getChildren returns all of the building objects within firebase.
                * */
                Iterable <DataSnapshot> snap = snapshot.getChildren();
                final long numBuildings = snapshot.getChildrenCount();

                // Keys and values are added in the same order, so index i in blist and
                // buildingsList refers to the same building.
                for(DataSnapshot iterator : snap){
                    String buildingName = iterator.getKey();

                    blist.add(buildingName);

                    Maps_Firebase tempBuilding = iterator.getValue(Maps_Firebase.class);
                    buildingsList.add(tempBuilding);

                }

                // numBuildings comes from the same snapshot, so it equals the size of both lists.
                for(int i = 0; i < numBuildings; i++) {
                    buildingsList.get(i);
                    System.out.println("This is a building:"+ blist.get(i));
                    System.out.println("We are comparing to:" + aBuilding);


                    if(aBuilding.equals(blist.get(i))){

                        // code to add the entire outline
                        System.out.println("We are comparing to:" + aBuilding);
                        System.out.println("We have a match!");

                        bCoor = buildingsList.get(i).getCoordinates();
                        // Storing each coordinate as a separate value
                        buildingLatLong = new LatLng(LatGrabber(bCoor), LongGrabber(bCoor)) ;

                        mMap.addMarker(new MarkerOptions().position(buildingLatLong).title(BBUILDING));

                        bPolygon = buildingsList.get(i).getBuildingOutline();
                        System.out.println("The string of the building Polygon is :"+ bPolygon);
                        PolygonBuilder(bPolygon, mMap);

                        mMap.moveCamera(CameraUpdateFactory.newLatLng(buildingLatLong));
                        // After a match the user cannot zoom out past level 17.
                        mMap.setMinZoomPreference(17);

                        /*
                        * Permission check before enabling the location layer.
                        * */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.checkSelfPermission(EventMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(EventMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                String[] perms = new String[3];
                                perms[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                                perms[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                                perms[2] = Manifest.permission.INTERNET;

                                EventMapsActivity.this.requestPermissions(perms, 10);
                            }
                        }

                        // The location layer is turned on only if fine location is already granted
                        // at this moment. A later answer to the dialog does not reach this line.
                        if (ContextCompat.checkSelfPermission(EventMapsActivity.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            mMap.setMyLocationEnabled(true);
                        }
                        else {
                            System.out.println("Not a Match");
                        }

                    }

                }
            } // End OnDataChange of Listener function

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }

    /*
    * This function extracts the building name from the building and room string.
    * */
    public String BuildingGetter(String BnR) {

        /*
        * Finds the first day that is part of the string, with its trailing comma, in order
        * to split the string around it.
        * */
        String Day = checkDayMatches(BnR);
        System.out.println(Day);

        /*
        * Here we just split the main string "BnR" around the given "day" string. the value of the
        * the day string is the character pattern that we are looking to split after or around.
        * Without a day the whole string is kept (an empty separator would split on whitespace).
        * */
        String[] BBB = Day.isEmpty() ? new String[] {BnR} : StringUtils.splitByWholeSeparator(BnR, Day);
        // "Science Hall, 101, Monday, 3 PM" splits around "Monday," into "Science Hall, 101, " and
        // " 3 PM". The comma split below then gives "Science Hall".
        System.out.println("HELLO             " + BBB[0]);

        /*
        * Store the building name into the variable of BUILDING. Only the first part is kept
        * because we only care about the first building retrieved.
        * */
        String BUILDING = BBB[0];

        /*
        * StringUtils.contains from commons-lang3 checks whether the first string contains the
        * second string pattern.
        * */
        if(StringUtils.contains(BUILDING, ",")){
            /*
            * The pattern is a "building, room number, " format, so the part before the first
            * comma is the building.
            * */
            String[] CCC = StringUtils.split(BUILDING, ",");
            BUILDING = CCC[0];
            System.out.println(BUILDING);

        }
        // Without a comma, the first part is returned as it is, trailing spaces included.
        return BUILDING;
    }

    /*
    * Checks, in order, whether the string contains a day followed by a comma and returns
    * that pattern, or an empty string if none is found.
    * */
    public String checkDayMatches(String BnR) {

        // Days are tried Monday through Sunday, so with two days in the text the earlier weekday
        // wins, not the earlier position. Returns "" when no day followed by a comma is present.
        String Day = "";

        if (StringUtils.contains(BnR, "Monday,")) {
            Day = "Monday,";
        } else if (StringUtils.contains(BnR, "Tuesday,")) {
            Day = "Tuesday,";
        } else if (StringUtils.contains(BnR, "Wednesday,")) {
            Day = "Wednesday,";
        } else if (StringUtils.contains(BnR, "Thursday,")) {
            Day = "Thursday,";
        } else if (StringUtils.contains(BnR, "Friday,")) {
            Day = "Friday,";
        } else if (StringUtils.contains(BnR, "Saturday,")) {
            Day = "Saturday,";
        } else if (StringUtils.contains(BnR, "Sunday,")) {
            Day = "Sunday,";
        }

        return Day;
    }

    /**
     * Uses mMap, so this can only run after onMapReady has stored the map.
     */
    public void PermissionChecker(){

        // first check permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            mMap.setMyLocationEnabled(true);

        }

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map must be stored before the lookup starts, because the Firebase callback draws on
        // it.
        mMap = googleMap;

        /*
        * Setting the Global String, aBuilding to null before anything is searched. This is
        * due to make sure it doesn't read a building that was in the previous search query.
        * */
        aBuilding = null;

        CoordinateGetter(IntentGetter(), mMap); // Gets name from firebase and tries to match the search
    }
}
