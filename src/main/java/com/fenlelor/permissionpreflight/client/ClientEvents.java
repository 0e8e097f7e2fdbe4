/*
 * Drives the client side of the preflight check. On each end-of-tick it turns the crosshair hit
 * result into a ClientTarget and stores its key in ClientPermissionState. It sends a
 * PreflightRequestPacket when the target changes, the last request is older than the cache TTL, or
 * a refresh is pending, always spaced by the configured request rate. After the hotbar overlay
 * renders it draws a centred box with the formatted answer, and when an attack or use key fires it
 * asks the state to warn about a denied action. init must run first so the key mapping and the
 * Forge handlers get registered.
 */
package com.fenlelor.permissionpreflight.client;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;
import com.fenlelor.permissionpreflight.network.PermissionPreflightNetworking;
import com.fenlelor.permissionpreflight.network.PreflightRequestPacket;
import com.fenlelor.permissionpreflight.util.PermissionDisplayFormatter;
import com.fenlelor.permissionpreflight.util.TargetingUtil;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientEvents {

    /**
     * Null until registerKeyMappings runs, which is why the tick loop checks it before polling
     * presses.
     */
    private static KeyMapping detailKey;
    /**
     * Compared with the current target to detect a change; set to null on a detail toggle so the
     * next allowed tick sends again.
     */
    private static ClientTarget lastRequestedTarget;
    /**
     * Starting at -200 puts the last request far enough back that the first tick passes the
     * spacing check, which is at most 20 ticks.
     */
    private static int lastRequestTick = -200;
    /** The player entity whose tick count the request and state ticks were taken from. */
    private static LocalPlayer tickedPlayer;

    private ClientEvents() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientEvents::registerKeyMappings);
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Unbound by default
        detailKey = new KeyMapping(
                "key.permission_preflight.detail",
                InputConstants.Type.KEYSYM,
                -1,
                "key.categories.permission_preflight"
        );
        // The mapping is kept in detailKey so onClientTick can poll its queued presses.
        event.register(detailKey);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase passes, so the work runs once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With either field null there is nothing to aim at, so the current target is cleared and
        // no stored answer can match it.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            ClientPermissionState.setCurrentTarget(null);
            return;
        }

        // Each join, respawn or dimension change brings a new player entity whose tick count
        // starts again at 0, so nothing timed by the old entity's ticks stays current.
        if (minecraft.f_91074_ != tickedPlayer) {
            tickedPlayer = minecraft.f_91074_;
            lastRequestTick = -200;
            ClientPermissionState.forgetPlayerTicks();
        }

        // Each queued press flips detail mode once, so two presses within one tick cancel out.
        while (detailKey != null && detailKey.m_90859_()) {
            ClientPermissionState.toggleDetailed();
            lastRequestedTarget = null;
        }

        ClientTarget target = currentTarget(minecraft);
        if (target == null) {
            ClientPermissionState.setCurrentTarget(null);
            return;
        }

        // The state key is set before any request goes out, so an answer for the old target stops
        // showing on this tick even if the spacing holds back the new request.
        ClientPermissionState.setCurrentTarget(target.toStateKey());
        maybeSendRequest(minecraft, target);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        // Drawing after the hotbar layer keeps the box on top of it and runs this once per frame.
        if (!VanillaGuiOverlay.HOTBAR.id().equals(event.getOverlay().id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null || minecraft.f_91066_.f_92063_) {
            return;
        }

        PermissionDisplayFormatter.OverlayContent content = ClientPermissionState.overlayContent();
        if (content == null || content.isEmpty()) {
            return;
        }

        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        Font font = minecraft.f_91062_;
        int paddingX = 5;
        int paddingY = 4;
        int lineGap = 1;
        int contentWidth = 0;
        for (String line : content.lines()) {
            contentWidth = Math.max(contentWidth, font.m_92895_(line));
        }

        int boxWidth = contentWidth + paddingX * 2;
        int boxHeight = content.lines().size() * font.f_92710_
                + Math.max(0, content.lines().size() - 1) * lineGap
                + paddingY * 2;
        int x = (screenWidth - boxWidth) / 2;
        int y = overlayY(screenHeight, boxHeight);

        // The outer fill is one pixel larger on each side and lighter, so it reads as a border
        // around the darker background drawn next.
        event.getGuiGraphics().m_280509_(x - 1, y - 1, x + boxWidth + 1, y + boxHeight + 1, 0x66000000);
        event.getGuiGraphics().m_280509_(x, y, x + boxWidth, y + boxHeight, 0xAA101010);

        int textY = y + paddingY;
        for (int i = 0; i < content.lines().size(); i++) {
            // Only the first line, the status line, takes the status colour; the rest are light
            // grey.
            int color = i == 0 ? ClientPermissionState.overlayColor() : 0xFFEDEDED;
            event.getGuiGraphics().m_280056_(font, content.lines().get(i), x + paddingX, textY, color, false);
            textY += font.f_92710_ + lineGap;
        }
    }

    @SubscribeEvent
    public static void onInteractionInput(InputEvent.InteractionKeyMappingTriggered event) {
        // UNKNOWN passes the action filter in warnIfDenied, so a denied answer can still warn when
        // the action can't be told.
        PermissionAction attempted = PermissionAction.UNKNOWN;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91077_ != null) {
            if (event.isAttack()) {
                // Any attack that is not on an entity counts as breaking a block, including a
                // miss.
                attempted = minecraft.f_91077_.m_6662_() == HitResult.Type.ENTITY
                        ? PermissionAction.ATTACK_ENTITY
                        : PermissionAction.BREAK_BLOCK;
            } else if (event.isUseItem()) {
                ClientTarget target = currentTarget(minecraft);
                attempted = target == null ? PermissionAction.UNKNOWN : target.action();
            }
        }

        ClientPermissionState.warnIfDenied(attempted);
    }

    /**
     * Rate example: a limit of 4 per second gives 20 / 4 = 5 ticks between requests; a limit of 30
     * gives 0, raised to 1; a limit of 0 or less is raised to 1, giving 20 ticks.
     */
    private static void maybeSendRequest(Minecraft minecraft, ClientTarget target) {
        int now = minecraft.f_91074_.f_19797_;
        int minTicksBetweenRequests = Math.max(1, 20 / Math.max(1, PermissionPreflightConfig.requestRateLimitPerSecond()));
        boolean targetChanged = !target.equals(lastRequestedTarget);
        // The refresh flag is read only once the spacing allows a send, so a refresh asked for
        // within the spacing is kept for a later tick instead of being dropped.
        boolean forceRefresh = now - lastRequestTick >= minTicksBetweenRequests
                && ClientPermissionState.consumeRefreshRequested();
        // Staleness waits at least the spacing, so a TTL shorter than the spacing can't force
        // extra sends.
        boolean stale = now - lastRequestTick >= Math.max(minTicksBetweenRequests, PermissionPreflightConfig.cacheTtlTicks());

        if (!targetChanged && !stale && !forceRefresh) {
            return;
        }

        // A changed target also waits out the spacing; lastRequestedTarget still holds the old
        // target, so the change is seen again on a later tick.
        if (now - lastRequestTick < minTicksBetweenRequests) {
            return;
        }

        boolean sent = PermissionPreflightNetworking.sendToServer(new PreflightRequestPacket(
                target.action(),
                target.blockPos(),
                target.side(),
                target.entityNetworkId()
        ));
        // A failed send opens the 60-tick unavailable window, and the target and tick are still
        // recorded, so retries keep the same spacing.
        if (!sent) {
            ClientPermissionState.markServerUnavailable();
        }
        lastRequestedTarget = target;
        lastRequestTick = now;
    }

    /**
     * A block hit takes its action from TargetingUtil, given the block and what m_21205_ returns.
     * An entity hit always becomes ENTITY_INTERACT with no block or side. A miss returns null.
     */
    private static ClientTarget currentTarget(Minecraft minecraft) {
        if (minecraft.f_91077_ == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return null;
        }

        // The type check on top of instanceof means a block hit result that reports a miss is not
        // treated as a target.
        if (minecraft.f_91077_ instanceof BlockHitResult blockHit && minecraft.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.m_82425_();
            PermissionAction action = TargetingUtil.actionForBlock(
                    minecraft.f_91073_,
                    pos,
                    minecraft.f_91074_.m_21205_()
            );
            return new ClientTarget(action, pos, blockHit.m_82434_(), -1);
        }

        if (minecraft.f_91077_ instanceof EntityHitResult entityHit && minecraft.f_91077_.m_6662_() == HitResult.Type.ENTITY) {
            Entity entity = entityHit.m_82443_();
            return new ClientTarget(PermissionAction.ENTITY_INTERACT, null, null, entity.m_19879_());
        }

        return null;
    }

    /**
     * Example with height 240 and box 27: near the crosshair gives 142; otherwise 240 - 88 - 27 =
     * 125. Both stay under the cap 240 - 27 - 42 = 171. The floor of 8 wins over the cap on very
     * short screens.
     */
    private static int overlayY(int screenHeight, int boxHeight) {
        int desired;
        if (PermissionPreflightConfig.overlayPosition() == PermissionPreflightConfig.OverlayPosition.NEAR_CROSSHAIR) {
            desired = screenHeight / 2 + 22;
        } else {
            desired = screenHeight - 88 - boxHeight;
        }
        return Math.max(8, Math.min(desired, screenHeight - boxHeight - 42));
    }

    /**
     * Record equality compares all four parts, so facing another side of the same block counts as
     * a changed target and sends a new request.
     */
    private record ClientTarget(
            PermissionAction action,
            BlockPos blockPos,
            Direction side,
            int entityNetworkId
    ) {
        /**
         * The side is dropped and the position packed with m_121878_, as fromResponse does, so the
         * key of an answer equals the key of the target it was asked for.
         */
        ClientPermissionState.TargetKey toStateKey() {
            if (blockPos != null) {
                return ClientPermissionState.TargetKey.block(action, blockPos.m_121878_());
            }
            if (entityNetworkId >= 0) {
                return ClientPermissionState.TargetKey.entity(action, entityNetworkId);
            }
            return new ClientPermissionState.TargetKey(action, null, null);
        }
    }
}
