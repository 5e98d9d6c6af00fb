/*
 * Replacement of the sibling library's import constants (not the library itself).
 */
package kd.swc.hsbp.common.constants;

import kd.bos.dataentity.resource.ResManager;

public final class ImportConstants {

    private ImportConstants() {
    }

    public static String IMPORT_TEMPLATE_ERROR() {
        return ResManager.loadKDString("导入模板不正确，请下载最新的导入模板。", "ImportConstants_0", "swc-hsbp-common");
    }
}
