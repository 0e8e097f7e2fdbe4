// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: constructs a mod and keeps the configs it registers.
package net.minecraftforge.fml;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Calls the @Mod class's constructor as the loader does, with that mod active. */
    public Object construct(Class<?> modClass) throws ReflectiveOperationException {
        activeModId = modClass.getAnnotation(Mod.class).value();
        try {
            return modClass.getConstructor().newInstance();
        } finally {
            activeModId = null;
        }
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Loads every registered config from its file in the folder. */
    public void loadConfigs(Path configDir) throws IOException {
        for (ModConfig config : configs) {
            config.load(configDir);
        }
    }

    /** Loads again each registered config whose file changed on disk. */
    public void reloadChangedConfigs() {
        for (ModConfig config : configs) {
            // Configs are only checked when polled, while Forge reloads from its own file watcher.
            config.reloadIfChanged();
        }
    }
}
