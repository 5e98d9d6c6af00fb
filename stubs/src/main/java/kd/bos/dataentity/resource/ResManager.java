/*
 * Stand-in of the platform's resource manager (not the platform itself): the text in the code's own
 * language.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
