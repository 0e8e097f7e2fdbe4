// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: kinds of input key.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        /**
         * Only KEYSYM here; the game's InputConstants.Type also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
