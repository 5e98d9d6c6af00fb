/*
 * Stand-in of the platform's resource manager (not the platform itself): texts in the default language.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /** The default text; the key and project name a translated text elsewhere. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
