/*
 * Replacement of the sibling library's show-type enum (not the library itself): the storage type codes
 * of the business-item data types (hsbs_datatype.storagetype).
 */
package kd.swc.hsbp.common.enums;

public enum SWCShowType {
    TEXT("1"),
    NUM("2"),
    DATE("3"),
    AMOUNT("4");

    private final String code;

    SWCShowType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
