// Stand-in helper (no real counterpart): puts the demo data of stubs/data/ into the legacy Firebase
// client, the Realtime Database and Firestore stand-ins, and the Remote Config server values.
package standin;

import android.content.Context;

import com.firebase.client.Firebase;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seed {

    private static final File DATA = new File("stubs/data");

    public static void all(Context context) {
        legacy(context);
        realtime();
        firestore();
        remoteConfig();
    }

    // legacy.json: root URL -> top-level children, each written with setValue
    public static void legacy(Context context) {
        Firebase.setAndroidContext(context);
        JSONObject roots = read("legacy.json");
        Iterator<String> urls = roots.keys();
        while (urls.hasNext()) {
            String url = urls.next();
            JSONObject tree = roots.optJSONObject(url);
            Iterator<String> keys = tree.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                new Firebase(url).child(key).setValue(toJava(tree.opt(key)));
            }
        }
    }

    // realtime.json: top-level children of the database root
    public static void realtime() {
        JSONObject tree = read("realtime.json");
        Iterator<String> keys = tree.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            FirebaseDatabase.getInstance().getReference(key).setValue(toJava(tree.opt(key)));
        }
    }

    // firestore.json: document path ("Users/student1/Todo List/task-1") -> fields
    public static void firestore() {
        JSONObject documents = read("firestore.json");
        Iterator<String> paths = documents.keys();
        while (paths.hasNext()) {
            String path = paths.next();
            String[] segments = path.split("/");
            DocumentReference document = FirebaseFirestore.getInstance().collection(segments[0]).document(segments[1]);
            for (int i = 2; i + 1 < segments.length; i += 2) {
                document = document.collection(segments[i]).document(segments[i + 1]);
            }
            document.set(toJava(documents.opt(path)));
        }
    }

    // remote_config.json: key -> value the server holds
    public static void remoteConfig() {
        JSONObject values = read("remote_config.json");
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            FirebaseRemoteConfig.setServerValue(key, values.optString(key));
        }
    }

    // JSONObject -> Map, JSONArray -> List, JSON null -> null, whole numbers -> Long
    static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        return json;
    }

    private static JSONObject read(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Cannot read " + name, e);
        }
    }
}
