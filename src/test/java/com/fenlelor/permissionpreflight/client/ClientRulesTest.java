/*
 * Tests ClientPermissionState and PermissionDisplayFormatter directly, without running ticks
 * through the session. Each test sets the client player's tick counter by hand, feeds response
 * packets with accept, picks a current target key and reads what the overlay or the warning would
 * show. Covered are matching answers to targets and their 30-tick expiry, the statuses each mode
 * shows and their colours, the 60-tick unavailable notice, the per-target warning cooldown, and
 * the order and truncation of overlay lines. The state is static and shared, so each test uses its
 * own tick base: 1000, 2000, 3000 or 4000.
 */
package com.fenlelor.permissionpreflight.client;

import static com.fenlelor.permissionpreflight.api.PermissionAction.*;
import static com.fenlelor.permissionpreflight.api.PermissionStatus.ALLOWED;
import static com.fenlelor.permissionpreflight.api.PermissionStatus.DENIED;
import static com.fenlelor.permissionpreflight.api.PermissionStatus.PARTIAL;
import static com.fenlelor.permissionpreflight.client.ClientPermissionState.*;
import static com.fenlelor.permissionpreflight.util.PermissionDisplayFormatter.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenlelor.permissionpreflight.api.*;
import com.fenlelor.permissionpreflight.network.PreflightResponsePacket;
import host.GameSession;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ClientRulesTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        GameSession.start(dir, null);
    }

    static void tick(int t) {
        // The expiry and cooldown checks below follow this value.
        Minecraft.m_91087_().f_91074_.f_19797_ = t;
    }

    /**
     * Every packet carries OBSERVED confidence and the reason "no building here", which the
     * warning tests expect; an entity of -1 means none.
     */
    static PreflightResponsePacket packet(PermissionAction a, PermissionStatus s, BlockPos pos, int entity) {
        return new PreflightResponsePacket(a, s, PermissionConfidence.OBSERVED, "no building here", "Claims", pos, entity, false, "");
    }

    /**
     * Chat lines are printed to standard output here, so the warning is captured by swapping the
     * stream; the previous stream comes back even if the runnable throws.
     */
    static String chat(Runnable r) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream prev = System.out;
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(prev);
        }
        return b.toString();
    }

    @Test
    void responseMatchesOnlyTheSameTargetKeyAndExpires() {
        // An extreme position with a negative y; moving one block up gives a different key and no
        // match.
        BlockPos pos = new BlockPos(-30000, -64, 29999);
        PreflightResponsePacket block = packet(USE_BLOCK, DENIED, pos, -1);
        tick(1000);
        accept(block);
        setCurrentTarget(TargetKey.block(USE_BLOCK, pos.m_121878_()));
        assertSame(block, latestForCurrentTarget());
        // The same position with another action is a different key.
        setCurrentTarget(TargetKey.block(OPEN_CONTAINER, pos.m_121878_()));
        assertNull(latestForCurrentTarget());
        setCurrentTarget(TargetKey.block(USE_BLOCK, new BlockPos(-30000, -63, 29999).m_121878_()));
        assertNull(latestForCurrentTarget());
        setCurrentTarget(TargetKey.block(USE_BLOCK, pos.m_121878_()));
        // Accepted at tick 1000, the answer is still returned at 30 ticks old and dropped at 31.
        tick(1030);
        assertSame(block, latestForCurrentTarget());
        tick(1031);
        assertNull(latestForCurrentTarget());

        PreflightResponsePacket entity = packet(ENTITY_INTERACT, DENIED, null, 7);
        accept(entity);
        setCurrentTarget(TargetKey.entity(ENTITY_INTERACT, 7));
        assertSame(entity, latestForCurrentTarget());
        setCurrentTarget(TargetKey.entity(ENTITY_INTERACT, 8));
        assertNull(latestForCurrentTarget());
        // A key with no position and no entity still matches a packet with a null position and
        // entity -1.
        PreflightResponsePacket bare = packet(UNKNOWN, DENIED, null, -1);
        accept(bare);
        setCurrentTarget(new TargetKey(UNKNOWN, null, null));
        assertSame(bare, latestForCurrentTarget());
        setCurrentTarget(null);
        assertNull(latestForCurrentTarget());
    }

    @Test
    void statusesShownPerModeWithTheirColours() {
        tick(2000);
        setCurrentTarget(TargetKey.block(USE_BLOCK, 42L));
        // Indexed by status ordinal, so the array must follow the enum's declaration order.
        int[] colours = {0xFF8FD694, 0xFFFF7A7A, 0xFFB8B9CC, 0xFFFFC857}; // ALLOWED, DENIED, UNKNOWN, PARTIAL
        for (PermissionStatus s : PermissionStatus.values()) {
            accept(packet(USE_BLOCK, s, BlockPos.m_122022_(42L), -1));
            setDetailed(false, false);
            // Normal mode shows only DENIED and PARTIAL; detailed mode puts every status on the
            // first line.
            assertEquals(s == DENIED || s == PARTIAL, overlayContent() != null, s.name());
            setDetailed(true, false);
            assertEquals("Preflight: " + s.displayName(), overlayContent().lines().get(0));
            assertEquals(colours[s.ordinal()], overlayColor());
        }
    }

    @Test
    void unavailableNoticeLastsSixtyTicksInDetailedMode() {
        tick(3000);
        setCurrentTarget(TargetKey.block(USE_BLOCK, 43L));
        setDetailed(true, false);
        // Marked at tick 3000, the notice still shows at 3060 and is gone at 3061; it never shows
        // in normal mode.
        markServerUnavailable();
        tick(3060);
        assertEquals(List.of("Preflight: Unknown", "server support unavailable"), overlayContent().lines());
        assertEquals(0xFFB8B9CC, overlayColor());
        setDetailed(false, false);
        assertNull(overlayContent());
        setDetailed(true, false);
        tick(3061);
        assertNull(overlayContent());
    }

    @Test
    void deniedWarningCooldownPerTarget() {
        BlockPos p = new BlockPos(5, 70, 5);
        tick(4000);
        setCurrentTarget(TargetKey.block(USE_BLOCK, p.m_121878_()));
        accept(packet(USE_BLOCK, DENIED, p, -1));
        String warn = "[chat] Preflight: likely denied - no building here";
        // The first call warns, and a second call at the same tick prints nothing.
        assertTrue(chat(() -> warnIfDenied(USE_BLOCK)).contains(warn));
        assertEquals("", chat(() -> warnIfDenied(USE_BLOCK)));
        tick(4059);
        // A newer answer for the same target does not reset the cooldown, so 59 ticks on it is
        // still silent.
        accept(packet(USE_BLOCK, DENIED, p, -1)); // a newer answer, same target
        assertEquals("", chat(() -> warnIfDenied(USE_BLOCK)));
        tick(4060);
        // At 60 ticks the cooldown is over, but BREAK_BLOCK does not match the stored USE_BLOCK
        // answer, so only USE_BLOCK warns.
        assertEquals("", chat(() -> warnIfDenied(BREAK_BLOCK))); // another action
        assertTrue(chat(() -> warnIfDenied(USE_BLOCK)).contains(warn));
        BlockPos q = new BlockPos(6, 70, 5);
        setCurrentTarget(TargetKey.block(USE_BLOCK, q.m_121878_()));
        accept(packet(USE_BLOCK, DENIED, q, -1));
        assertTrue(chat(() -> warnIfDenied(UNKNOWN)).contains(warn)); // another target; UNKNOWN matches any action
        BlockPos r = new BlockPos(7, 70, 5);
        setCurrentTarget(TargetKey.block(USE_BLOCK, r.m_121878_()));
        // An allowed answer never warns.
        accept(packet(USE_BLOCK, ALLOWED, r, -1));
        assertEquals("", chat(() -> warnIfDenied(USE_BLOCK)));
    }

    @Test
    void overlayLinesOrderAndTruncation() {
        // At 250 characters the reason is longer than every limit used below.
        String a = "a".repeat(250);
        PermissionResult denied = PermissionResult.denied("Claims", PermissionConfidence.OBSERVED, a);
        // Detailed layout: the status, then the reason cut to 30 characters (27 plus "..."), the
        // meta line and the providers trace.
        assertEquals(List.of("Preflight: Denied", "a".repeat(27) + "...",
                        "Action: break block | Provider: Claims | Confidence: observed | cached", "Providers: trace"),
                overlayContent(denied, BREAK_BLOCK, true, false, true, true, 30, true, "trace").lines());
        // At limit 200 the reason keeps 197 characters; a blank trace adds no Providers line.
        assertEquals(List.of("Preflight: Denied", "a".repeat(197) + "...", "Action: break block | fresh"),
                overlayContent(denied, BREAK_BLOCK, true, false, false, false, 200, false, " ").lines());
        List<String> compact = overlayContent(denied, BREAK_BLOCK, false, true, true, true, 180, false, "").lines();
        // The compact layout joins the reason to the status with a dash and cuts it to 120
        // characters (117 plus "...") even though 180 was passed.
        assertEquals(List.of("Preflight: Denied - " + "a".repeat(117) + "..."), compact);
        // An allowed result with an empty reason shows only the status line.
        assertEquals(List.of("Preflight: Allowed"),
                overlayContent(PermissionResult.allowed("V", null, ""), USE_BLOCK, false, false, true, true, 90, false, "").lines());
        PermissionResult longProvider = PermissionResult.denied("p".repeat(80), null, "x");
        String meta = overlayContent(longProvider, USE_BLOCK, true, true, true, true, 90, true, "").lines().get(1);
        // An 80-character provider name pushes the meta line past 120, so the whole line is cut to
        // 120, ending in "...".
        assertEquals(120, meta.length());
        assertTrue(meta.startsWith("Action: use block | Provider: ppp") && meta.endsWith("..."));
        // A limit of 5 is raised to 20, which leaves 17 characters plus "...".
        assertEquals("a".repeat(17) + "...", reasonLine(denied, 5));
        // A blank reason falls back to the no-provider text.
        assertEquals("no provider could verify this", reasonLine(PermissionResult.unknown("P", " "), 90));
        // warningLine with 0 uses the same minimum of 20 for the reason.
        assertEquals("Preflight: likely denied - " + "a".repeat(17) + "...", warningLine(denied, 0));
        assertEquals("abcdefg...", truncate("abcdefghijkl", 10));
        // Surrounding whitespace is trimmed and inner whitespace, newlines included, is collapsed
        // before the length is measured.
        assertEquals("abc def", truncate(" abc \n def ", 10));
    }
}
