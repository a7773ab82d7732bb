// Stand-in for Paper's FileConfiguration.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FileConfiguration {

    /**
     * A wrongly typed value throws here, where Bukkit returns the default.
     */
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public List<Map<?, ?>> getMapList(String path) {
        return (List<Map<?, ?>>) values.getOrDefault(path, List.of());
    }

    public List<String> getStringList(String path) {
        return (List<String>) values.getOrDefault(path, List.of());
    }

    public double getDouble(String path) {
        return ((Number) values.getOrDefault(path, 0)).doubleValue();
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        return (Boolean) values.getOrDefault(path, defaultValue);
    }
}
