// Replaces SyuuCommon's translation service (SyuuCommon.getInstance().getTranslation()), written from its callers.
package net.obsaren.common.localization;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.obsaren.common.utils.Color;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Messages by locale, loaded from yml files in the plug-ins' jars. A player gets his client's
 * locale, or en_US when there is no file for it; a key missing there too is sent as itself.
 * Safe to use from any thread.
 */
public class TranslationService {

    private static final String DEFAULT_LOCALE = "en_us";

    private final Map<String, Map<String, String>> texts = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, ArgumentFormatter> formatters = new ConcurrentHashMap<String, ArgumentFormatter>();

    /** Loads the resource (key: text, a list is joined with new lines) and replaces what the locale had. */
    public void provideTranslation(String locale, Plugin plugin, String resource, ArgumentFormatter formatter) {
        Map<String, String> loaded = new HashMap<String, String>();
        try (InputStream in = plugin.getResource(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("missing resource " + resource);
            }
            Object root = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (root instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) root).entrySet()) {
                    Object value = entry.getValue();
                    String text = value instanceof List ? joinLines((List<?>) value) : String.valueOf(value);
                    loaded.put(String.valueOf(entry.getKey()), Color.translate(text));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        String key = locale.toLowerCase(Locale.ROOT);
        texts.put(key, loaded);
        formatters.put(key, formatter);
    }

    public LocalizedText getTranslation(String key, String locale) {
        return new LocalizedText(text(key, localeKey(locale)));
    }

    public void sendLocalizedText(Player player, String key, Object... args) {
        String locale = DEFAULT_LOCALE;
        if (player instanceof CraftPlayer) {
            locale = localeKey(((CraftPlayer) player).getHandle().locale);
        }
        String text = text(key, locale);
        ArgumentFormatter formatter = formatters.get(locale);
        if (formatter != null) {
            text = formatter.format(text, args);
        }
        for (String line : text.split("\n")) {
            player.sendMessage(line);
        }
    }

    public void broadcastLocalized(String key, Object... args) {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            sendLocalizedText(player, key, args);
        }
    }

    /** The locale's own key when a file was provided for it, else en_US's. */
    private String localeKey(String locale) {
        String key = locale == null ? DEFAULT_LOCALE : locale.toLowerCase(Locale.ROOT);
        return texts.containsKey(key) ? key : DEFAULT_LOCALE;
    }

    private String text(String key, String locale) {
        Map<String, String> map = texts.get(locale);
        String text = map == null ? null : map.get(key);
        if (text == null && !locale.equals(DEFAULT_LOCALE)) {
            Map<String, String> fallback = texts.get(DEFAULT_LOCALE);
            text = fallback == null ? null : fallback.get(key);
        }
        return text == null ? key : text;
    }

    private static String joinLines(List<?> lines) {
        StringBuilder builder = new StringBuilder();
        for (Object line : lines) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
        return builder.toString();
    }
}
