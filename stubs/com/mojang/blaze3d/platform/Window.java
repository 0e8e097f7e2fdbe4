// Stand-in for Mojang's com.mojang.blaze3d.platform.Window: a GUI-scaled size of 427 by 240.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; the game's value follows the window size and GUI scale.
     */
    public int m_85445_() {
        return 427;
    }

    public int m_85446_() {
        return 240;
    }
}
