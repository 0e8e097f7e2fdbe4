/*
 * Checks how PermissionPreflightService merges provider answers, using stub providers that return
 * a fixed status, confidence and reason, throw, or report themselves unavailable. The merged
 * result takes the most confident answer, then the stronger status (DENIED over PARTIAL over
 * ALLOWED), then the higher priority. UNKNOWN, failing and unavailable answers never win. Every
 * provider that was asked appears in the providers detail, and a real disagreement is marked in
 * the conflict detail.
 */
package com.fenlelor.permissionpreflight.api;

import static com.fenlelor.permissionpreflight.api.PermissionConfidence.*;
import static com.fenlelor.permissionpreflight.api.PermissionStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenlelor.permissionpreflight.PermissionPreflightMod;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class PermissionPreflightServiceTest {
    /**
     * Shared by every check; the stubs never read it.
     */
    static final PermissionContext CTX = PermissionContext.builder(UUID.randomUUID(), "p", null, PermissionAction.BREAK_BLOCK).build();
    static final PermissionStatus UNK = PermissionStatus.UNKNOWN;
    static final String NONE = "Unknown: no provider could verify this.";

    /** A provider named P<prio>; a null status throws, priority 0 is unavailable. */
    static PermissionProvider p(int prio, PermissionStatus s, PermissionConfidence c) {
        return new PermissionProvider() {
            public String getName() { return "P" + prio; }
            public boolean isAvailable() { return prio != 0; }
            public PermissionResult check(PermissionContext x) {
                if (s == null) throw new IllegalStateException("boom");
                return PermissionResult.builder(s, getName()).confidence(c).reason("r" + prio).build();
            }
            public int priority() { return prio; }
        };
    }

    static PermissionResult check(PermissionProvider... ps) {
        // A new service is built for each call, so nothing carries over between checks.
        return new PermissionPreflightService(List.of(ps)).check(CTX);
    }

    @Test
    void deniedOverPartialOverAllowed() {
        // With equal confidence, status decides before priority: partial beats allowed, and the
        // priority-10 denial wins below.
        assertEquals(PARTIAL, check(p(100, ALLOWED, INFERRED), p(50, PARTIAL, INFERRED)).status());
        assertEquals(PARTIAL, check(p(100, PARTIAL, INFERRED), p(50, ALLOWED, INFERRED)).status());
        PermissionResult r = check(p(100, ALLOWED, INFERRED), p(50, PARTIAL, INFERRED), p(10, DENIED, INFERRED));
        assertEquals("P10", r.providerName());
        assertEquals(DENIED, check(p(100, DENIED, INFERRED), p(50, ALLOWED, INFERRED)).status());
    }

    @Test
    void confidenceBeforePriority() {
        // OBSERVED beats INFERRED whatever the statuses.
        assertEquals("P100", check(p(100, ALLOWED, OBSERVED), p(10, DENIED, INFERRED)).providerName());
        // The OBSERVED allow must win whichever provider is asked first.
        assertEquals("P10", check(p(100, DENIED, INFERRED), p(10, ALLOWED, OBSERVED)).providerName());
        // OBSERVED also ranks above API_REPORTED.
        assertEquals("P10", check(p(100, DENIED, API_REPORTED), p(10, DENIED, OBSERVED)).providerName());
        // Equal status and confidence fall back to the higher priority, not to the order the
        // providers are listed in.
        assertEquals("P100", check(p(10, ALLOWED, INFERRED), p(100, ALLOWED, INFERRED)).providerName());
        assertEquals("P100", check(p(10, DENIED, OBSERVED), p(100, DENIED, OBSERVED)).providerName());
    }

    @Test
    void unknownAndFailingProvidersNeverOverride() {
        // P100 answers UNKNOWN, P90 throws and P0 is unavailable, so only P10's allow counts. The
        // thrower is listed with a fixed failure reason, and the unavailable one is left out.
        PermissionResult r = check(p(100, UNK, null), p(90, null, null), p(10, ALLOWED, INFERRED), p(0, DENIED, OBSERVED));
        assertEquals(ALLOWED, r.status());
        assertEquals("P10", r.providerName());
        assertEquals("P100 UNKNOWN/UNKNOWN: r100; P90 UNKNOWN/UNKNOWN: Provider failed while checking this target.; "
                + "P10 ALLOWED/INFERRED: r10", r.detail("providers"));
        // UNKNOWN answers and failures are not counted as disagreement.
        assertEquals("", r.detail("conflict"));
    }

    @Test
    void disagreementIsFlaggedAsConflict() {
        PermissionResult r = check(p(100, ALLOWED, INFERRED), p(10, DENIED, OBSERVED));
        assertEquals(DENIED, r.status());
        assertTrue(r.detail("conflict").startsWith("Providers disagreed"));
        assertEquals("P100 ALLOWED/INFERRED: r100; P10 DENIED/OBSERVED: r10", r.detail("providers"));
        // The same status at different confidence is not a conflict.
        assertEquals("", check(p(100, ALLOWED, INFERRED), p(10, ALLOWED, OBSERVED)).detail("conflict"));
    }

    @Test
    void nothingAnsweredIsUnknown() {
        PermissionResult r = check(p(100, UNK, null), p(90, null, null));
        assertEquals(UNK, r.status());
        assertEquals(NONE, r.reason());
        // An unavailable provider is not asked even with an OBSERVED answer, and an empty list
        // gives the same fallback reason.
        assertEquals(NONE, check(p(0, ALLOWED, OBSERVED)).reason());
        assertEquals(NONE, check().reason());
        // Without a loaded config the real providers are available; without a level they cannot answer.
        r = PermissionPreflightMod.SERVICE.check(CTX);
        assertEquals(NONE, r.reason());
        // The real providers are listed Vanilla first, then Recent observation.
        assertTrue(r.detail("providers").matches("Vanilla UNKNOWN.*; Recent observation UNKNOWN.*"), r.detail("providers"));
    }
}
