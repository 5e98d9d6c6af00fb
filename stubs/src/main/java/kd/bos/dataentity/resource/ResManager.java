/*
 * Stand-in of the platform's resource manager (not the platform itself): there are no translations
 * here, so a text is its default, with {0}-style arguments filled in when given.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
