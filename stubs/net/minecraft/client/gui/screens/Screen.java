// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: an open menu screen.
package net.minecraft.client.gui.screens;

public class Screen {
}
