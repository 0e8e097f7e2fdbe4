/*
 * Starts a session with the compact overlay, the near-crosshair position and showAllowed set, and
 * checks that an allowed verdict becomes one overlay line with the reason inline. Pressing the key
 * then switches to the detailed layout, which has its own action line.
 */
package com.fenlelor.permissionpreflight.client;

import static org.junit.jupiter.api.Assertions.*;

import host.GameSession;
import java.nio.file.Path;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ClientConfigTest {
    @TempDir
    static Path dir;

    @Test
    void compactAllowedOverlayNearCrosshair() {
        GameSession s = GameSession.start(dir,
                "[client]\ncompactOverlay = true\noverlayPosition = \"NEAR_CROSSHAIR\"\nshowAllowed = true\n");
        String out = s.run("block 0 65 3 stone", "look 0.5 65.5 3.5", "tick");
        assertTrue(out.contains("[overlay] Preflight: Allowed - vanilla checks did not find a restriction;"
                + " protection mods may still deny.  (x="), out);
        assertTrue(out.contains(" y=146 colour=#FF8FD694)"), out); // one 17-px line: 120 + 22, text 4 px in
        // Splitting with limit -1 keeps trailing pieces, so the count equals the number of overlay
        // markers.
        assertEquals(1, out.split("\\[overlay]", -1).length - 1);
        out = s.run("key", "tick");
        assertTrue(out.contains("[overlay] Preflight: Allowed - vanilla") && out.contains("[overlay] Action: use block"));
        // Even in detailed mode the compact layout keeps the reason on the status line.
        assertFalse(out.contains("[overlay] vanilla"));
    }
}
