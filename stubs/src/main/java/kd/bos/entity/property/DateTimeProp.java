/*
 * Stand-in of the platform's DateTimeProp (not the platform itself).
 */
package kd.bos.entity.property;

import java.util.Date;

public class DateTimeProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public DateTimeProp() {
        setPropertyType(Date.class);
    }

    /** The time zone a date is shown in: the machine's. */
    public static class PropTimeZone implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        public java.util.TimeZone getTimeZone() {
            return java.util.TimeZone.getDefault();
        }
    }

    public java.text.DateFormat getDateFormat() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public PropTimeZone getTimeZone(Object user) {
        return new PropTimeZone();
    }
}
