package glance.mc.yonydeveloper.android_intern_app.Feed.Fragments;

/**
 * Feed XML parser type. TabFragment_Twitter only declares a field of it and parses the tweets
 * itself with a DocumentBuilder, so it holds nothing.
 */
public class XMLParser {
}
