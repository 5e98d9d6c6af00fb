/*
 * Stores a serialized status filter, for values C and D, in the page cache under the key
 * fileQFilter while listeners are registered.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import com.google.common.collect.Lists;

import java.util.EventObject;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 描述：定调薪档案信息维护
 *
 */
public final class HCDMEmpCoordVerifBillList extends SWCDataBaseList {

    /**
     * 注册事件监听类
     * @param e
     */
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // Storing it as a serialized string lets it sit in the page cache alongside the base
        // list's own handling.
        final QFilter fileQFilter = new QFilter("status", "in", Lists.newArrayList("C", "D"));
        this.getPageCache().put("fileQFilter", fileQFilter.toSerializedString());
    }

}
