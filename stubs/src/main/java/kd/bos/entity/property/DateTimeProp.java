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
}
