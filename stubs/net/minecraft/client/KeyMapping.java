// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private int clickCount;

    /**
     * Arguments are dropped here; the game's KeyMapping keeps its name, key and category.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
    }

    public void click() {
        clickCount++;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
