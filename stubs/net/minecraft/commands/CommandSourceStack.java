// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: a player's or the console's command source.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    private CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player, player.permissionLevel());
    }

    /** The server console: every permission, but no player. */
    public static CommandSourceStack console() {
        return new CommandSourceStack(null, 4);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * broadcastToOps is ignored here; in the game, a true value also shows the feedback to other
     * operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        show(message.get());
    }

    public void m_81352_(Component message) {
        show(message);
    }

    private void show(Component message) {
        if (player != null) {
            player.m_5661_(message, false);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }
}
