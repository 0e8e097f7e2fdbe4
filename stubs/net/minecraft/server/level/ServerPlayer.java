// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: game mode and permission level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final ServerLevel serverLevel;
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.serverLevel = level;
    }

    public ServerLevel m_284548_() {
        return serverLevel;
    }

    /** As the game does, adventure and spectator take away the ability to build. */
    public void setGameMode(GameType gameType) {
        // Only the mode and mayBuild change; Minecraft also updates flight and invulnerability,
        // notifies clients, and returns whether anything changed.
        f_8941_.setGameType(gameType);
        mayBuild = gameType != GameType.ADVENTURE && gameType != GameType.SPECTATOR;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
