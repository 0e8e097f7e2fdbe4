// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: a renderer stand-in that prints the text it draws.
package net.minecraft.client.gui;

public class GuiGraphics {
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // dropShadow is ignored here; the game draws a shadow when it is true.
        System.out.printf("[overlay] %s  (x=%d y=%d colour=#%08X)%n", text, x, y, color);
        return x + font.m_92895_(text);
    }

    /** Filled boxes are not shown by this host. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }
}
