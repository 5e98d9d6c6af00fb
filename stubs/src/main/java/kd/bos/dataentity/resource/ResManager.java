/*
 * Stand-in of the platform's resource manager (not the platform itself): a text is its default
 * (Chinese) text; arguments fill its {0} placeholders.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : MessageFormat.format(description, args);
    }
}
