/*
 * Stand-in of the platform's resource manager (not the platform itself): gives the built-in text of a
 * resource, its {0}, {1} ... filled with the arguments.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return new MessageFormat(text.replace("'", "''")).format(args);
    }
}
