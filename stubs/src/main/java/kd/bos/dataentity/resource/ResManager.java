/*
 * Stand-in of the platform's resource manager (not the platform itself): the text of the current locale
 * is the text given; arguments fill its {0}, {1} ... places.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
