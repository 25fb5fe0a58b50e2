package galnofen.unity.androidbridge.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps Java objects that Unity refers to by id. Ids are never reused.
 */
public class ObjectManager {
    private static ObjectManager instance = new ObjectManager();
    private Map<String, Object> objects = new HashMap<String, Object>();
    private long nextId = 1;

    public static ObjectManager getInstance() {
        return instance;
    }

    /**
     * Keeps object and returns its new id.
     */
    public synchronized String retainObject(Object object) {
        String objectId = Long.toString(nextId++);
        objects.put(objectId, object);
        return objectId;
    }

    /**
     * Returns null for an unknown id.
     */
    public synchronized Object getObject(String objectId) {
        return objects.get(objectId);
    }
}
