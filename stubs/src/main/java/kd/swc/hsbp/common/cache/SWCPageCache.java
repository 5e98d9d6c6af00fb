/*
 * Replacement of the sibling library's page cache (not the library itself): objects kept in the view's
 * page cache as JSON text.
 */
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class SWCPageCache {

    private final IFormView view;

    public SWCPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, JSON.toJSONString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String text = view.getPageCache().get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void remove(String key) {
        view.getPageCache().remove(key);
    }
}
