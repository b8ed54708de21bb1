/*
 * Shows calendar events grouped by month and then by day in a two-level expandable list. A
 * realtime-database listener reads the feed address, and each change starts a worker thread that
 * downloads and parses the XML feed through getFeedKeywords. That method rebuilds the header list,
 * the day list and the month map held in fields. When parsing ends, the UI thread hides the
 * progress bar, wraps those fields in a FirstLayerAdapter and expands every month. The listener is
 * removed in onDestroy, and the font loaded here is shared through a static getter.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalendarActivity extends AppBaseActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	private ExpandableListView expandableListView;
	private ExpandableListAdapter myListAdapter;
	/**
	 * Month keys in feed order, one for each run of consecutive items in the same month; each
	 * parse assigns a new list.
	 */
	private List<String> listDataHeader = new ArrayList<>();
	/**
	 * Day texts in feed order, one entry each time a day first appears within a month, so the same
	 * day text can appear once per month.
	 */
	private List<String> dateList = new ArrayList<>();
	private List<String> comingSoon;
	/**
	 * The event built last by getFeedKeywords; the grouping step after it reads this field.
	 */
	private ItemCalendar info;
	/**
	 * Month key ("MMMM yyyy" in US English) to a map from day text ("dd EEEE") to that day's
	 * events. TreeMap sorts keys as strings, so month order on screen comes from listDataHeader,
	 * not from this map.
	 */
	private TreeMap<String, TreeMap<String, List<ItemCalendar>>> monthHashMap = new TreeMap<>();
	private TreeMap<String, List<String>> listDataChild = new TreeMap<>();
	private String link;
	/**
	 * Static, so every instance and every caller of getSearchFont shares the font loaded by the
	 * latest onCreate.
	 */
	private static Typeface calendarFont;
	private ProgressBar progressBar;
	private List<ItemCalendar> items = new ArrayList<>();
	private FirebaseAnalytics mFirebaseAnalytics;
	private Firebase fire;
	private ValueEventListener calendarListener;

	/**
	 * Returns null until some CalendarActivity has run onCreate.
	 */
	public static Typeface getSearchFont() {
		return calendarFont;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.calendarlayout);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		progressBar = findViewById(R.id.progressBar);
		expandableListView = findViewById(R.id.mainList);
		calendarFont = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT.otf");
		Firebase.setAndroidContext(this);
		fire = new Firebase("https://calendar-db.example/Calendars/All Events");
		// removed in onDestroy
		calendarListener = fire.addValueEventListener(new ValueEventListener(){
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// The snapshot is mapped onto Calendar_Firebase, and its CalendarURL field gives
				// the feed address.
				Calendar_Firebase temp = dataSnapshot.getValue(Calendar_Firebase.class);
				link = temp.getCalendarUrl();
				System.out.println(link);
				// This callback runs on the main thread, and getFeedKeywords opens a URL
				// connection, so the download and parse run on a thread of their own.
				// The parse below reads xCal: and x-trumba: tags, and the feed is requested with
				// this flag.
				link = link + "?xcal=1";
				System.out.println("Link is: " + link);
				// Copies the address for this thread, so a later change that rewrites link does
				// not alter the download already started.
				final String feedLink = link;
				new Thread(new Runnable() {
					@Override
					public void run() {
						getFeedKeywords(feedLink);
						// The adapter is built only after getFeedKeywords returns, so it sees the
						// collections of this parse and not half-built ones.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								myListAdapter = new FirstLayerAdapter(CalendarActivity.this, listDataHeader, dateList, monthHashMap);
								expandableListView.setAdapter(myListAdapter);
								// Every month is opened, so its day rows show without a tap.
								for (int i = 0; i < listDataHeader.size(); i++) {
									expandableListView.expandGroup(i);
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {
				System.out.println("The read failed: " + firebaseError.getMessage());
			}
		});


	}


	@Override
	protected void onResume() {
		super.onResume();
		mFirebaseAnalytics.setCurrentScreen(this, CalendarActivity.class.getSimpleName(), "Calendar");
	}

	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		// the lists this listener fills go with the screen
		fire.removeEventListener(calendarListener);
		super.onDestroy();
	}


	/**
	 * Parses the feed on the calling thread into new listDataHeader, listDataChild, dateList and
	 * monthHashMap (an adapter built on the old ones keeps them). Any exception stops the parse
	 * and keeps whatever was added so far.
	 */
	void getFeedKeywords(String url) {
		CalendarUtils calUtils = new CalendarUtils();
		listDataHeader = new ArrayList<>();
		dateList = new ArrayList<>();
		monthHashMap = new TreeMap<>();
		listDataChild = new TreeMap<>();
		try {
			URL urlObj = new URL(url);
			URLConnection urlConnection = urlObj.openConnection();
			InputStream is = urlConnection.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep external DTDs and entities out of the feed parse where the parser allows it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			// Each feed entry is an item element; its child tags hold the event fields.
			NodeList nList = doc.getElementsByTagName("item");
			// dateKeyCompare holds the previous item's month and is "" before the first item.
			// index counts closed months and is the header position the next close fills.
			String dateKeyCompare = "", dateKey = "";
			int index = 0;
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node node = nList.item(temp);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
					// Formatters are built for each item. Only the month format is pinned to US
					// English, so the weekday and time text follow the device locale, and sdf
					// reads the start text in the device time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE");
					SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
					SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM yyyy", Locale.US);
					SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
					// A missing or malformed start value throws here and ends the whole parse.
					Date tempDate = sdf.parse(calUtils.getAttrStart("tzAbbr", eElement));
					// Two-digit day, a space, then the weekday, e.g. "05 Monday". The day map keys
					// and CalendarEventActivity's split both rely on this shape.
					String dayDay = sdfDate.format(tempDate) + " " + sdfDay.format(tempDate);
					dateKey = sdfMonth.format(tempDate);
					String currentKey = sdfMonth.format(tempDate);
					String imgUrl = "";
					// The image URL comes from the "Event image" custom field and stays "" when
					// the item has none.
					if (!calUtils.getAttrCustom("name", eElement).equals(""))
						imgUrl = calUtils.getAttrCustom("name", eElement);

					// The ealink tag fills rssUrl, xCal:description fills description, and the
					// plain description text fills both fullDescription and location.
					info = new ItemCalendar(getValue("title", eElement), getValue("link", eElement),
							imgUrl, getValue("x-trumba:ealink", eElement),
							getValue("xCal:description", eElement),
							getValue("description", eElement), dateKey, dayDay,
							getValue("x-trumba:categorycalendar", eElement),
							time.format(tempDate), getValue("description", eElement));
					// a new month starts: close the header of the previous one
					if (!dateKeyCompare.equals(""))
						if (!currentKey.equals(dateKeyCompare)) {
							// Trace: with items in months A, A, B, the third item closes A, so A
							// becomes header 0 and index moves to 1. B is closed after the loop.
							listDataHeader.add(dateKeyCompare);
							listDataChild.put(listDataHeader.get(index), comingSoon);
							comingSoon = new ArrayList<>();
							index++;
						}
					dateKeyCompare = currentKey;
				} else
					dateKeyCompare = "";

				// Groups the item under its month and day, creating the month map or the day list
				// the first time either is seen.
				if (!monthHashMap.containsKey(dateKeyCompare)) {
					TreeMap<String, List<ItemCalendar>> dayMap = new TreeMap<String, List<ItemCalendar>>();
					if (!dayMap.containsKey(info.getDay())) {
						dateList.add(info.getDay());
						List<ItemCalendar> items = new ArrayList<>();
						items.add(info);
						dayMap.put(info.getDay(), items);
					}
					monthHashMap.put(dateKeyCompare, dayMap);

				} else {
					if (!monthHashMap.get(dateKeyCompare).containsKey(info.getDay())) {
						dateList.add(info.getDay());
						List<ItemCalendar> items = new ArrayList<>();
						items.add(info);
						monthHashMap.get(dateKeyCompare).put(info.getDay(), items);
					} else
						monthHashMap.get(dateKeyCompare).get(info.getDay()).add(info);
				}
			}
			// The last month never meets a following month inside the loop, so it is closed here.
			// With no items, dateKey is still "" and that becomes the only header.
			listDataHeader.add(dateKey);
			listDataChild.put(listDataHeader.get(index), comingSoon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static String getValue(String tag, Element element) {
		// Returns the text of the first child of the first element with this tag, or "" for a
		// missing or empty element.
		if (element.getElementsByTagName(tag).getLength() == 0 || !element.getElementsByTagName(tag).item(0).hasChildNodes())
			return "";
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		return node.getNodeValue();
	}

	/**
	 * Hands the menu selection to onMenuItemClick, which comes from the base activity.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		return onMenuItemClick(item);
	}



}
