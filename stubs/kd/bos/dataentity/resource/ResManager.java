// Stand-in for the host platform's text resources: returns the given text, its {0}, {1}... (or
// %1$s, %2$s..., or bare %s in turn) filled in with the arguments.
package kd.bos.dataentity.resource;

import java.util.regex.Matcher;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        String result = text;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i])).replace("%" + (i + 1) + "$s", String.valueOf(args[i]))
                    .replaceFirst("%s", Matcher.quoteReplacement(String.valueOf(args[i])));
        }
        return result;
    }

    public static String loadResFormat(String text, String key, String project, Object... args) {
        return loadKDString(text, key, project, args);
    }
}
