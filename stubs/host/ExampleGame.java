// Stand-in for the Minecraft client with its integrated server: one single-player world, driven by one verb a line.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.fenlelor.permissionpreflight.PermissionPreflightMod;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;

public final class ExampleGame {
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Minecraft minecraft = Minecraft.m_91087_();
    private final ServerPlayer player;
    private LocalPlayer localPlayer;

    /** Loads the mod as Forge would, with its config in configDir, and logs the player in. */
    public ExampleGame(Path configDir) throws Exception {
        ModLoadingContext.get().construct(PermissionPreflightMod.class);
        ModLoadingContext.get().loadConfigs(configDir);
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(keyMappings));
        // Commands are registered once here, at construction; the game posts RegisterCommandsEvent
        // again each time server resources reload, such as on /reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.register(DenyingProtection.class);

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8)), "Steve");
        player = new ServerPlayer(level, profile);
        player.setPermissionLevel(4);
        player.setPos(0.5, 64, 0.5);
        logIn();
    }

    public static void main(String[] args) throws Exception {
        ExampleGame game = new ExampleGame(Path.of("config"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                game.run(line.trim());
            }
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs one verb and prints what the game would show. */
    public void run(String line) {
        String[] words = line.split("\\s+");
        try {
            // Where the game's config file watcher would have fired: an edited config file is read again.
            ModLoadingContext.get().reloadChangedConfigs();
            switch (words[0]) {
                case "block" -> level.setBlock(pos(words, 1), new BlockState(ResourceLocation.parse(words[4])));
                case "entity" -> summon(words);
                case "look" -> {
                    Vec3 target = new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    player.lookAt(target);
                    localPlayer.lookAt(target);
                }
                case "gamemode" -> player.setGameMode(GameType.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "hold" -> {
                    ItemStack stack = words[1].equals("empty") ? ItemStack.f_41583_ : new ItemStack(ResourceLocation.parse(words[1]), 1);
                    player.setMainHandItem(stack);
                    localPlayer.setMainHandItem(stack);
                }
                case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "key" -> keyMappings.forEach(KeyMapping::click);
                case "attack" -> interact(true);
                case "use" -> interact(false);
                case "deny" -> DenyingProtection.enabled = words[1].equals("on");
                case "relog" -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                    NetworkRegistry.connect(null);
                    minecraft.f_91074_ = null;
                    minecraft.f_91073_ = null;
                    System.out.println("[chat] Steve left the game");
                    logIn();
                }
                default -> {
                    if (!words[0].startsWith("/")) {
                        throw new IllegalArgumentException("unknown verb");
                    }
                    command(CommandSourceStack.forPlayer(player), line.substring(1));
                }
            }
        } catch (RuntimeException ex) {
            System.out.println("! " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + " (" + line + ")");
        }
    }

    /** Runs a command as the given source; a syntax error prints as the game shows it. */
    public void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException ex) {
            System.out.println("[error] " + ex.getMessage());
        }
    }

    /** Connects the player; the client gets a new player entity, its tick count starting at 0, as on each join. */
    private void logIn() {
        NetworkRegistry.connect(player);
        localPlayer = new LocalPlayer(new ClientLevel(level), player.m_36316_());
        localPlayer.setPos(0.5, 64, 0.5);
        localPlayer.lookAt(player.m_20299_(1.0F).m_82549_(player.m_20252_(1.0F)));
        localPlayer.setMainHandItem(player.m_21205_());
        minecraft.f_91073_ = (ClientLevel) localPlayer.m_9236_();
        minecraft.f_91074_ = localPlayer;
        System.out.println("[chat] Steve joined the game");
    }

    private void summon(String[] words) {
        EntityType type = EntityType.byName(words[4]);
        if (type == null) {
            throw new IllegalArgumentException("unknown entity type " + words[4]);
        }
        Entity entity = new Entity(type, level);
        entity.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        level.addFreshEntity(entity);
        System.out.println("Summoned " + type + " with id " + entity.m_19879_());
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            level.tickTime();
            player.f_19797_++;
            localPlayer.f_19797_++;
            pick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        GuiGraphics graphics = new GuiGraphics();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            // Overlays are drawn once after the whole batch of ticks, so a "tick 20" prints one
            // frame; the game renders a frame continuously, not once per tick batch.
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(overlay.type(), graphics));
        }
    }

    /** The crosshair target from the local player's view: the first block, or a nearer entity. */
    private void pick() {
        double reach = player.f_8941_.m_9290_() == GameType.CREATIVE ? 5.0 : 4.5;
        Vec3 eye = localPlayer.m_20299_(1.0F);
        Vec3 ray = localPlayer.m_20252_(1.0F).m_82490_(reach);
        BlockHitResult blockHit = minecraft.f_91073_.m_45547_(
                new ClipContext(eye, eye.m_82549_(ray), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, localPlayer));
        double maxDistance = blockHit.m_6662_() == HitResult.Type.MISS ? reach * reach : blockHit.m_82450_().m_82557_(eye);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(localPlayer, eye, eye.m_82549_(ray),
                localPlayer.m_20191_().m_82369_(ray).m_82400_(1.0), entity -> !entity.m_5833_() && entity.m_6087_(), maxDistance);
        minecraft.f_91077_ = entityHit != null ? entityHit : blockHit;
    }

    /** The client's key event, then the server events the game posts for what the crosshair points at. */
    private void interact(boolean attack) {
        HitResult hit = minecraft.f_91077_;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(attack)) || hit == null) {
            return;
        }
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.m_82425_();
            if (attack) {
                if (!serverEvent(new PlayerInteractEvent.LeftClickBlock(player, pos))) {
                    // BreakEvent follows on the same attack, so the block goes at once; the game
                    // posts it only when mining finishes, which is instant only in creative mode.
                    serverEvent(new BlockEvent.BreakEvent(pos, player));
                }
            } else {
                serverEvent(new PlayerInteractEvent.RightClickBlock(player, pos));
            }
        } else if (hit instanceof EntityHitResult entityHit) {
            // A use on an entity posts only EntityInteract here; Forge also posts
            // EntityInteractSpecific for such a use.
            serverEvent(attack ? new AttackEntityEvent(player, entityHit.m_82443_())
                    : new PlayerInteractEvent.EntityInteract(player, entityHit.m_82443_()));
        }
    }

    private boolean serverEvent(Event event) {
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        System.out.println("[server] " + event.getClass().getSimpleName() + (cancelled ? " cancelled" : " went through"));
        return cancelled;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** Stand-in for a protection mod: while enabled, it cancels the player's interactions at normal priority. */
    public static final class DenyingProtection {
        static boolean enabled;

        private DenyingProtection() {
        }

        @SubscribeEvent
        public static void onInteract(PlayerInteractEvent event) {
            if (enabled) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onAttack(AttackEntityEvent event) {
            if (enabled) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onBreak(BlockEvent.BreakEvent event) {
            if (enabled) {
                event.setCanceled(true);
            }
        }
    }
}
