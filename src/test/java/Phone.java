import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * The game as a player has it: the packaged MIDlet started in MicroEmulator's headless mode, keys
 * pressed on its display, and what the canvas holds read back by field name.
 */
class Phone {
    /**
     * Game and soft keys use the device's negative key codes; digit keys are sent as their
     * character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int NUM1 = '1', NUM7 = '7';

    /** All the game printed since the first start. */
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    static {
        PrintStream out = System.out;
        // Every byte goes to the real console and to the buffer; the lock keeps printed() from
        // reading while a game thread writes.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (output) {
                    output.write(b);
                }
            }
        }, true));
    }

    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet with no record store left from an earlier run. */
    static Phone fresh() throws Exception {
        // The "--rms file" store lives under ~/.microemulator, so deleting that folder clears
        // every record store.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        return start();
    }

    /** Starts the MIDlet again, keeping its record stores, as after a phone restart. */
    static Phone start() throws Exception {
        // The MIDlet current before the start is kept, so a start that fails is not taken for the
        // earlier MIDlet.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // 176 × 208 matches the Image the tests draw into; the jar path comes from the golf.jar
        // system property.
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "176", "208", System.getProperty("golf.jar")});
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        if (phone.midlet == null || phone.midlet == before) throw new AssertionError("the MIDlet did not start");
        return phone;
    }

    /** A first start: sound on, past the title screen, to the main menu. */
    static Phone atMainMenu() throws Exception {
        Phone phone = fresh();
        phone.waitFor(() -> phone.getInt("nextScreen") == 114, 60000);
        phone.press(FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 115, 5000);
        phone.press(FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 102, 5000);
        return phone;
    }

    /** From the main menu into Challenge, hole 1, ready for the first stroke. */
    static Phone onTheFirstTee() throws Exception {
        Phone phone = atMainMenu();
        phone.press(FIRE).press(FIRE);
        phone.waitFor(phone::readyToSwing, 20000);
        return phone;
    }

    /**
     * Leaves the round in play through the pause menu's exit, which saves it, and starts the
     * MIDlet again as after a phone restart, up to the main menu.
     */
    Phone exitAndRestart() throws Exception {
        press(LEFT_SOFT);
        while (getInt("menuScreen.selectedAction") != 15) press(DOWN);
        press(FIRE).press(FIRE);
        waitFor(this::ended, 5000);
        Phone again = start();
        again.waitFor(() -> again.getInt("nextScreen") == 114, 60000);
        again.press(FIRE).press(FIRE);
        return again;
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }

    /** True once the MIDlet has ended itself, or is ending. */
    boolean ended() {
        return display() == null;
    }

    private DisplayAccess display() {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        // Both the context and its access go away while the MIDlet ends, and either one being null
        // counts as ended.
        return context == null || context.getMIDletAccess() == null ? null : context.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key until the game has seen it, and releases it. */
    Phone press(int key) throws InterruptedException {
        display().keyPressed(key);
        // Key events reach the canvas through the emulator's event queue.
        waitFor(() -> ended() || getInt("heldKey") == key || getInt("keyAction") != 0, 1000);
        // Held until a frame has used it: it has become the previous action, or a screen took it.
        long end = System.currentTimeMillis() + 1000;
        while (!ended() && getInt("previousAction") == 0 && getInt("heldKey") == key && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        DisplayAccess display = display();
        // The key may have ended the MIDlet (Exit), and then there is no display left to release
        // it on.
        if (display == null) return this;
        display.keyReleased(key);
        end = System.currentTimeMillis() + 1000;
        // The test waits until both actions are cleared, so the next press is not merged with this
        // one.
        while (!ended() && (getInt("keyAction") != 0 || getInt("previousAction") != 0) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(100);
        return this;
    }

    Phone press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) press(key);
        return this;
    }

    /** Holds a key down until the condition holds, then releases it. */
    void hold(int key, BooleanSupplier until, long millis) throws InterruptedException {
        display().keyPressed(key);
        try {
            // The key is released in finally even after a timeout, so it is never left down for
            // the next step.
            waitFor(until, millis);
        } finally {
            display().keyReleased(key);
            Thread.sleep(150);
        }
    }

    /**
     * One swing with the power gauge: fire arms it, fire starts the charge, fire stops it at the
     * given power, and (above the easiest level) fire stops the accuracy marker at zero.
     */
    void swing(int power) throws InterruptedException {
        waitFor(() -> getInt("powerGauge.state") == 2 || readyToSwing(), 30000);
        if (getInt("powerGauge.state") == 0) tap(FIRE, () -> getInt("powerGauge.state") == 2);
        tap(FIRE, () -> getInt("powerGauge.state") == 4);
        // The charge stops once the gauge shows within 2 of the target, or when the charge has
        // ended by itself.
        waitFor(() -> getInt("powerGauge.displayPower") >= power - 2 || getInt("powerGauge.state") != 4, 5000);
        tap(FIRE, () -> getInt("powerGauge.state") >= 6);
        if (getInt("powerGauge.state") == 8) return; // the easiest level has no accuracy stop
        // The accuracy marker is stopped on its way down, at a raw power of 5 or less.
        waitFor(() -> !is("powerGauge.rising") && getInt("powerGauge.rawPower") <= 5 || getInt("powerGauge.state") == 8, 10000);
        tap(FIRE, () -> getInt("powerGauge.state") == 8);
    }

    /** True while the player may take the next stroke. */
    boolean readyToSwing() {
        return getInt("nextScreen") == 103 && (getInt("playScreen") == 201 || getInt("playScreen") == 208)
                && getInt("powerGauge.state") == 0 && getInt("board.blocked") == 0 && !is("pending") && !is("revealing")
                && getInt("tipIndex") == -1 && !is("golfer.computerPlaying")
                && (getInt("golfer.state") == 1 || getInt("golfer.state") == 9);
    }

    /**
     * Plays the current hole to the cup, each stroke at the pin; returns the strokes counted. The
     * leaderboard that interrupts the deciding hole of a tournament is passed on the way.
     */
    int playHole() throws InterruptedException {
        // At most 15 strokes are played; play screens from 209 up end the loop early.
        for (int stroke = 0; stroke < 15; stroke++) {
            waitFor(() -> readyToSwing() || getInt("playScreen") >= 209, 60000);
            // The tournament leaderboard appears as screen 210 with play suspended; RIGHT_SOFT
            // passes it.
            while (getInt("playScreen") == 210 && is("menuScreen.playSuspended")) {
                press(RIGHT_SOFT);
                waitFor(() -> readyToSwing() || getInt("playScreen") == 210, 20000);
            }
            if (getInt("playScreen") >= 209) break;
            swing(powerForAim());
            // This waits for the flight to start, so the next readiness check does not see the
            // state from before the shot.
            waitFor(() -> getInt("ball.state") != -1 || getInt("playScreen") != 201 && getInt("playScreen") != 208, 10000);
        }
        waitFor(() -> getInt("playScreen") == 210 && getInt("nextScreen") == 103 && !is("revealing"), 30000);
        return getInt("powerGauge.strokes");
    }

    /** The power that sends the ball the aim distance with the club in hand, at most full power. */
    int powerForAim() {
        int[] clubs = (int[]) get("powerGauge.clubRanges");
        // The range table is flat, 15 clubs per row, with row 5 - preset: for preset 4 and club 2
        // the index is 1 × 15 + 1 = 16.
        int yards = clubs[(5 - ((int[]) get("activePreset"))[0]) * 15 + getInt("powerGauge.club") - 1];
        // The aim distance is in units of two per yard, so yards to the pin are doubled to match.
        int units = getInt("playScreen") == 208 ? 2 * getInt("powerGauge.pinYards") : getInt("board.aimDistance");
        // Example: 200 units, a 250-yard club and a 100% lie give 200 × 8000 / 50000 = 32, and 33
        // after the +1 that makes up for the truncation; the result never exceeds 80.
        return Math.min(80, units * 80 * 100 / (2 * yards * getInt("board.liePercent")) + 1);
    }

    /**
     * Holds a key until the game has taken it, and lets the game see it released; presses it again
     * if the game was busy and let it go by.
     */
    private void tap(int key, BooleanSupplier taken) throws InterruptedException {
        // The key gets four tries in all (attempts 0 to 3); the release in finally runs after a
        // success too.
        for (int attempt = 0; ; attempt++) {
            display().keyPressed(key);
            try {
                waitFor(taken, 1500);
                return;
            } catch (AssertionError notTaken) {
                if (attempt == 3) throw notTaken;
            } finally {
                display().keyReleased(key);
                waitFor(() -> getInt("keyAction") == 0 && getInt("previousAction") == 0, 2000);
            }
        }
    }

    /** Waits for the condition, failing after the given time. */
    void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The AssertionError names the screens, and tap catches it to press again.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; game at " + where());
            Thread.sleep(20);
        }
    }

    String where() {
        return "screen " + get("nextScreen") + ", play " + get("playScreen") + ", menu " + get("menuScreen.currentMenu");
    }

    /** The game's canvas, the one GolfMIDlet shows. */
    Object canvas() {
        return field(midlet, "canvas");
    }

    /** A field of the canvas, or of an object it holds: "powerGauge.strokes". */
    Object get(String path) {
        Object o = canvas();
        // Each name in the dotted path is looked up through the superclass chain of the object
        // reached so far.
        for (String name : path.split("\\.")) o = field(o, name);
        return o;
    }

    /** Sets a field of the canvas or of an object it holds, to start a rule test mid-game. */
    void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        Object o = dot < 0 ? canvas() : get(path.substring(0, dot));
        String name = path.substring(dot + 1);
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Field.set only unboxes and widens, so an Integer fits an int field but not a
                // byte one.
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + path);
    }

    /**
     * Calls a method of an object the canvas holds ("boardView"), or a static one of a game class
     * ("TrigUtil"), to check one rule mid-game.
     */
    Object call(String path, String name, Object... args) throws Exception {
        // A capitalised path is taken as a class name and loaded through the MIDlet's own class
        // loader.
        boolean isClass = Character.isUpperCase(path.charAt(0));
        Object target = isClass ? null : get(path);
        Class<?> c = isClass ? canvas().getClass().getClassLoader().loadClass(path) : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            // The first method with this name and argument count is called; the arguments are
            // unboxed to its parameter types.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new AssertionError("no method " + name + " in " + c);
    }

    int getInt(String path) {
        // Reading through Number lets byte, short and int fields all come back as int.
        return ((Number) get(path)).intValue();
    }

    boolean is(String path) {
        return (Boolean) get(path);
    }

    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + o.getClass());
    }

    static String printed() {
        synchronized (output) {
            return output.toString();
        }
    }
}
