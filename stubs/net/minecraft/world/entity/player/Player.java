// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: profile, build ability and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    /** The abilities' mayBuild flag; the game mode sets it, and so may other code. */
    public boolean mayBuild = true;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public boolean m_36326_() {
        return mayBuild;
    }

    @Override
    protected float eyeHeight() {
        // Standing height always; in the game crouching gives 1.27.
        return 1.62F;
    }

    /** This host prints what the player's chat or action bar would show. */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
