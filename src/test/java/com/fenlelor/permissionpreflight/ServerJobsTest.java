/*
 * Drives one shared game session through command lines to test server-side behaviour. It covers
 * the written config, the here, debug and reload commands, the vanilla provider rules, denials
 * remembered from cancelled events, channel requests with caching and rate limiting, and dropping
 * per-player state on relog. Helpers spawn a pig, build a context with TargetingUtil and run one
 * provider directly, or send a request packet and read back the answer the client stored. Blocks,
 * game mode, op level and held item carry over between tests, so several tests begin with relog
 * and hold empty and put back what they change.
 */
package com.fenlelor.permissionpreflight;

import static com.fenlelor.permissionpreflight.api.PermissionAction.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.api.PermissionStatus;
import com.fenlelor.permissionpreflight.client.ClientPermissionState;
import com.fenlelor.permissionpreflight.network.PermissionPreflightNetworking;
import com.fenlelor.permissionpreflight.network.PreflightRequestPacket;
import com.fenlelor.permissionpreflight.network.PreflightResponsePacket;
import com.fenlelor.permissionpreflight.provider.EventObservationProvider;
import com.fenlelor.permissionpreflight.provider.VanillaPermissionProvider;
import com.fenlelor.permissionpreflight.util.TargetingUtil;
import host.ExampleGame;
import host.GameSession;
import java.nio.file.Path;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerJobsTest {
    @TempDir static Path dir;
    /**
     * Started once in start and shared by every test; g is the game behind this session.
     */
    static GameSession s;
    static ExampleGame g;

    @BeforeAll
    static void start() {
        s = GameSession.start(dir, null);
        g = s.game();
    }

    static String run(String... lines) {
        return s.run(lines);
    }

    /**
     * Parses the number after the last space of the spawn output and passes it to m_6815_ on the
     * level to get the Entity back.
     */
    static Entity pig(String xyz) {
        String out = run("entity " + xyz + " pig");
        return g.level().m_6815_(Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).trim()));
    }

    /**
     * Runs a single provider alone rather than the merging service: Vanilla when vanilla is true,
     * otherwise the event-observation provider. The context is built for the current player from
     * either a block position or an entity.
     */
    static PermissionResult check(boolean vanilla, PermissionAction a, BlockPos p, Entity e) {
        var ctx = TargetingUtil.contextFor(g.player(), a, p, null, e);
        return vanilla ? new VanillaPermissionProvider().check(ctx) : new EventObservationProvider().check(ctx);
    }

    /**
     * Joins status, confidence and reason with single spaces so one regex pins all three, for
     * example "DENIED API_REPORTED spectator mode cannot interact.*". The joined text is also the
     * failure message.
     */
    static void rule(String want, PermissionAction a, BlockPos p, Entity e) {
        PermissionResult r = check(true, a, p, e);
        String got = r.status() + " " + r.confidence() + " " + r.reason();
        assertTrue(got.matches(want), got);
    }

    /** Sends a request over the channel as the client would and returns the answer kept for that target. */
    static PreflightResponsePacket ask(PermissionAction a, BlockPos p, Entity e) {
        // An entity id of -1 means no entity; the request always carries the NORTH face.
        int id = e == null ? -1 : e.m_19879_();
        PermissionPreflightNetworking.CHANNEL.sendToServer(new PreflightRequestPacket(a, p, Direction.NORTH, id));
        // The key must match the request's action and block (as m_121878_ of the position) or
        // entity id, otherwise latestForCurrentTarget returns null, as ClientRulesTest shows.
        ClientPermissionState.setCurrentTarget(p != null ? ClientPermissionState.TargetKey.block(a, p.m_121878_())
                : ClientPermissionState.TargetKey.entity(a, id));
        return ClientPermissionState.latestForCurrentTarget();
    }

    @Test
    void startWritesConfigAndRegistersTheDetailKey() {
        // No config text was given to start, so the file holds the defaults: maxReasonLength 90
        // and the vanilla provider on.
        String file = GameSession.read(dir.resolve("permission_preflight-common.toml"));
        assertTrue(file.contains("[client]") && file.contains("[networking]") && file.contains("[providers]"), file);
        assertTrue(file.contains("maxReasonLength = 90") && file.contains("enableVanillaProvider = true"), file);
        // Two key presses, each followed by a tick, switch detail mode on and then off again.
        String out = run("key", "tick", "key", "tick");
        assertTrue(out.contains("[action bar] Preflight details enabled"), out);
        assertTrue(out.contains("[action bar] Preflight details disabled"), out);
    }

    @Test
    void hereReportsTheVerdictForTheTarget() {
        // The chest, stone and pig are placed exactly where the later look commands aim.
        run("relog", "hold empty", "block 0 65 3 chest", "block 3 65 0 stone", "entity -2.5 64 0.5 pig");
        String out = run("look 0.5 65.5 3.5", "/preflight here");
        assertTrue(out.contains("[chat] Preflight: Allowed | Action: open container | Reason: vanilla checks"), out);
        // Without debug the selected-provider breakdown is not printed.
        assertFalse(out.contains("Selected provider"), out);
        // Holding stone while looking at stone makes the action use item on block instead of open
        // container.
        out = run("hold stone", "look 3.5 65.5 0.5", "/preflight here", "hold empty");
        assertTrue(out.contains("Preflight: Allowed | Action: use item on block"), out);
        // Debug is toggled on only around the entity check, so the breakdown lines appear, then
        // off again for later tests.
        out = run("/preflight debug", "look -2.5 64.5 0.5", "/preflight here", "/preflight debug");
        assertTrue(out.contains("Preflight: Allowed | Action: interact with entity"), out);
        assertTrue(out.contains("[chat] Selected provider: Vanilla | Action: interact with entity | Confidence: inferred"), out);
        assertTrue(out.contains("[chat] Providers: Vanilla ALLOWED/INFERRED: "), out);
        // No block was placed at 0.5 90 0.5, so nothing is targeted there.
        out = run("look 0.5 90 0.5", "/preflight here");
        assertTrue(out.contains("[chat] Preflight: no block or entity is targeted."), out);

        // Run from the console source, the command gives an error line instead of a verdict.
        String console = GameSession.capture(() -> g.command(CommandSourceStack.console(), "preflight here"));
        assertTrue(console.startsWith("[error] "), console);
    }

    @Test
    void debugTogglesAndTheClientOverlayFollows() {
        run("relog", "hold empty", "block 0 65 -3 chest", "look 0.5 65.5 -2.5");
        // Server debug switches the client overlay to detailed mode, where even an allowed verdict
        // and the meta line show.
        String out = run("/preflight debug", "tick 6");
        assertTrue(out.contains("[chat] Preflight debug enabled"), out);
        assertTrue(out.contains("[overlay] Preflight: Allowed"), out);
        assertTrue(out.contains("[overlay] Action: open container | Provider: Vanilla | Confidence: inferred | fresh"), out);
        out = run("/preflight debug", "tick 6");
        // With debug off, the allowed verdict is hidden again because normal mode shows only
        // denied and partial answers.
        assertTrue(out.contains("[chat] Preflight debug disabled") && !out.contains("[overlay]"), out);
    }

    @Test
    void reloadNeedsOpLevelTwo() {
        // Level 2 may reload and level 1 gets an error; op 4 is restored in the same run so later
        // tests keep full rights.
        assertTrue(run("op 2", "/preflight reload").contains("[chat] Preflight configuration reloaded"));
        assertTrue(run("op 1", "/preflight reload", "op 4").startsWith("[error] "));
    }

    @Test
    void vanillaRules() {
        BlockPos stone = new BlockPos(10, 65, 10);
        Entity pig = pig("20 64 20");
        run("block 10 65 10 stone", "hold stone", "gamemode spectator");
        // Spectator mode denies even entity interaction, with API_REPORTED confidence.
        rule("DENIED API_REPORTED spectator mode cannot interact.*", ENTITY_INTERACT, null, pig);
        run("gamemode adventure");
        // Adventure mode denies using a held item on the stone but still allows using the block
        // itself.
        rule("DENIED API_REPORTED adventure mode restricts.*", USE_ITEM_ON_BLOCK, stone, null);
        rule("ALLOWED .*", USE_BLOCK, stone, null);
        run("gamemode survival");
        // With mayBuild cleared, breaking is denied while opening a container is still allowed.
        g.player().mayBuild = false;
        rule("DENIED .*your current game mode cannot modify.*", BREAK_BLOCK, stone, null);
        rule("ALLOWED .*", OPEN_CONTAINER, stone, null);
        g.player().mayBuild = true;
        // Height limits: y 320 and y -65 are refused, and y 319 is accepted.
        rule("DENIED .*outside the build height.*", PLACE_BLOCK, new BlockPos(10, 320, 10), null);
        rule("DENIED .*outside the build height.*", PLACE_BLOCK, new BlockPos(10, -65, 10), null);
        rule("ALLOWED .*", PLACE_BLOCK, new BlockPos(10, 319, 10), null);
        // Shrinking the border to 16 puts the stone at 10, 65, 10 outside it; the size is set back
        // right after.
        g.level().m_6857_().setSize(16);
        rule("DENIED .*outside the world border.*", USE_ITEM_ON_BLOCK, stone, null);
        g.level().m_6857_().setSize(5.9999968E7);
        // Spawn at 12, 64, 12 with radius 4 covers the stone at 10, 65, 10, and at op 0 the player
        // gets no exemption. Interacting with the pig stays allowed.
        g.server().setSpawn(new BlockPos(12, 64, 12), 4);
        run("op 0");
        rule("DENIED .*spawn protection.*", USE_ITEM_ON_BLOCK, stone, null);
        rule("ALLOWED .*", ENTITY_INTERACT, null, pig);
        run("op 4");
        g.server().setSpawn(new BlockPos(0, 64, 0), 0);
        // Chunk 2, 2 holds 40, 65, 40 because 40 >> 4 = 2 on both axes; unloading it gives
        // UNKNOWN.
        g.level().setChunkLoaded(2, 2, false);
        rule("UNKNOWN UNKNOWN target block is not loaded.*", USE_BLOCK, new BlockPos(40, 65, 40), null);
        g.level().setChunkLoaded(2, 2, true);
        // Nothing was placed at 11, 65, 10, and the provider reports that target as gone.
        rule("UNKNOWN UNKNOWN the targeted block no longer exists.*", OPEN_CONTAINER, new BlockPos(11, 65, 10), null);
        // An UNKNOWN action is not judged at all.
        rule("UNKNOWN UNKNOWN No specific action.*", PermissionAction.UNKNOWN, stone, null);
        rule("ALLOWED INFERRED vanilla checks did not find a restriction.*", ENTITY_INTERACT, null, pig);
        // The discarded Entity object is still passed in, and the provider reports it as no longer
        // present.
        pig.discard();
        rule("UNKNOWN UNKNOWN the targeted entity is no longer present.*", ENTITY_INTERACT, null, pig);
        run("hold empty");
    }

    @Test
    void cancelledEventsAreRememberedAsDenials() {
        BlockPos chest = new BlockPos(3, 65, 3);
        // With deny on, a use is cancelled on the server and the observation provider remembers
        // the cancel as a recent denial for that target.
        run("relog", "hold empty", "block 3 65 3 chest", "look 3.5 65.5 3.5", "tick", "deny on");
        String out = run("use", "/preflight here");
        assertTrue(out.contains("[server] RightClickBlock cancelled"), out);
        assertTrue(out.contains("[chat] Preflight: Denied | Action: open container | Reason: recently denied"), out);
        // After 21 ticks the client has a Denied answer for the chest, so the next use also prints
        // the chat warning.
        out = run("tick 21", "use");
        assertTrue(out.contains("[overlay] Preflight: Denied"), out);
        assertTrue(out.contains("[chat] Preflight: likely denied - recently denied: the last block interaction"), out);
        // The attack is cancelled as well, so the observation provider alone now denies breaking
        // the chest.
        run("attack");
        assertEquals(PermissionStatus.DENIED, check(false, BREAK_BLOCK, chest, null).status());

        Entity pig = pig("-2.5 64 -2.5");
        // Both use and attack on the pig are cancelled before deny off, so the verdict stays
        // denied afterwards.
        out = run("look -2.5 64.5 -2.5", "tick", "use", "attack", "deny off", "/preflight here");
        assertTrue(out.contains("Preflight: Denied | Action: interact with entity | Reason: recently denied"), out);
        assertEquals(PermissionStatus.DENIED, check(false, ATTACK_ENTITY, null, pig).status());
        // After 60 ticks the remembered denials have lapsed: here falls back to the vanilla allow,
        // and the observation provider has nothing to report.
        out = run("tick 60", "/preflight here");
        assertTrue(out.contains("Preflight: Allowed | Action: interact with entity"), out);
        assertEquals(PermissionStatus.UNKNOWN, check(false, ATTACK_ENTITY, null, pig).status());
    }

    @Test
    void requestsThroughTheChannel() {
        BlockPos barrel = new BlockPos(-3, 65, 3);
        run("relog", "hold empty", "block -3 65 3 barrel", "look -2.5 65.5 3.5");
        Entity pig = pig("3.5 64 -2.5");
        // The first request is computed fresh; the identical second one is served from the server
        // cache.
        PreflightResponsePacket r = ask(OPEN_CONTAINER, barrel, null);
        assertEquals(PermissionStatus.ALLOWED, r.status());
        assertFalse(r.cached());
        assertTrue(ask(OPEN_CONTAINER, barrel, null).cached());
        // Nothing at 9, 65, 9 is under the crosshair, so the server declines to judge it; the same
        // goes for the pig.
        r = ask(USE_BLOCK, new BlockPos(9, 65, 9), null);
        assertEquals(PermissionStatus.UNKNOWN, r.status());
        assertTrue(r.reason().contains("no longer under your crosshair"), r.reason());
        r = ask(ENTITY_INTERACT, null, pig);
        assertTrue(r.reason().contains("no longer under your crosshair"), r.reason());
        // This fifth request in the burst hits the rate limit and comes back as PARTIAL, flagged
        // cached, with the limit notice as its reason.
        r = ask(OPEN_CONTAINER, barrel, null);
        assertEquals(PermissionStatus.PARTIAL, r.status());
        assertTrue(r.cached() && r.reason().startsWith("Request rate limit reached"), r.reason());

        // Looking away and waiting 20 ticks clears both the limit and the cache, so the next
        // answer is fresh.
        run("look 0.5 90 0.5", "tick 20", "look -2.5 65.5 3.5");
        r = ask(OPEN_CONTAINER, barrel, null);
        assertEquals(PermissionStatus.ALLOWED, r.status());
        assertFalse(r.cached());
        run("look 3.5 64.5 -2.5");
        assertEquals(PermissionStatus.ALLOWED, ask(ENTITY_INTERACT, null, pig).status());
    }

    @Test
    void logoutDropsPerPlayerState() {
        BlockPos chest = new BlockPos(1, 65, 4);
        // Builds up per-player state: debug on, a remembered denial from a cancelled use, and then
        // five quick requests that end rate-limited.
        run("relog", "hold empty", "block 1 65 4 chest", "look 1.5 65.5 4.5", "tick", "/preflight debug", "deny on", "use", "deny off");
        PreflightResponsePacket r = null;
        for (int i = 0; i < 5; i++) {
            r = ask(USE_BLOCK, chest, null);
        }
        assertEquals(PermissionStatus.PARTIAL, r.status());
        String out = run("/preflight here");
        assertTrue(out.contains("Preflight: Denied") && out.contains("Selected provider"), out);

        // Relog drops all of it: the verdict is allowed, no breakdown is printed, and a new
        // request is neither limited nor cached.
        out = run("relog", "/preflight here");
        assertTrue(out.contains("Preflight: Allowed | Action: open container") && !out.contains("Selected provider"), out);
        r = ask(USE_BLOCK, chest, null);
        assertEquals(PermissionStatus.ALLOWED, r.status());
        assertFalse(r.cached());

        // The client's new player entity counts its ticks from 0 again: the overlay asks at once.
        out = run("tick 300", "relog", "gamemode spectator", "block -3 65 -2 stone", "look -2.5 65.5 -1.5", "tick 5");
        // Survival is restored for the tests that follow.
        run("gamemode survival");
        assertTrue(out.contains("[overlay] Preflight: Denied"), out);
    }
}
