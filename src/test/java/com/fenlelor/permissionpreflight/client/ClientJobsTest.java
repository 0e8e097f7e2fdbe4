/*
 * Exercises the client on one shared session: the live overlay's request spacing and expiry, the
 * detail key, the denied-use warning and its cooldown, the debug command syncing detailed mode,
 * and the notice shown when the channel reaches no server. Before each test the channel is
 * reconnected to the player, detailed mode is cleared, and deny, game mode and held item are
 * reset. Tick labels in comments count from T, the tick at which aim finishes.
 */
package com.fenlelor.permissionpreflight.client;

import static org.junit.jupiter.api.Assertions.*;

import host.GameSession;
import java.nio.file.Path;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ClientJobsTest {
    @TempDir
    static Path dir;
    static GameSession s;
    static final Minecraft MC = Minecraft.m_91087_();

    @BeforeAll
    static void start() {
        s = GameSession.start(dir, null);
    }

    @BeforeEach
    void reset() {
        // Some tests call connect(null), after which sends fail; reconnecting here undoes that for
        // the next test.
        NetworkRegistry.connect(s.game().player());
        ClientPermissionState.setDetailed(false, false);
        s.run("deny off", "gamemode survival", "hold empty");
    }

    /** Looks at the sky long enough for the request spacing to pass, then at a new block: one request this tick. */
    static String aim(int x, int y, int z, String id) {
        return s.run("look 0.5 100 0.5", "tick 5", "block " + x + " " + y + " " + z + " " + id,
                "look " + (x + .5) + " " + (y + .5) + " " + (z + .5), "tick");
    }

    static void status(String out, String label, String colour) {
        // The overlay line ends with its position and an ARGB colour; x may be negative, so the
        // pattern allows a minus sign.
        assertTrue(Pattern.compile("\\[overlay] Preflight: " + label + "  \\(x=-?\\d+ y=\\d+ colour=#" + colour + "\\)")
                .matcher(out).find(), out);
    }

    @Test
    void livePreflightOverlay() {
        s.run("gamemode spectator");
        String out = aim(0, 65, 3, "stone"); // tick T
        // The spectator denial shows in normal mode without an Action line, which appears only in
        // detailed mode.
        status(out, "Denied", "FFFF7A7A");
        assertTrue(out.contains("[overlay] spectator mode cannot interact with this target."));
        assertFalse(out.contains("Action:"));
        s.run("block 3 65 0 stone", "look 3.5 65.5 0.5");
        assertFalse(s.run("tick", "tick 3").contains("[overlay]")); // answer is for the old target; spacing 5
        status(s.run("tick"), "Denied", "FFFF7A7A"); // T+5
        // Setting f_92063_ and then putting a Screen in f_91080_ each suppress the overlay for a
        // tick; both are reset right after.
        MC.f_91066_.f_92063_ = true;
        assertFalse(s.run("tick").contains("[overlay]"));
        MC.f_91066_.f_92063_ = false;
        MC.f_91080_ = new Screen();
        assertFalse(s.run("tick").contains("[overlay]"));
        MC.f_91080_ = null;
        // With the channel disconnected no newer answer arrives, so the T+5 answer still shows at
        // 30 ticks old and is gone at 31, the same limit ClientRulesTest checks with 1030 and
        // 1031.
        NetworkRegistry.connect(null);
        assertTrue(s.run("tick 28").contains("Preflight: Denied")); // T+35: 30 ticks old
        assertFalse(s.run("tick").contains("[overlay]")); // T+36: too old
        NetworkRegistry.connect(s.game().player());
        // The key switches on detailed mode and forces a request, so the Allowed answer comes with
        // meta and provider lines.
        out = s.run("gamemode survival", "key", "tick"); // T+37
        status(out, "Allowed", "FF8FD694");
        assertTrue(out.contains("[overlay] Action: use block | Provider: Vanilla | Confidence: inferred | fresh  ("));
        assertTrue(out.contains("[overlay] Providers: Vanilla ALLOWED/INFERRED: vanilla checks"));
        // The server verdict changes at once, but the client reuses the answer from T+37 and asks
        // again only 20 ticks later, at T+57.
        assertTrue(s.run("gamemode spectator", "tick 19").contains("Preflight: Allowed")); // T+56
        status(s.run("tick"), "Denied", "FFFF7A7A"); // T+57: re-requested after the TTL
    }

    @Test
    void detailKeyTogglesModeAndForcesRequest() {
        // An allowed verdict is hidden in normal mode.
        assertFalse(aim(0, 65, -3, "stone").contains("[overlay]")); // allowed, normal mode
        String out = s.run("key", "tick");
        assertTrue(out.contains("[action bar] Preflight details enabled"));
        assertTrue(out.contains("Action: use block | Provider: Vanilla | Confidence: inferred | fresh"));
        assertTrue(s.run("tick 4").contains("| cached")); // the forced request, answered from the server cache
        out = s.run("key", "tick");
        assertTrue(out.contains("[action bar] Preflight details disabled"));
        assertFalse(out.contains("[overlay]"));
    }

    @Test
    void deniedUseWarnsOncePerTargetWithinCooldown() {
        // The first use is allowed, so no warning is printed, but the cancel is remembered; within
        // 20 ticks the client's answer turns Denied.
        assertFalse(aim(-3, 65, 0, "chest").contains("[overlay]"));
        s.run("deny on");
        assertFalse(s.run("use").contains("[chat]")); // allowed: no warning, but the cancel is observed
        assertTrue(s.run("tick 20").contains("Preflight: Denied"));
        assertFalse(s.run("attack").contains("[chat]")); // denied for opening, not breaking
        String warn = "[chat] Preflight: likely denied - recently denied: the last block interaction was cancelled.";
        assertTrue(s.run("use").contains(warn));
        // The cooldown is 60 ticks per target: the same tick and 59 ticks later stay silent, and
        // 60 ticks later it warns again.
        assertFalse(s.run("use").contains("[chat]"));
        assertFalse(s.run("tick 59", "use").contains("[chat]"));
        assertTrue(s.run("tick", "use").contains(warn));
        // A new target with a spectator denial warns after its own answer arrives, since the
        // cooldown is kept per target.
        s.run("gamemode spectator", "block 2 65 2 stone", "look 2.5 65.5 2.5");
        assertTrue(s.run("tick 5", "use")
                .contains("[chat] Preflight: likely denied - spectator mode cannot interact with this target."));
    }

    @Test
    void debugCommandSyncsDetailedMode() {
        s.run("relog"); // server-side debug flag off
        assertFalse(aim(-2, 65, -2, "stone").contains("[overlay]"));
        String out = s.run("/preflight debug", "tick");
        assertTrue(out.contains("[chat] Preflight debug enabled"));
        status(out, "Allowed", "FF8FD694");
        assertFalse(out.contains("[action bar]"));
        out = s.run("/preflight debug", "tick");
        assertTrue(out.contains("[chat] Preflight debug disabled"));
        assertFalse(out.contains("[overlay]") || out.contains("[action bar]"));
        // The mode change asks for a new request once the 5-tick spacing allows (answered from the server cache).
        String again = s.run("/preflight debug", "tick 3");
        assertTrue(again.contains("| cached"), "no new request after the mode change:\n" + again);
    }

    @Test
    void unsupportedServerShowsUnknownNotice() {
        s.run("key");
        // The key turns on detailed mode first so that an Allowed verdict is visible.
        status(aim(2, 65, -2, "stone"), "Allowed", "FF8FD694");
        NetworkRegistry.connect(null);
        String out = s.run("block -2 65 2 stone", "look -1.5 65.5 2.5", "tick 5"); // the send fails
        status(out, "Unknown", "FFB8B9CC");
        assertTrue(out.contains("[overlay] server support unavailable  ("));
        NetworkRegistry.connect(s.game().player());
        // The notice stays until the client retries; that retry reaches the reconnected server,
        // and its answer replaces the notice.
        assertTrue(s.run("tick 19").contains("server support unavailable"));
        out = s.run("tick"); // the retry is answered
        status(out, "Allowed", "FF8FD694");
        assertFalse(out.contains("unavailable"));
    }
}
