// Stand-in for Forge's net.minecraftforge.fml.DistExecutor: runs code for the side this host is.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** This host is a client with an integrated server. */
    private static final Dist DIST = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // The side is fixed, so DEDICATED_SERVER code never runs here, while Forge checks the real
        // side.
        if (dist == DIST) {
            toRun.get().run();
        }
    }
}
