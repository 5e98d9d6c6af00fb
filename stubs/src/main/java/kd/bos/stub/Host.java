/*
 * Part of the platform stand-in (not the platform itself): the host's part. It opens a form from its
 * metadata as the platform would (a list for a ListShowParameter, a bill view for a bill or base-data
 * form, else a form view), keeps the open views by page id, and hands custom params to an opened child
 * through a JSON round trip, as they cross the platform's client. A bill opened by pk with a plain
 * BaseShowParameter gets a BillShowParameter of the same values, as a bill page takes it.
 */
package kd.bos.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Host {

    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();
    private static final AtomicLong PAGES = new AtomicLong();
    private static FormView mainView;

    private Host() {
    }

    /** Opens a form with no parent. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a form over its parent (null for none); the view is returned even when its open was refused. */
    @SuppressWarnings("unchecked")
    public static FormView open(FormShowParameter parameter, FormView parent) {
        String number = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId()
                : parameter.getFormId();
        String type = Metadata.type(number);
        FormView view;
        if (parameter instanceof ListShowParameter || "list".equals(type)) {
            view = new ListView();
        } else if ("bill".equals(type) || "base".equals(type)) {
            view = new BillView();
        } else {
            view = new FormView();
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId(number + "-page" + PAGES.incrementAndGet());
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
            parameter.setParentFormId(parent.getFormId());
            parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        }
        if ("bill".equals(type) && parameter instanceof BaseShowParameter && !(parameter instanceof BillShowParameter)) {
            parameter = asBill((BaseShowParameter) parameter);
        }
        view.initialize(parameter, number, parent);
        VIEWS.put(parameter.getPageId(), view);
        view.open();
        return view;
    }

    private static BillShowParameter asBill(BaseShowParameter base) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(base.getFormId());
        bill.setPageId(base.getPageId());
        bill.setParentPageId(base.getParentPageId());
        bill.setParentFormId(base.getParentFormId());
        bill.setCaption(base.getCaption());
        bill.setAppId(base.getAppId());
        bill.setOpenStyle(base.getOpenStyle());
        bill.setCloseCallBack(base.getCloseCallBack());
        bill.setStatus(base.getStatus());
        bill.setCustomParams(base.getCustomParams());
        bill.setSendToClient(base.isSendToClient());
        bill.setHasRight(base.isHasRight());
        bill.setPkId(base.getPkId());
        return bill;
    }

    public static FormView view(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    public static FormView mainView() {
        return mainView;
    }

    public static void setMainView(FormView view) {
        mainView = view;
    }

    /** Forgets every view, page cache, app cache and stored object, and restores the default user. */
    public static void reset() {
        VIEWS.clear();
        mainView = null;
        PageCache.clearAll();
        kd.swc.hsbp.common.cache.SWCAppCache.clearAll();
        Store.get().clear();
        RequestContext.set(new RequestContext());
    }
}
