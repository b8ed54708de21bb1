/*
 * Holds one string, Value, which Firebase mapping fills from a settings node.
 */
package glance.mc.yonydeveloper.android_intern_app.Settings;

public class Settings {
    public Settings() {
    }


    public Settings(String value) {
        Value = value;
    }

    public String getValue() {
        return Value;
    }

    public String Value;


}
