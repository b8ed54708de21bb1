package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory;

import org.json.JSONObject;

public class DirectoryJsonParser {

    /**
     * Returns null only for a null object. A missing key reads as an empty string, so a partial
     * hit still produces a person.
     */
    public DirectoryPerson parse(JSONObject json) {

        if (json == null)
            return null;
        /*
        * Keys used to get the information should match the attributes of the Algolia index.
        * ALL JSON KEYS ARE CASE SENSITIVE.
        * */
        String empName = json.optString("EMPL_FULL_NAME");
        String empEmail = json.optString("EMPL_EMAIL");

        /*
        * Uses the job description as the title when there is one. Otherwise the first part of
        * the full title/department string is used as the title.
        * */
        String savedTitle = json.optString("EMPL_JOB_DESC"); // The person's job description
        String fullTitle = json.optString("TITLEDEPT") ; // The employee's full Title along
        // with the employee's department

        // Splitting the fullTitle that contains two titles or one title and department
        String [] dTitle = fullTitle.split(" - ");
        String firTitle; // Title shown for the person

        // fall back to the first part of the full title when there is no job description
        if("null".equals(savedTitle) || "".equals(savedTitle)){
            firTitle = dTitle[0] ;
        }
        else{
            firTitle = savedTitle ;
        }

        // Getting fullDept because Not all employees have an EMPL_DEPARTMENT or
        // department field to get straight to the second title
        String fullDept = json.optString("TITLEDEPT");
        // For "Analyst - Finance" the fallback title is "Analyst" and the department is "Finance".
        // Without " - " the department is empty.
        String depart = dTitle.length > 1 ? dTitle[1] : ""; // Get person's department by splitting fullDept
        String secTitle = json.optString("TITLEDEPT_2"); // Get the second title in this case

        // image url info
        String imgURL = json.optString("imgurl_thumbnail"); // Gets the small thumbnail for quick loading
        String largeImgURL = json.optString("imgurl") ; // Gets the large image

        String empOfficePhone = json.optString("EMPL_OFFICE_FTELE");
        String empOfficeRoom = json.optString("EMPL_OFFICE");

        /*
        * The objectID assigned by Algolia uniquely identifies the object.
        * */
        String objId = json.optString("objectID");

        // Arguments are positional and must follow the constructor's order. TITLEDEPT_2 fills both
        // second-title slots.
        return new DirectoryPerson(empName, empEmail, firTitle, depart, secTitle, imgURL,
                largeImgURL, secTitle, empOfficePhone, empOfficeRoom, fullDept, objId);

    }

}
