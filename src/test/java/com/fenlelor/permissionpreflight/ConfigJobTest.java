/*
 * Starts a session from a config text with out-of-range values and checks the written TOML holds
 * clamped values plus defaults for the missing sections. It then edits the file, reloads through
 * the command and checks that the new values take effect and are clamped again.
 */
package com.fenlelor.permissionpreflight;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameSession;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigJobTest {
    @TempDir static Path dir;

    @Test
    void configFileSettingsApplyAndAreClamped() throws Exception {
        GameSession s = GameSession.start(dir, "[client]\nmaxReasonLength = 5\n[providers]\nenableVanillaProvider = false\n");
        String out = s.run("block 0 65 3 chest", "look 0.5 65.5 3.5", "/preflight here");
        // The reason is cut to 27 characters plus "..." (30 in all), not 5, because the stored
        // maxReasonLength is raised to 30.
        assertTrue(out.contains("[chat] Preflight: Unknown | Action: open container | Reason: Unknown: no provider could ...\n"), out);
        Path toml = dir.resolve("permission_preflight-common.toml");
        String file = GameSession.read(toml);
        assertTrue(file.contains("maxReasonLength = 30") && file.contains("enableVanillaProvider = false"), file);
        assertTrue(file.contains("enableObservationProvider = true") && file.contains("[networking]"), file);

        // Turning the vanilla provider back on changes the verdict from Unknown to Allowed after
        // the reload.
        Files.writeString(toml, file.replace("enableVanillaProvider = false", "enableVanillaProvider = true")
                .replace("maxReasonLength = 30", "maxReasonLength = 500"));
        out = s.run("/preflight reload", "/preflight here");
        assertTrue(out.contains("[chat] Preflight configuration reloaded\n[chat] Preflight: Allowed | Action: open container"
                + " | Reason: vanilla checks did not find a restriction; protection mods may still deny.\n"), out);
        // The reload rewrites the file with 500 lowered to 180.
        assertTrue(GameSession.read(toml).contains("maxReasonLength = 180"));
    }
}
