// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: one config spec of a mod and its file name.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    public void load(Path configDir) throws IOException {
        spec.load(configDir.resolve(getFileName()));
    }

    public enum Type {
        COMMON
    }
}
