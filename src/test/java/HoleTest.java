/*
 * Drives the golf game through Phone as a player would, pressing keys and reading or setting
 * canvas fields by reflection, to check the rules of a single hole. The first tests play from the
 * main menu or the first tee and check screen numbers, gauge states and ball positions after each
 * step. The later tests set fields directly, call game methods through Phone.call and read pixels
 * from drawn images to check one rule mid-game. Each test starts its own MIDlet with emptied
 * record stores, since atMainMenu and onTheFirstTee both go through Phone.fresh.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class HoleTest {

    @Test
    void aChallengeHolePlayedByKeysEndsInTheCupWithItsStrokesOnTheCard() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.press(Phone.FIRE);
        assertEquals(104, phone.getInt("nextScreen"), "Challenge opens the hole-select screen");
        phone.press(Phone.FIRE);
        // The test waits on screen 103 instead of sleeping for a fixed time, so the hole can load
        // at its own pace; 103 is also the screen number readyToSwing requires.
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);

        // playHole aims every stroke at the pin and returns powerGauge.strokes once the score card
        // screen is up, so this is the game's own count.
        int strokes = phone.playHole();
        // Being within one unit on both axes counts as holed; for example, a hole at (120, 40) and
        // a ball at (121, 39) passes.
        assertTrue(Math.abs(phone.getInt("board.holeX") - phone.getInt("ball.posX")) <= 1
                && Math.abs(phone.getInt("board.holeY") - phone.getInt("ball.posY")) <= 1, "the ball is in the cup");
        assertEquals(strokes, ((byte[]) phone.get("cardData"))[0], "the score card shows the strokes");
        assertTrue(strokes >= 1 && strokes <= 12);

        // Which page follows the result depends on the score against a par of 4, so the test
        // checks both outcomes.
        phone.press(Phone.RIGHT_SOFT);
        if (strokes <= 4) {
            assertEquals(114, phone.getInt("nextScreen"), "par or better: the congratulation dialog");
            assertEquals(2, phone.getInt("bestLevel"), "hole 2 is unlocked");
        } else {
            assertEquals(3, phone.getInt("boardView.resultPage"), "worse than par: the offer to play again");
            phone.press(Phone.RIGHT_SOFT);
            // Playing again reloads hole 1 and lands on play screen 201, one of the two play
            // screens readyToSwing accepts.
            phone.waitFor(() -> phone.getInt("nextScreen") == 103 && phone.getInt("playScreen") == 201, 10000);
            assertEquals(1, phone.getInt("currentHole"));
        }
    }

    @Test
    void aShotIntoTheWaterCountsAPenaltyStrokeAndIsPlayedAgainFromBesideIt() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        // Hole 1 from the blue tee: the pond lies 130 yards out, left of the fairway.
        phone.press(Phone.LEFT, 3);
        assertEquals(345, phone.getInt("board.heading"));
        // A power of 42, out of the gauge's full 80, puts the ball in the pond on this line.
        phone.swing(42);
        phone.waitFor(() -> phone.getInt("ball.state") == 12, 20000);
        // The test waits for ball state 12 and then for readyToSwing, so the stroke count is read
        // only after the drop is done, not while the ball is moving.
        phone.waitFor(phone::readyToSwing, 20000);
        assertEquals(2, phone.getInt("powerGauge.strokes"), "the stroke and its penalty");
        assertTrue(phone.getInt("board.currentTerrain") != 7, "the ball is dropped out of the water");
        // A smaller y is farther up the hole, the same direction the pitch test measures carry in,
        // so a drop with a y above 816 would be behind the tee.
        assertTrue(phone.getInt("ball.posY") < 816, "ahead of the tee");
    }

    @Test
    void theAimTurnsWithTheHorizonClubsSetTheRangeAndTheMapViewWarnsOutOfRange() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        int horizon = phone.getInt("background.scrollX");
        phone.press(Phone.RIGHT);
        assertEquals(5, phone.getInt("board.heading"));
        // scrollX is compared only after board.blocked is back to 0, which readyToSwing also
        // requires before play continues.
        phone.waitFor(() -> phone.getInt("board.blocked") == 0, 2000);
        assertTrue(phone.getInt("background.scrollX") != horizon, "the horizon follows the aim");

        int range = phone.getInt("board.aimDistance");
        // From the tee, NUM1 moves from club 1 to club 2.
        phone.press(Phone.NUM1);
        assertEquals(2, phone.getInt("powerGauge.club"), "the next club");
        assertTrue(phone.getInt("board.aimDistance") < range, "a shorter club, a shorter aim");

        phone.press(Phone.RIGHT_SOFT);
        assertEquals(202, phone.getInt("playScreen"), "the map view");
        // hold keeps UP down until boardView.outOfRange turns true, fails after 5 seconds, and
        // releases the key in every case.
        phone.hold(Phone.UP, () -> phone.is("boardView.outOfRange"), 5000);
        assertTrue(phone.is("board.aimOutOfRange"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(201, phone.getInt("playScreen"));
        phone.press(Phone.FIRE);
        // Here FIRE leads to gauge state 11 instead of state 2, the armed state that swing waits
        // for.
        assertEquals(11, phone.getInt("powerGauge.state"), "fire shows the out-of-range warning");
    }

    @Test
    void thePitchShotKeyMakesTheShortShot() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        int teeY = phone.getInt("ball.posY");
        // FIRE arms the gauge first (state 2), so swing below skips its own arming tap, and NUM7
        // acts on the armed gauge.
        phone.press(Phone.FIRE).press(Phone.NUM7);
        assertEquals(1, phone.getInt("powerGauge.pitchShot"), "the pitch shot");
        phone.swing(80);
        phone.waitFor(() -> phone.getInt("ball.state") != -1, 10000);
        phone.waitFor(phone::readyToSwing, 20000);
        // Carry is teeY minus the final posY because y shrinks as the ball goes forward; a tee at
        // 816 and a landing at 700 give 116, which falls inside the 60 to 220 band.
        int carried = teeY - phone.getInt("ball.posY");
        assertTrue(carried > 60 && carried < 220, "a full pitch goes about a third of a drive: " + carried);
    }

    @Test
    void theClubKeysWrapRoundFromThePutterAndABirdieIsNamedOnBothLines() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        // The putter, as chosen with the aim on a green, is passed by the next club up.
        phone.set("powerGauge.club", 14);
        // From 14, the first NUM1 wraps to club 1 and the second moves to club 2.
        phone.press(Phone.NUM1).press(Phone.NUM1);
        assertEquals(2, phone.getInt("powerGauge.club"), "past the putter, the driver, then the next club");

        // Setting the strokes to one under par makes the result a birdie without playing the hole.
        phone.set("powerGauge.strokes", phone.getInt("boardView.par") - 1);
        // An image of 176 by 208 matches the device size Phone starts the emulator with, so
        // drawShotResult lays out as it would on the screen.
        Image screen = Image.createImage(176, 208);
        phone.call("boardView", "drawShotResult", screen.getGraphics());
        int[] secondLine = new int[118];
        // getRGB reads one row of 118 pixels, starting at x 13 and y 79, into secondLine with a
        // scan length of 118; masking with 0xFFFFFF drops the alpha byte before the test for
        // black.
        screen.getRGB(secondLine, 0, 118, 13, 79, 118, 1);
        assertTrue(Arrays.stream(secondLine).anyMatch(p -> (p & 0xFFFFFF) == 0), "a birdie's second line says one under par");
    }

    @Test
    void theHorizonTheWindAndTheFlightKeepTheirRules() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        // East of the pond on hole 1 the horizon shows land, bordered at both ends, and the water
        // as a line.
        phone.set("board.ballX", 131);
        phone.set("board.ballY", 560);
        // The arrays and the buffer are read only after rebuild(false), so they reflect the moved
        // ball rather than the tee.
        phone.call("background", "rebuild", false);
        int[] tiles = (int[]) phone.get("background.tileTypes");
        int[] terrain = (int[]) phone.get("background.terrainCodes");
        Image horizon = (Image) phone.get("background.buffer");
        int[] pixel = new int[1];
        int waterLines = 0;
        // The loop covers columns 1 to 72 and also reads index i + 3, so the arrays need at least
        // 76 entries.
        for (int i = 1; i <= 72; i++) {
            if (tiles[i] == 4) assertEquals(-1, tiles[i + 3], "the start border is 4 columns wide, column " + i);
            if (tiles[i] == 5) assertTrue(terrain[i + 3] != 7, "the end border ends on its land, column " + i);
            if (tiles[i] == 10) {
                // Column i starts at pixel x (i - 1) * 6, so column 11 is at x 60; the water
                // colour is sampled on row 23.
                horizon.getRGB(pixel, 0, 1, (i - 1) * 6, 23, 1, 1);
                assertEquals(0x00A0D6, pixel[0] & 0xFFFFFF, "the water line, column " + i);
                waterLines++;
            }
        }
        assertTrue(waterLines > 0, "the pond is on the horizon");

        // Because the path starts with an upper-case letter, Phone.call loads TrigUtil through the
        // canvas's class loader and invokes the static method with a null target, and reflection
        // unboxes the Integer arguments.
        assertArrayEquals(new int[] {100, 101}, (int[]) phone.call("TrigUtil", "offsetByAngle", 100, 100, 180, 1), "one down");
        // An angle of 180 adds 1 to y and an angle of 270 subtracts 1 from x, matching screen
        // coordinates where y grows downward.
        assertArrayEquals(new int[] {99, 100}, (int[]) phone.call("TrigUtil", "offsetByAngle", 100, 100, 270, 1), "one left");

        // A side offset of 12 turns a ball low on the screen by its own band, 20 each way.
        assertEquals(40, phone.call("ball", "headingOffset", 160, 12));

        // A strong wind's speed walks from where it was, as a normal one does.
        phone.set("background.strongWind", true);
        phone.set("background.windDirection", 3);
        phone.set("background.windSpeed", 50);
        // updateWind(false) is called directly instead of waiting for the game to change the wind.
        phone.call("background", "updateWind", false);
        int strength = phone.getInt("background.windSpeed");
        // The range 45 to 55 is the 50 set before the call, plus or minus 5.
        assertTrue(strength >= 45 && strength <= 55, "strong wind speed " + strength);
    }
}
