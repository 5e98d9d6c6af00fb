/*
 * Stand-in of the platform's DateProp (not the platform itself).
 */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {

    private static final long serialVersionUID = 1L;
}
