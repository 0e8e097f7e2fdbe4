// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: one config spec of a mod and its file name.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private Path file;
    private byte[] loadedContent;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    public void load(Path configDir) throws IOException {
        file = configDir.resolve(getFileName());
        spec.load(file);
        loadedContent = Files.readAllBytes(file);
    }

    /** Loads the file again when it changed on disk since it was last loaded, as Forge's file watcher does. */
    public void reloadIfChanged() {
        try {
            if (file != null && !Arrays.equals(loadedContent, Files.exists(file) ? Files.readAllBytes(file) : null)) {
                load(file.getParent());
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public enum Type {
        COMMON
    }
}
