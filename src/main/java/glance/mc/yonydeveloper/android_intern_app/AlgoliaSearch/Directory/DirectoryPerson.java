/*
 * Holds one directory entry as twelve strings, set once by a constructor and read through getters,
 * and lets it be passed between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two lists must always change together.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryPerson implements Parcelable{

    /**
     * The fields are package-private and have no setters, so only the constructors set them.
     * DirectoryJsonParser fills them with optString, which gives an empty string for a missing key
     * rather than null.
     */
    String name; String email; String title; String department;
    String titleTwo; String imgUrl; String largeImageUrl;
    String secondTitle; String phone; String officeRoom; String fullDept;
    String objectID ;

    /**
     * DirectoryJsonParser passes the same TITLEDEPT_2 value as both titleTwo and secondTitle, and
     * the raw TITLEDEPT string as fullDept. The objectId parameter is stored in the field named
     * objectID.
     */
    public DirectoryPerson(String name, String email, String title, String department,
                           String titleTwo, String imgUrl, String largeImageUrl, String secondTitle,
                           String phone, String officeRoom, String fullDept, String objectId) {
        this.name = name;
        this.email = email;
        this.title = title;
        this.department = department;
        this.titleTwo = titleTwo;
        this.imgUrl = imgUrl;
        this.largeImageUrl = largeImageUrl;
        this.secondTitle = secondTitle;
        this.phone = phone;
        this.officeRoom = officeRoom;
        this.fullDept = fullDept ;
        objectID = objectId;
    }

    /**
     * Reads the twelve strings in exactly the order writeToParcel wrote them. Reordering either
     * side would shift every later value into the wrong field.
     */
    protected DirectoryPerson(Parcel in) {
        this.name = in.readString();
        this.email = in.readString() ;
        this.title = in.readString() ;
        this.department = in.readString() ;
        this.titleTwo = in.readString() ;
        this.imgUrl = in.readString() ;
        this.largeImageUrl = in.readString() ;
        this.secondTitle = in.readString() ;
        this.phone = in.readString() ;
        this.officeRoom = in.readString() ;
        this.fullDept = in.readString();
        this.objectID = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the object from a Parcel.
     * createFromParcel delegates to the protected Parcel constructor, and newArray returns a typed
     * array whose slots are all null.
     */
    public static final Creator<DirectoryPerson> CREATOR = new Creator<DirectoryPerson>() {
        @Override
        public DirectoryPerson createFromParcel(Parcel source) {
            return new DirectoryPerson(source);
        }

        @Override
        public DirectoryPerson[] newArray(int size) {
            return new DirectoryPerson[size];
        }
    } ;

    /*
    * ALL THE FOLLOWING GETS ARE IN CASE YOU WANT INFORMATION THAT ISN'T SHOWN. YOU CAN
    * GET IT OVER HERE. INCLUDES TWO TITLES, AND DEPARTMENT SEPARATE
    * */
    public String getName(){
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle(){
        return title;
    }

    public String getDepartment(){
        return department;
    }

    public String getTitleTwo() {
        return titleTwo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public String getPhone() {
        return phone;
    }

    public String getOfficeRoom() {
        return officeRoom;
    }

    /**
     * Gives the full title and department together
     */
    public String getFullDept() {
        return fullDept;
    }

    /**
     * The objectID Algolia assigned to this object, a good way to identify it uniquely.
     */
    public String getObjectId() {
        return objectID;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used. Null fields are still written by writeString, so the
        // slot order stays the same when values are missing.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.title);
        dest.writeString(this.department);
        dest.writeString(this.titleTwo);
        dest.writeString(this.imgUrl);
        dest.writeString(this.largeImageUrl);
        dest.writeString(this.secondTitle);
        dest.writeString(this.phone);
        dest.writeString(this.officeRoom);
        dest.writeString(this.fullDept);
        dest.writeString(this.objectID);
    }
}
