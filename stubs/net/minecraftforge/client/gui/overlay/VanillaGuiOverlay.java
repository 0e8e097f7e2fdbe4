// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: the game's own HUD layers.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * Only two of Forge's vanilla layers exist here.
 */
public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"),
    HOTBAR("hotbar");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String path) {
        this.overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", path));
    }

    public ResourceLocation id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}
