/*
 * Stand-in of the platform's ResManager (not the platform itself): the text of a resource, with its
 * {0}, {1} ... placeholders filled. No translations here: the text given is the text shown.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
