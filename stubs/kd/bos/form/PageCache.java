// Stand-in for the host platform's page cache: a plain map behind IPageCache.
package kd.bos.form;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void put(Map<String, String> values) {
        this.values.putAll(values);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    /** Everything cached so far, for reading back. */
    public Map<String, String> getAll() {
        return Collections.unmodifiableMap(values);
    }
}
