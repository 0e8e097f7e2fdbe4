// Stand-in for Minecraft's net.minecraft.network.chat.Component: literal or translatable text.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Minecraft's Component is an interface with styles and siblings; this class keeps only the text,
 * a translatable flag and the arguments.
 */
public class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component m_237113_(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component m_237115_(String key) {
        return new Component(key, true, new Object[0]);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(key, true, args);
    }

    /** A translatable key resolves through en_us.json; an unknown key shows as itself. */
    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        // Arguments go through String.format, so a placeholder without a matching argument throws
        // here, where Minecraft's translation falls back to the unformatted text.
        return String.format(Locale.ROOT, language().getOrDefault(text, text), resolved);
    }

    /** Reads assets/MODID/lang/en_us.json of each mod that a META-INF/mods.toml on the class path declares. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> entries = new HashMap<>();
            ClassLoader loader = Component.class.getClassLoader();
            try {
                for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                    Config mods;
                    try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
                        mods = new TomlParser().parse(reader);
                    }
                    for (Config mod : mods.<List<Config>>get("mods")) {
                        URL lang = loader.getResource("assets/" + mod.get("modId") + "/lang/en_us.json");
                        if (lang != null) {
                            try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                                entries.putAll(new Gson().<Map<String, String>>fromJson(reader,
                                        new TypeToken<Map<String, String>>() { }.getType()));
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Unable to read the language files", ex);
            }
            language = entries;
        }
        return language;
    }
}
