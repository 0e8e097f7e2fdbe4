/*
 * Records denials seen on cancelled server events and replays them as preflight answers. Each
 * handler runs at the lowest priority and also receives cancelled events, so it sees whether the
 * event ended up cancelled after earlier listeners ran. Only cancelled events whose player is a
 * ServerPlayer reach record. record builds a context through TargetingUtil.contextFor, turns it
 * into a PreflightTargetKey and stores an OBSERVED denial in the static RECENT_DENIALS cache.
 * check rebuilds the same key from the incoming context and returns the stored denial if one is
 * found, otherwise unknown; removePlayer drops every stored entry for one player.
 */
package com.fenlelor.permissionpreflight.provider;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionConfidence;
import com.fenlelor.permissionpreflight.api.PermissionContext;
import com.fenlelor.permissionpreflight.api.PermissionProvider;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;
import com.fenlelor.permissionpreflight.util.PreflightTargetKey;
import com.fenlelor.permissionpreflight.util.TargetingUtil;
import com.fenlelor.permissionpreflight.util.TimedCache;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Optional short-lived evidence from server events cancelled in this runtime.
 */
public final class EventObservationProvider implements PermissionProvider {
    private static final String NAME = "Recent observation";
    /**
     * Static, so denials written by the static event handlers are visible to whichever provider
     * instance later runs check; the arguments 60 and 2048 go straight to TimedCache, which
     * defines their meaning.
     */
    private static final TimedCache<PreflightTargetKey, PermissionResult> RECENT_DENIALS =
            new TimedCache<>(60, 2048);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isAvailable() {
        return PermissionPreflightConfig.enableObservationProvider();
    }

    @Override
    public PermissionResult check(PermissionContext context) {
        // Tested here as well as in isAvailable, so calling check directly on a disabled provider
        // still returns unknown rather than a stored denial.
        if (!PermissionPreflightConfig.enableObservationProvider()) {
            return PermissionResult.unknown(NAME, "Observation provider is disabled.");
        }
        // Without a level there is no clock value to read, so this case gives the same "nothing
        // observed" text as a cache miss.
        if (context.level() == null) {
            return PermissionResult.unknown(NAME, "No recent cancelled action was observed.");
        }
        // record passes m_46467_ of the player's level to put, so reads and writes use the same
        // clock source for each entry.
        long now = context.level().m_46467_();
        // A hit needs player, action, dimension, packed block position and entity id to all match
        // the stored key; for example, a denied BREAK_BLOCK at a position does not answer a
        // PLACE_BLOCK query at that same position.
        return RECENT_DENIALS.get(PreflightTargetKey.fromContext(context), now)
                .orElseGet(() -> PermissionResult.unknown(NAME, "No recent cancelled action was observed."));
    }

    @Override
    public int priority() {
        return 90;
    }

    public static void removePlayer(UUID playerId) {
        // Removes every stored denial for the player, whatever its action, dimension or target.
        RECENT_DENIALS.removeIfKey(key -> playerId.equals(key.playerId()));
    }

    /**
     * Events whose player is not a ServerPlayer are skipped by the pattern check, so nothing is
     * stored for them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() && event.getPlayer() instanceof ServerPlayer player) {
            record(
                    player,
                    PermissionAction.BREAK_BLOCK,
                    event.getPos(),
                    null,
                    "recently denied: the last break attempt was cancelled."
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // A cancelled left click on a block is stored as BREAK_BLOCK as well, so it uses the same
        // key as a break attempt at that position.
        if (event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            record(
                    player,
                    PermissionAction.BREAK_BLOCK,
                    event.getPos(),
                    null,
                    "recently denied: the last block attack attempt was cancelled."
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only place events whose entity is a ServerPlayer are recorded; placements by other
        // entities are ignored.
        if (event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            record(
                    player,
                    PermissionAction.PLACE_BLOCK,
                    event.getPos(),
                    null,
                    "recently denied: the last place attempt was cancelled."
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            // The action is derived again from the current block and held item, so the stored key
            // uses the same classification that actionForBlock gives a later query:
            // OPEN_CONTAINER, USE_ITEM_ON_BLOCK or USE_BLOCK.
            PermissionAction action = TargetingUtil.actionForBlock(
                    player.m_9236_(),
                    event.getPos(),
                    event.getItemStack()
            );
            record(
                    player,
                    action,
                    event.getPos(),
                    null,
                    "recently denied: the last block interaction was cancelled."
            );
            // A second denial is always stored under USE_ITEM_ON_BLOCK, so an item-on-block query
            // at this position finds a hit whichever action was derived above; when both actions
            // are the same, both writes use one key.
            record(
                    player,
                    PermissionAction.USE_ITEM_ON_BLOCK,
                    event.getPos(),
                    null,
                    "recently denied: the last item-on-block interaction was cancelled."
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            // Entity events pass a null position, so the key carries the target entity's id and no
            // block position.
            record(
                    player,
                    PermissionAction.ENTITY_INTERACT,
                    null,
                    event.getTarget(),
                    "recently denied: the last entity interaction was cancelled."
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            // Stored under the same action and reason as onEntityInteract, so both kinds of
            // interaction share one key per target entity.
            record(
                    player,
                    PermissionAction.ENTITY_INTERACT,
                    null,
                    event.getTarget(),
                    "recently denied: the last entity interaction was cancelled."
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            // Attacks get their own ATTACK_ENTITY key, separate from interaction denials on the
            // same entity.
            record(
                    player,
                    PermissionAction.ATTACK_ENTITY,
                    null,
                    event.getTarget(),
                    "recently denied: the last entity attack was cancelled."
            );
        }
    }

    private static void record(
            ServerPlayer player,
            PermissionAction action,
            BlockPos pos,
            Entity targetEntity,
            String reason
    ) {
        Level level = player.m_9236_();
        // The side is passed as null; PreflightTargetKey has no side component, so the face that
        // was clicked never affects storage.
        PermissionContext context = TargetingUtil.contextFor(player, action, pos, null, targetEntity);
        PermissionResult result = PermissionResult.denied(
                NAME,
                PermissionConfidence.OBSERVED,
                reason
        );
        RECENT_DENIALS.put(PreflightTargetKey.fromContext(context), result, level.m_46467_());
    }
}
