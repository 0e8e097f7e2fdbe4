/*
 * Serves as the mod's entry point and builds one shared permission check service from a vanilla
 * provider and an event observation provider. The constructor registers a common config, the
 * networking setup, command registration and static event handlers on the Forge bus. On the client
 * side only, it also hands the mod event bus to a client class loaded by name. When a player logs
 * out, per-player entries in three static stores are dropped, each keyed by the player's UUID.
 */
package com.fenlelor.permissionpreflight;

import com.fenlelor.permissionpreflight.api.PermissionPreflightService;
import com.fenlelor.permissionpreflight.command.PermissionPreflightCommands;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;
import com.fenlelor.permissionpreflight.network.PermissionPreflightNetworking;
import com.fenlelor.permissionpreflight.network.PreflightRequestPacket;
import com.fenlelor.permissionpreflight.provider.EventObservationProvider;
import com.fenlelor.permissionpreflight.provider.VanillaPermissionProvider;
import com.fenlelor.permissionpreflight.util.PreflightDebugManager;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PermissionPreflightMod.MOD_ID)
public final class PermissionPreflightMod {
    public static final String MOD_ID = "permission_preflight";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Being static, the service is built when the class loads, before the constructor runs; the
     * service re-sorts providers by priority, so the order in this list does not set query order.
     */
    public static final PermissionPreflightService SERVICE = new PermissionPreflightService(List.of(
            new VanillaPermissionProvider(),
            new EventObservationProvider()
    ));

    public PermissionPreflightMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, PermissionPreflightConfig.SPEC);
        PermissionPreflightNetworking.register();

        MinecraftForge.EVENT_BUS.addListener(PermissionPreflightCommands::register);
        // Registering a Class rather than an instance subscribes only its static @SubscribeEvent
        // methods, which is why the handlers here and in CommonEvents are static.
        MinecraftForge.EVENT_BUS.register(EventObservationProvider.class);
        MinecraftForge.EVENT_BUS.register(CommonEvents.class);

        // The inner supplier runs only on the client dist, so initClient and what it loads are
        // never reached on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> initClient(modBus));
    }

    private static void initClient(IEventBus modBus) {
        try {
            // The client class is named only as a string, so this class never links to it on a
            // server; any reflective failure becomes an IllegalStateException that stops mod
            // construction.
            Class<?> clientEvents = Class.forName("com.fenlelor.permissionpreflight.client.ClientEvents");
            clientEvents.getMethod("init", IEventBus.class).invoke(null, modBus);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Unable to initialize Permission Preflight client events", ex);
        }
    }

    /**
     * Holds only static handlers and is registered by class, so the private constructor keeps it
     * from being instantiated.
     */
    public static final class CommonEvents {
        private CommonEvents() {
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // The same UUID is cleared from all three stores; if a store is left out, it keeps
            // entries for players who are gone.
            PreflightDebugManager.remove(event.getEntity().m_20148_());
            EventObservationProvider.removePlayer(event.getEntity().m_20148_());
            PreflightRequestPacket.removePlayer(event.getEntity().m_20148_());
        }
    }
}
