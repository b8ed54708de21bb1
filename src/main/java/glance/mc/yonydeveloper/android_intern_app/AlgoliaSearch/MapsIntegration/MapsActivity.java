package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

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
 * Shows the building of an employee's office, taken from the "anEmployeeOffice" extra. It matches
 * on each building's BuildingCode field rather than its database key.
 */
public class MapsActivity extends FragmentActivity implements  OnMapReadyCallback {


    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private GoogleMap mMap;
    private String EmployeeRoomNumber;
    private String bCoor;
    private String bPolygon;
    private String tempbLat; // Latitude
    private String tempbLong;  // Longitude
    private Double bLat = 40.88998; // Default coordinates in case
    private Double bLong = -73.90165; // the database doesn't work
    private LatLng buildingLatLong = new LatLng(bLat, bLong);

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
        mapFragment.getMapAsync(this);

    }

    /*
    * This method turns the coordinate string Latitude and Longitude into double values and returns
    * them.
    * */
    Double LatGrabber(String Coordinates) {

        // Coordinates are "latitude,longitude". "40.88998,-73.90165" gives 40.88998 here and
        // -73.90165 in LongGrabber.
        Double Latitude = Double.parseDouble(Coordinates.substring(0, Coordinates.indexOf(",")));
        return Latitude;

    }

    Double LongGrabber(String Coordinates){

        Double Longitude = Double.parseDouble(Coordinates.substring(Coordinates.indexOf(",") + 1));
        return Longitude;


    }

    public final String IntentGetter(){

        Bundle extras = getIntent().getExtras(); // Getting the extra information from intent

        if(extras == null) {
            System.out.println("Did not get any extra information!");
            return ""; // no building to look up: "" matches none
        }

        // The employee name is only logged. The office string supplies both the marker title and
        // the building code.
        String anEmployee = (String) extras.get("anEmployee");
        System.out.println("The Employee's name is "+anEmployee);
        EmployeeRoomNumber = (String) extras.get("anEmployeeOffice");
        // The office string must hold ": " followed by the code and a space. For example, "Office:
        // ABC 123" gives "ABC".
        String EmployeeBuildingCode = BuildingCodeGrabber(EmployeeRoomNumber);
        System.out.println("The Employee's office is :"+EmployeeBuildingCode);

        return EmployeeBuildingCode;
    }

    /**
     * Points are separated by ",0.0 ", and the part after each comma is used as latitude. "1,2,0.0
     * 3,4,0.0 " gives pCount 3 and the points (2,1) and (4,3).
     */
    public void PolygonBuilder(String _Polygon, GoogleMap mMap) {

        /*
        * Reads the Polygon String and splits it into coordinate sets using StringUtils. Each
        * coordinate set is separated by ",0.0 ".
        * */

        int pCount = StringUtils.countMatches(_Polygon, ",0.0 ");
        pCount = pCount + 1;
        String[] shape = StringUtils.splitByWholeSeparator(_Polygon, ",0.0 ", pCount);

        // The last piece is replaced by the first, and only the first pCount-1 pieces become
        // points.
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
     * Compares the code with each building's BuildingCode exactly and case-sensitively. A building
     * with no code never matches.
     */
    public void CoordinateGetter(final String anOffice, final GoogleMap mMap) {

        /*
        * Checks if the Employee's office is the same as any database entity's building code.
        * On a match the coordinates are retrieved and stored in the string bCoor
        * */
        final List<Maps_Firebase> buildingsList = new ArrayList<Maps_Firebase>();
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
                for(DataSnapshot iterator : snap){

                    Maps_Firebase tempBuilding = iterator.getValue(Maps_Firebase.class);
                    buildingsList.add(tempBuilding);

                }


                // numBuildings comes from the same snapshot as the list, so the index stays in
                // range.
                for(int i = 0; i < numBuildings; i++) {
                    System.out.println("This is a building code:"+buildingsList.get(i).getBuildingCode());
                    System.out.println("We are comparing to:" + anOffice);
                    if(anOffice.equals(buildingsList.get(i).getBuildingCode())){

                        // code to add the entire outline
                        System.out.println("We are comparing to:" + anOffice);
                        System.out.println("We have a match! The Coordinates of this building are: " + buildingsList.get(i).getCoordinates());
                        bCoor = buildingsList.get(i).getCoordinates();
                        // Storing each coordinate as a separate value
                        buildingLatLong = new LatLng(LatGrabber(bCoor), LongGrabber(bCoor)) ;

                        // The title is the full office string, which IntentGetter stored before
                        // this lookup started.
                        mMap.addMarker(new MarkerOptions().position(buildingLatLong).title(EmployeeRoomNumber));

                        bPolygon = buildingsList.get(i).getBuildingOutline();
                        System.out.println("The string of the building Polygon is :"+ bPolygon);
                        PolygonBuilder(bPolygon, mMap);

                        mMap.moveCamera(CameraUpdateFactory.newLatLng(buildingLatLong));
                        mMap.setMinZoomPreference(17);
                    }
                    else {
                        System.out.println("Not a Match");
                    }
                    /*
                    * Permission check before enabling the location layer.
                    * */
                    if (ContextCompat.checkSelfPermission(MapsActivity.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        mMap.setMyLocationEnabled(true);
                    }

                }
            } // End OnDataChange of Listener function

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }
    // Extracts the building code that follows ": " in the office string
    String BuildingCodeGrabber(String Coordinates){

        // Skips the colon and the character after it, then keeps the text up to the next space.
        // "Office: ABC 123" gives "ABC".
        String afterColon = Coordinates.substring(Coordinates.indexOf(":") + 2);
        return afterColon.substring(0, afterColon.indexOf(" "));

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
        CoordinateGetter(IntentGetter(), mMap); // Gets name from firebase and tries to match

    }
}
