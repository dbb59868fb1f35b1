/*
 * Fills {prefix.subtag} placeholders in a message from the given arguments. For each placeholder
 * it looks up the replacer for the prefix and gives it the first unused argument of a class that
 * replacer accepts. {var} takes the next unused argument as plain text. When no unused argument
 * fits, a fitting argument is taken again from the full list, so one faction can fill several
 * tags.
 */
package net.obsaren.popura.tag;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obsaren.common.localization.ArgumentFormatter;

import org.apache.commons.lang.ArrayUtils;

public class TagProcessor extends ArgumentFormatter {

    public String format(String message, Object... original) {
        Object[] objects = Arrays.copyOf(original, original.length);
        Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
        // The matcher keeps scanning the unchanged input, so the replacements made to message
        // below do not shift later matches.
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            String matched = matcher.group(1);
            String processType = matched;
            int dot = processType.indexOf(".");
            if (dot != -1)
                processType = processType.substring(0, dot);
            TagReplacer replacer = TagDictionary.getInstance().getReplacer(processType);
            boolean processed = false;
            for (Object object : objects) {
                // A null argument fits any replacer, which renders it as "-".
                if (replacer != null && (object == null || replacer.canProcess(object.getClass()))) {
                    // Strips the prefix: {faction.leader.name} passes "leader.name", while a bare
                    // {faction} passes "faction" itself. replaceFirst fills the earliest remaining
                    // copy of that exact placeholder.
                    message = message.replaceFirst(Pattern.quote("{" + matched + "}"), Matcher.quoteReplacement(replacer.getReplaced(
                            matched.replaceFirst(Pattern.quote(processType + "."), ""), object)));
                    // Consumes the argument, so the next placeholder of the same kind takes the
                    // next argument.
                    objects = ArrayUtils.removeElement(objects, object);
                    processed = true;
                    break;
                } else if (processType.equals("var")) {
                    message = message.replaceFirst(Pattern.quote("{var}"), Matcher.quoteReplacement(String.valueOf(object)));
                    objects = ArrayUtils.removeElement(objects, object);
                    processed = true;
                    break;
                }
            }
            // Only a matching replacer can reuse an argument here; an unmatched {var} or an
            // unknown prefix stays in the text as written.
            if (!processed) {
                for (Object object : original) {
                    if (replacer != null && (object == null || replacer.canProcess(object.getClass()))) {
                        message =
                                message.replaceFirst(Pattern.quote("{" + matched + "}"),
                                        Matcher.quoteReplacement(replacer.getReplaced(matched.replaceFirst(Pattern.quote(processType + "."), ""),
                                                object)));
                        break;
                    }
                }
            }
        }

        return message;
    }
}
