/*
 * Stand-in of the platform's portal service (not the platform itself): the number of the new portal's
 * main form.
 */
package kd.bos.servicehelper.portal;

public class PortalMainFormServiceHelper {

    public static String getNewPortalForm() {
        return "bos_portal_newmain";
    }
}
