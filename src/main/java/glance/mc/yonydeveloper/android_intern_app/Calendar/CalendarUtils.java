/*
 * Helpers for the calendar screens. They read values out of a feed item element, decide whether a
 * location text is usable, load a remote image as a darkened Drawable and provide a color state
 * list. The element readers find x-trumba tags by name and return the text of the matching
 * element's first child node.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalendarUtils {
	/**
	 * Precondition: the tag exists and has a child node; otherwise item(0) or node is null.
	 */
	public static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		return node.getNodeValue();
	}

	/**
	 * Ignores its tag argument. Reads the text of the item's x-trumba:localstart element and
	 * returns "" when the item has none.
	 */
	public String getAttrStart(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName("x-trumba:localstart");
		String str = "";
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			node.getAttributes().getNamedItem("tzAbbr");
			nodes = element.getElementsByTagName("x-trumba:localstart").item(i).getChildNodes();
			node = nodes.item(0);
			str = node.getNodeValue();

		}
		return str;
	}

	/**
	 * Ignores its tag argument. Returns the text of the x-trumba:customfield whose name attribute
	 * is "Event image", or "" when there is none. Every custom field must carry a name attribute.
	 */
	public String getAttrCustom(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName("x-trumba:customfield");
		String str = "";
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getAttributes().getNamedItem("name").getNodeValue().equals("Event image")) {
				nodes = element.getElementsByTagName("x-trumba:customfield").item(i).getChildNodes();
				node = nodes.item(0);
				// an empty field has no text node
				str = node == null ? "" : node.getNodeValue();
			}
		}
		return str;
	}


	/**
	 * A text starting with a weekday name or with "Off" counts as no location. Any other text is
	 * returned as is, and a null location fails both StringUtils checks and comes back as null.
	 */
	public String HasALocation(String location) {
		boolean check1 = StringUtils.startsWithAny(location, new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"});
		boolean check2 = StringUtils.startsWithAny(location, "Off");
		if (check1 || check2) {
			location = "Location not available";
			System.out.println("Location not available");
		} else
			System.out.println(location);
		return location;
	}

	/**
	 * Decodes the URL's content and multiplies every color by grey 123 of 255, about 48%, which
	 * darkens it. Any failure, including content that does not decode, returns null.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
		// the stream is closed whether or not the image loads
		try (InputStream is = (InputStream) new URL(url).getContent()) {
			Drawable d = Drawable.createFromStream(is, "src name");
			d.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Pressed and checked states show white, and every other state falls to grey 102. The empty
	 * state set must stay last, because the first matching entry wins.
	 */
	public ColorStateList myColorStateList = new ColorStateList(
			new int[][]{
					new int[]{android.R.attr.state_pressed},
					new int[]{android.R.attr.state_checked},
					new int[]{}
			},
			new int[]{
					Color.WHITE,
					Color.WHITE,
					Color.rgb(102, 102, 102)
			}
	);
}
