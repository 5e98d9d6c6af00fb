/*
 * Replacement of the sibling library's security helper (not the library itself): an opener marks the
 * show parameter of a protected form; the form refuses an open that carries no valid mark. Marks are
 * issued by this class only.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;

public class SWCSecurityServiceHelper {

    private static final String FLAG = "swcsecurityflag";
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    public static void setSwcSecurityFlag(FormShowParameter parameter) {
        String token = UUID.randomUUID().toString();
        ISSUED.add(token);
        parameter.setCustomParam(FLAG, token);
    }

    public static void checkSwcSecurityFlag(PreOpenFormEventArgs args) {
        Object token = args.getFormShowParameter().getCustomParam(FLAG);
        if (token == null || !ISSUED.contains(token.toString())) {
            args.setCancel(true);
            args.setCancelMessage("非法访问，请从正确的入口打开该页面。");
        }
    }

    /**
     * A home-page widget opens embedded in its app's home page (<app>_apphome, the app being the prefix
     * of the widget's form number), or with a valid mark; over any other page, or on its own, a widget
     * without one is refused.
     */
    public static void checkSwcSecurityFlagForWidgets(PreOpenFormEventArgs args) {
        FormShowParameter parameter = args.getFormShowParameter();
        String home = parameter.getFormId().split("_")[0] + "_apphome";
        if (parameter.getParentPageId() == null || !home.equals(parameter.getParentFormId())) {
            checkSwcSecurityFlag(args);
        }
    }
}
