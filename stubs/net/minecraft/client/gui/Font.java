// Stand-in for Minecraft's net.minecraft.client.gui.Font: 6 px a character, 9 px a line.
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        // Every character is 6 px here; the game's font adds up each glyph's own width.
        return text.length() * 6;
    }
}
