package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the example game once for a test class (the mod keeps its state in statics, and each test
 * class runs in its own JVM) and returns what the game prints for a run of verbs.
 */
public final class GameSession {
    private final ExampleGame game;

    private GameSession(ExampleGame game) {
        this.game = game;
    }

    /** Starts with the given lines written to the config file first, or none. */
    public static GameSession start(Path configDir, String configToml) {
        try {
            if (configToml != null) {
                // Written before the game is built, because its constructor loads the configs from
                // configDir.
                Files.writeString(configDir.resolve("permission_preflight-common.toml"), configToml);
            }
            return new GameSession(new ExampleGame(configDir));
        } catch (Exception ex) {
            // Wraps any failure, checked ones included, so tests need no throws clause.
            throw new IllegalStateException(ex);
        }
    }

    public ExampleGame game() {
        return game;
    }

    public String run(String... lines) {
        // Returns the output of all lines together. ExampleGame.run prints a failing line's
        // exception rather than throwing it.
        return capture(() -> {
            for (String line : lines) {
                game.run(line);
            }
        });
    }

    /** What the game prints while the action runs. */
    public static String capture(Runnable action) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream previous = System.out;
        // Output is captured instead of reaching the console, and the autoflush keeps every line
        // in out.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so an action that throws doesn't leave System.out redirected
            // for the rest of the JVM.
            System.setOut(previous);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
