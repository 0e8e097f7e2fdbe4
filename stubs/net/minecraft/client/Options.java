// Stand-in for Minecraft's net.minecraft.client.Options: whether the HUD is hidden (F1).
package net.minecraft.client;

public class Options {
    public boolean f_92063_;
}
