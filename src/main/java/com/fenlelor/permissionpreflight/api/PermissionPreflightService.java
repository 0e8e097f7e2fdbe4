/*
 * Combines the answers of several permission providers into one result. Providers are copied and
 * sorted by descending priority once, at construction. check asks each available provider in that
 * order, turns a null answer or a thrown RuntimeException into an UNKNOWN result, and folds every
 * answer into a running MergeState. The merge gives DENIED and PARTIAL precedence over ALLOWED,
 * keeps UNKNOWN from replacing a real answer, and breaks ties by confidence score, then priority.
 * The chosen result then gets a trace of every provider's answer, plus a conflict note when the
 * answered statuses differ.
 */
package com.fenlelor.permissionpreflight.api;

import com.fenlelor.permissionpreflight.PermissionPreflightMod;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

public final class PermissionPreflightService {
    /**
     * The starting state uses the lowest int, so any real provider priority ranks at least as
     * high.
     */
    private static final int UNKNOWN_PRIORITY = Integer.MIN_VALUE;
    private final List<PermissionProvider> providers;

    public PermissionPreflightService(List<PermissionProvider> providers) {
        this.providers = new ArrayList<>(providers);
        // Highest priority comes first, so with priorities 10 and 0 the provider at 10 is asked
        // first; List.sort is stable, so equal priorities keep the caller's order.
        this.providers.sort(Comparator.comparingInt(PermissionProvider::priority).reversed());
    }

    public List<PermissionProvider> providers() {
        // Returns an unmodifiable copy, so callers cannot reorder or change the internal list.
        return List.copyOf(providers);
    }

    public PermissionResult check(PermissionContext context) {
        MergeState state = new MergeState(PermissionResult.unknown("Permission Preflight",
                "Unknown: no supported permission provider answered."), UNKNOWN_PRIORITY);
        boolean queriedAnyProvider = false;
        List<ProviderAnswer> answers = new ArrayList<>();

        for (PermissionProvider provider : providers) {
            // Unavailable providers are skipped entirely and leave no entry in the trace.
            if (!isProviderAvailable(provider)) {
                continue;
            }
            queriedAnyProvider = true;
            PermissionResult result;
            try {
                result = normalize(provider.check(context));
            } catch (RuntimeException ex) {
                if (PermissionPreflightConfig.debugLogging()) {
                    PermissionPreflightMod.LOGGER.warn("Permission provider {} failed", provider.getName(), ex);
                }
                // A failing provider still adds an entry to the trace, but as UNKNOWN it cannot
                // change the merged state.
                result = PermissionResult.unknown(provider.getName(), "Provider failed while checking this target.");
            }
            answers.add(new ProviderAnswer(provider.getName(), provider.priority(), result));
            state = merge(state, new MergeState(result, provider.priority()));
        }

        // When nothing was queried or every answer was UNKNOWN, a generic unknown replaces the
        // running state. Provider-specific unknown reasons then survive only in the providers
        // trace.
        PermissionResult finalResult = !queriedAnyProvider || state.result().status() == PermissionStatus.UNKNOWN
                ? PermissionResult.unknown("Permission Preflight", "Unknown: no provider could verify this.")
                : state.result();
        return attachDebugDetails(finalResult, answers);
    }

    /**
     * Exposes the private merge for a single pair of results so the precedence rules can be
     * checked in isolation.
     */
    public static PermissionResult mergeForTest(PermissionResult current, int currentPriority, PermissionResult incoming, int incomingPriority) {
        return merge(new MergeState(current, currentPriority), new MergeState(incoming, incomingPriority)).result();
    }

    private static MergeState merge(MergeState current, MergeState incoming) {
        PermissionResult currentResult = normalize(current.result());
        PermissionResult incomingResult = normalize(incoming.result());
        if (incomingResult.status() == PermissionStatus.UNKNOWN) {
            return new MergeState(currentResult, current.priority());
        }
        if (currentResult.status() == PermissionStatus.UNKNOWN) {
            return new MergeState(incomingResult, incoming.priority());
        }

        if (incomingResult.status() == PermissionStatus.DENIED) {
            if (currentResult.status() == PermissionStatus.DENIED) {
                return preferByConfidenceThenPriority(current, incoming);
            }
            // The deny wins ties on confidence: current ALLOWED/OBSERVED (3) against incoming
            // DENIED/INFERRED (1) keeps the allow, since 1 >= 3 is false, but an incoming
            // DENIED/INFERRED against an ALLOWED/INFERRED wins, since 1 >= 1.
            return incomingResult.confidence().score() >= currentResult.confidence().score()
                    ? new MergeState(incomingResult, incoming.priority())
                    : new MergeState(currentResult, current.priority());
        }

        // Reached only when incoming is ALLOWED or PARTIAL, so an earlier deny stands unless the
        // incoming answer is more confident, as above with the order reversed.
        if (currentResult.status() == PermissionStatus.DENIED) {
            return incomingResult.confidence().score() > currentResult.confidence().score()
                    ? new MergeState(incomingResult, incoming.priority())
                    : new MergeState(currentResult, current.priority());
        }

        // PARTIAL beats ALLOWED whatever the confidence, so an incoming PARTIAL/INFERRED replaces
        // a current ALLOWED/OBSERVED, and a held PARTIAL is kept against any incoming ALLOWED.
        if (incomingResult.status() == PermissionStatus.PARTIAL) {
            if (currentResult.status() == PermissionStatus.PARTIAL) {
                return preferByConfidenceThenPriority(current, incoming);
            }
            return new MergeState(incomingResult, incoming.priority());
        }
        if (currentResult.status() == PermissionStatus.PARTIAL) {
            return new MergeState(currentResult, current.priority());
        }

        // Only reached when both sides are ALLOWED.
        return preferByConfidenceThenPriority(current, incoming);
    }

    /**
     * Equal confidence and equal priority keep current. Since providers are merged in descending
     * priority, the earlier-queried answer wins a full tie.
     */
    private static MergeState preferByConfidenceThenPriority(MergeState current, MergeState incoming) {
        int confidenceCompare = Integer.compare(incoming.result().confidence().score(), current.result().confidence().score());
        if (confidenceCompare > 0) {
            return incoming;
        }
        if (confidenceCompare < 0) {
            return current;
        }
        return incoming.priority() > current.priority() ? incoming : current;
    }

    private static PermissionResult normalize(PermissionResult result) {
        return result == null ? PermissionResult.unknown("Permission Preflight", "Unknown: no provider could verify this.") : result;
    }

    /**
     * An exception from isAvailable is treated as unavailable, so one broken provider does not
     * stop the others from being asked.
     */
    private static boolean isProviderAvailable(PermissionProvider provider) {
        try {
            return provider.isAvailable();
        } catch (RuntimeException ex) {
            if (PermissionPreflightConfig.debugLogging()) {
                PermissionPreflightMod.LOGGER.warn("Permission provider {} failed during availability check", provider.getName(), ex);
            }
            return false;
        }
    }

    private static PermissionResult attachDebugDetails(PermissionResult result, List<ProviderAnswer> answers) {
        // Answers are empty only when no provider was available; the result then carries no
        // providers detail.
        if (answers.isEmpty()) {
            return result;
        }
        StringJoiner providerTrace = new StringJoiner("; ");
        Set<PermissionStatus> answeredStatuses = new LinkedHashSet<>();
        for (ProviderAnswer answer : answers) {
            providerTrace.add(answer.result().debugSummary());
            // UNKNOWN answers are not counted, so ALLOWED plus UNKNOWN gives no conflict note,
            // while ALLOWED plus DENIED gives two statuses and adds one.
            if (answer.result().answered()) {
                answeredStatuses.add(answer.result().status());
            }
        }
        // Entries are joined with "; " in query order, and the detail builder cuts the whole trace
        // to 700 characters, ending in "...".
        PermissionResult detailed = result.withDetail("providers", providerTrace.toString());
        if (answeredStatuses.size() > 1) {
            detailed = detailed.withDetail("conflict", "Providers disagreed; the most actionable result was selected by status, confidence, and priority.");
        }
        return detailed;
    }

    /**
     * Pairs a result with the priority of the provider that produced it, so later ties can still
     * be broken by priority.
     */
    private record MergeState(PermissionResult result, int priority) {
    }

    private record ProviderAnswer(String providerName, int priority, PermissionResult result) {
    }
}
