// Stand-in for the product's page-cache wrapper: reads through to the page cache it wraps.
package kd.wtc.wtbs.common.util;

import kd.bos.form.IPageCache;

public class WTCPageCache {
    private final IPageCache pageCache;

    public WTCPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public String get(String key) {
        return pageCache.get(key);
    }
}
