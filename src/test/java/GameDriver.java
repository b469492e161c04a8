import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator without a window (record store in
 * memory), and drives it as a player would: keys through the canvas, then waiting for frames.
 */
public abstract class GameDriver {
    static boolean started;
    /** While set, frames come only from the MIDlet's own thread, 70 to 100 ms apart. */
    static volatile boolean slow;
    static int startLevel;

    @BeforeClass
    public static void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Thread emulator = new Thread(() -> Headless.main(new String[]{"--resizableDevice", "240", "320",
                "--rms", "memory", "--appclassloader", "system", "GameMIDlet"}));
        emulator.setDaemon(true);
        emulator.start();
        // GameMIDlet repaints every 70-100 ms; asking for frames more often makes the tests quicker.
        Thread frames = new Thread(() -> {
            while (true) {
                if (GameCanvas.instance != null && !slow) {
                    GameCanvas.instance.repaint();
                }
                pause(3);
            }
        });
        frames.setDaemon(true);
        frames.start();
        waitFor(() -> GameCanvas.gameStatus == 1, 2000);
        startLevel = Game.player.level;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits at most the given number of frames for the condition; fails if it never holds. */
    static void waitFor(java.util.function.BooleanSupplier condition, int maxFrames) {
        int end = GameCanvas.frameCounter + maxFrames;
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (GameCanvas.frameCounter > end || System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached; gameStatus " + GameCanvas.gameStatus);
            }
            pause(1);
        }
    }

    static void frames(int n) {
        int end = GameCanvas.frameCounter + n;
        waitFor(() -> GameCanvas.frameCounter >= end, n + 1);
    }

    static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        frames(2);
        GameCanvas.instance.keyReleased(key);
        frames(2);
    }

    /** Waits until the screen is shown: set, and entered by a frame. */
    static void status(int status) {
        waitFor(() -> GameCanvas.gameStatus == status && GameCanvas.lastStatus == status, 600);
    }

    /** From any screen back to the title, then New game: chapter 0 from its start. */
    static void newGame() {
        GameCanvas.setStatus((byte) 1);
        status(1);
        frames(2);
        press(-5);
        status(7);
    }
}
