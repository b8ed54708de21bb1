/*
 * One calendar event held as eleven text fields and passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must use the same field order, and CREATOR rebuilds
 * instances through that constructor. CalendarActivity fills the fields from feed tags, and
 * CalendarEventActivity reads them back.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemCalendar implements Parcelable {
	/**
	 * As CalendarActivity fills them, day is "dd EEEE", monthYear is "MMMM yyyy", time is "hh:mm
	 * a", and imageUrl is "" when the feed has no image.
	 */
	private String title, link, imageUrl, rssUrl, description, fullDescription, monthYear, day, category, time,
	location;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
	 * at the same place in both.
	 */
	protected ItemCalendar(Parcel in) {
		title = in.readString();
		link = in.readString();
		imageUrl = in.readString();
		rssUrl = in.readString();
		description = in.readString();
		fullDescription = in.readString();
		monthYear = in.readString();
		day = in.readString();
		category = in.readString();
		time = in.readString();
		location = in.readString();
	}

	/**
	 * Parcelable requires this static field; getParcelableExtra uses it to rebuild the event.
	 */
	public static final Creator<ItemCalendar> CREATOR = new Creator<ItemCalendar>() {
		@Override
		public ItemCalendar createFromParcel(Parcel in) {
			return new ItemCalendar(in);
		}

		@Override
		public ItemCalendar[] newArray(int size) {
			return new ItemCalendar[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRssUrl() {
		return rssUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public String getMonthYear() {
		return monthYear;
	}

	public String getDay() {
		return day;
	}

	public String getCategory() {
		return category;
	}

	public String getTime() {
		return time;
	}

	public String getLocation() {
		return location;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setRssUrl(String rssUrl) {
		this.rssUrl = rssUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFullDescription(String fullDescription) {
		this.fullDescription = fullDescription;
	}

	public void setMonthYear(String monthYear) {
		this.monthYear = monthYear;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Argument order matters, since every argument is a String. CalendarActivity passes them in
	 * this order.
	 */
	public ItemCalendar(String title, String link, String imageUrl, String rssUrl, String description,
	                    String fullDescription, String monthYear, String day, String category, String time,
	                    String location) {
		this.title = title;
		this.link = link;
		this.imageUrl = imageUrl;
		this.rssUrl = rssUrl;
		this.description = description;
		this.fullDescription = fullDescription;
		this.monthYear = monthYear;
		this.day = day;
		this.category = category;
		this.time = time;
		this.location = location;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format that the Parcel constructor reads back.
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(imageUrl);
		dest.writeString(rssUrl);
		dest.writeString(description);
		dest.writeString(fullDescription);
		dest.writeString(monthYear);
		dest.writeString(day);
		dest.writeString(category);
		dest.writeString(time);
		dest.writeString(location);
	}
}
