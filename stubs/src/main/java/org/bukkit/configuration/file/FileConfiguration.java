// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Settings read by dotted paths, such as "restart.mode", from nested maps. */
public abstract class FileConfiguration {

    protected Map<?, ?> root = Map.of();

    /**
     * Unlike Bukkit, no defaults are consulted.
     */
    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(key);
        }
        return value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                // Items that are not numbers are dropped here, whereas Bukkit also parses numeric
                // strings and characters.
                if (item instanceof Number number) {
                    result.add(number.intValue());
                }
            }
        }
        return result;
    }
}
