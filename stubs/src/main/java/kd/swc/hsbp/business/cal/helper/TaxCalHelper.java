/*
 * Replacement of the sibling library's tax calculation helper (not the library itself): whether the tax
 * application runs in gray (pilot) mode, a setting.
 */
package kd.swc.hsbp.business.cal.helper;

public final class TaxCalHelper {

    private static volatile boolean grayTaxApp;

    private TaxCalHelper() {
    }

    public static boolean isGrayTaxApp() {
        return grayTaxApp;
    }

    /** Replacement only: the setting. */
    public static void setGrayTaxApp(boolean gray) {
        grayTaxApp = gray;
    }
}
