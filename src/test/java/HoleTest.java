import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HoleTest {

    @Test
    void aChallengeHolePlayedByKeysEndsInTheCupWithItsStrokesOnTheCard() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.press(Phone.FIRE);
        assertEquals(104, phone.getInt("nextScreen"), "Challenge opens the hole-select screen");
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);

        int strokes = phone.playHole();
        assertTrue(Math.abs(phone.getInt("board.holeX") - phone.getInt("cursor.posX")) <= 1
                && Math.abs(phone.getInt("board.holeY") - phone.getInt("cursor.posY")) <= 1, "the ball is in the cup");
        assertEquals(strokes, ((byte[]) phone.get("cardData"))[0], "the score card shows the strokes");
        assertTrue(strokes >= 1 && strokes <= 12);

        phone.press(Phone.RIGHT_SOFT);
        if (strokes <= 4) {
            assertEquals(114, phone.getInt("nextScreen"), "par or better: the congratulation dialog");
            assertEquals(2, phone.getInt("bestLevel"), "hole 2 is unlocked");
        } else {
            assertEquals(3, phone.getInt("boardView.pendingShot"), "worse than par: the offer to play again");
            phone.press(Phone.RIGHT_SOFT);
            phone.waitFor(() -> phone.getInt("nextScreen") == 103 && phone.getInt("lastPick") == 201, 10000);
            assertEquals(1, phone.getInt("currentLevel"));
        }
    }

    @Test
    void aShotIntoTheWaterCountsAPenaltyStrokeAndIsPlayedAgainFromBesideIt() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        // Hole 1 from the blue tee: the pond lies 130 yards out, left of the fairway.
        phone.press(Phone.LEFT, 3);
        assertEquals(345, phone.getInt("board.heading"));
        phone.swing(42);
        phone.waitFor(() -> phone.getInt("cursor.state") == 12, 20000);
        phone.waitFor(phone::readyToSwing, 20000);
        assertEquals(2, phone.getInt("ballLayer.lastShot"), "the stroke and its penalty");
        assertTrue(phone.getInt("board.currentTerrain") != 7, "the ball is dropped out of the water");
        assertTrue(phone.getInt("cursor.posY") < 816, "ahead of the tee");
    }

    @Test
    void theAimTurnsWithTheHorizonClubsSetTheRangeAndTheMapViewWarnsOutOfRange() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        int horizon = phone.getInt("background.scrollX");
        phone.press(Phone.RIGHT);
        assertEquals(5, phone.getInt("board.heading"));
        phone.waitFor(() -> phone.getInt("board.blocked") == 0, 2000);
        assertTrue(phone.getInt("background.scrollX") != horizon, "the horizon follows the aim");

        int range = phone.getInt("board.aimDistance");
        phone.press(Phone.NUM1);
        assertEquals(2, phone.getInt("ballLayer.level"), "the next club");
        assertTrue(phone.getInt("board.aimDistance") < range, "a shorter club, a shorter aim");

        phone.press(Phone.RIGHT_SOFT);
        assertEquals(202, phone.getInt("lastPick"), "the map view");
        phone.hold(Phone.UP, () -> phone.is("boardView.outOfRange"), 5000);
        assertTrue(phone.is("board.sunk"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(201, phone.getInt("lastPick"));
        phone.press(Phone.FIRE);
        assertEquals(11, phone.getInt("ballLayer.state"), "fire shows the out-of-range warning");
    }

    @Test
    void thePitchShotKeyMakesTheShortShot() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        int teeY = phone.getInt("cursor.posY");
        phone.press(Phone.FIRE).press(Phone.NUM7);
        assertEquals(1, phone.getInt("ballLayer.reducedMode"), "the pitch shot");
        phone.swing(80);
        phone.waitFor(() -> phone.getInt("cursor.state") != -1, 10000);
        phone.waitFor(phone::readyToSwing, 20000);
        int carried = teeY - phone.getInt("cursor.posY");
        assertTrue(carried > 60 && carried < 220, "a full pitch goes about a third of a drive: " + carried);
    }
}
