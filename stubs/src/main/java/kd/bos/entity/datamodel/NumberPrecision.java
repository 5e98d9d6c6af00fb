/*
 * Stand-in of the platform's number formatting (not the platform itself): a number at a scale.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberPrecision {

    private final int scale;
    private final boolean zeroShow;
    private final BigDecimal value;

    public NumberPrecision(int scale, Object format, boolean zeroShow, BigDecimal value) {
        this.scale = scale;
        this.zeroShow = zeroShow;
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
