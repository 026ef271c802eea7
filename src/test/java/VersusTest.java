/*
 * Plays front-nine stroke-play matches of the player against one computer side. It checks that
 * both sides play and are scored each hole, that the better score earns the honour, and that
 * holing out leaves the other side its own lie. It also checks that a bonus round resumes after a
 * restart and that winning unlocks the bonus player. The local playHole swings for the player
 * whenever the game is ready and records where each side's first stroke began. The tests index
 * cardData with the player's holes from 0 and the computer's from 18.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VersusTest {

    /**
     * New game, Versus, stroke play: player select (the first player, or the bonus player as once
     * unlocked), the front nine, the opponent's strength.
     */
    private static Phone toTheFirstTee(boolean bonusPlayer) throws Exception {
        Phone phone = Phone.atMainMenu();
        // The flag must be set before player select, since it decides whether UP from the first
        // row reaches the bonus player.
        phone.set("strokeBonusUnlocked", bonusPlayer);
        phone.press(Phone.DOWN).press(Phone.FIRE).press(Phone.DOWN).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(108, phone.getInt("nextScreen"), "player select");
        if (bonusPlayer) phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(119, phone.getInt("nextScreen"), "front nine, back nine or 18 holes");
        while (phone.getInt("highlight") != 1) phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(0, phone.getInt("courseHalf"), "the front nine");
        assertEquals(110, phone.getInt("nextScreen"), "the opponent's strength");
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);
        assertEquals(5, phone.getInt("mode"));
        assertEquals(2, phone.getInt("playerCount"));
        return phone;
    }

    /**
     * Plays the hole for the player; the computer takes its own turns. Gives, side by side in the
     * order they first played, where each side's first stroke of the hole started from.
     */
    private static Map<Integer, List<Integer>> playHole(Phone phone) throws Exception {
        // LinkedHashMap keeps insertion order, so keySet lists the sides in the order they first
        // struck, and putIfAbsent keeps only each side's first position.
        Map<Integer, List<Integer>> firstStrokeFrom = new LinkedHashMap<>();
        // The hole counts as over only when all three conditions hold at the same poll; the loop
        // checks them every 50 ms.
        while (!(phone.getInt("playScreen") == 210 && phone.getInt("nextScreen") == 103 && !phone.is("revealing"))) {
            int player = phone.getInt("currentPlayer");
            int[] from = ((int[][]) phone.get("ballPositions"))[player];
            // A stroke count of 0 means the side has not struck yet on this hole, so its current
            // ball position is where its first stroke starts.
            if (phone.getInt("powerGauge.strokes") == 0) firstStrokeFrom.putIfAbsent(player, List.of(from[0], from[1]));
            if (phone.readyToSwing()) {
                phone.swing(phone.powerForAim());
                // Waiting for the ball state to leave -1, or the screen to leave 201 and 208,
                // stops the same ready state from being swung at twice.
                phone.waitFor(() -> phone.getInt("ball.state") != -1 || phone.getInt("playScreen") != 201 && phone.getInt("playScreen") != 208, 10000);
            }
            Thread.sleep(50);
        }
        return firstStrokeFrom;
    }

    /** Plays the hole: both sides tee off from its tee, the given side first. */
    private static void playHoleFromTheTee(Phone phone, int first) throws Exception {
        // The tee is read before play starts, while the board still describes this hole.
        List<Integer> tee = List.of(phone.getInt("board.teeX"), phone.getInt("board.teeY"));
        Map<Integer, List<Integer>> firstStrokeFrom = playHole(phone);
        // With first as 1 the keys must be [1, 0]; List.copyOf turns the key set into a list so
        // that their order is compared.
        assertEquals(List.of(first, 1 - first), List.copyOf(firstStrokeFrom.keySet()), "the side with the honour plays first");
        assertEquals(tee, firstStrokeFrom.get(0), "the player tees off");
        assertEquals(tee, firstStrokeFrom.get(1), "the computer tees off");
    }

    @Test
    void thePlayerAndTheComputerTakeTurnsAndTheHoleIsScoredForBoth() throws Exception {
        Phone phone = toTheFirstTee(false);
        assertEquals(Set.of(0, 1), playHole(phone).keySet(), "both sides played the hole");
        byte[] card = (byte[]) phone.get("cardData");
        assertTrue(card[0] > 0 && card[18] > 0, "both scores are on the card");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103 && phone.getInt("playScreen") != 210, 20000);
        assertEquals(2, phone.getInt("currentHole"));
        // Ties go to the player: with 4 against 4, card[0] <= card[18] picks side 0 to lead off
        // hole 2.
        int honour = card[0] <= card[18] ? 0 : 1;
        assertEquals(honour, ((int[]) phone.get("turnOrder"))[0], "the better score on the hole plays first");
        playHoleFromTheTee(phone, honour);
    }

    @Test
    void aSideThatHolesOutFromOffTheGreenLeavesTheOtherSideItsLie() throws Exception {
        Phone phone = toTheFirstTee(false);
        phone.waitFor(phone::readyToSwing, 20000);
        int[] tee = {phone.getInt("board.teeX"), phone.getInt("board.teeY")};
        // The player's drive comes to rest in the cup.
        phone.set("powerGauge.strokes", 1);
        // With the ball on the hole and the countdown cleared, forcing screen 204 must move the
        // game on within five seconds.
        phone.set("ball.posX", phone.getInt("board.holeX"));
        phone.set("ball.posY", phone.getInt("board.holeY"));
        phone.set("countdown", 0);
        phone.set("playScreen", 204);
        phone.waitFor(() -> phone.getInt("playScreen") != 204, 5000);
        assertTrue(((boolean[]) phone.get("doneFlags"))[0], "the player has holed out");
        assertEquals(1, phone.getInt("currentPlayer"), "the computer plays on");
        // The computer's ball must still be on the tee, not moved to where the player holed out.
        assertArrayEquals(tee, ((int[][]) phone.get("ballPositions"))[1], "from its own lie, the tee");
    }

    @Test
    void aBonusRoundContinuedAfterARestartResumesItsHoleFromTheTeeForBoth() throws Exception {
        Phone phone = toTheFirstTee(true);
        assertTrue(phone.is("bonusRound"));
        playHole(phone);
        // The computer takes the first hole, so it holds the honour on the second.
        byte[] card = (byte[]) phone.get("cardData");
        // A player score one above the computer's and turn order {1, 0} agree that the computer
        // holds the honour.
        card[0] = (byte) (card[18] + 1);
        phone.set("turnOrder", new int[] {1, 0});
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(phone::readyToSwing, 60000);
        assertEquals(1, phone.getInt("lastSide"));
        Phone again = phone.exitAndRestart();
        again.press(Phone.FIRE);
        // The restarted game must return in mode 5 on hole 2, with the computer leading off from
        // the tee.
        again.waitFor(() -> again.getInt("nextScreen") == 103 && again.getInt("playScreen") != 210, 20000);
        assertEquals(5, again.getInt("mode"));
        assertEquals(2, again.getInt("currentHole"));
        playHoleFromTheTee(again, 1);
        byte[] resumed = (byte[]) again.get("cardData");
        // Indexes 1 and 19 are the second hole for the player and for the computer.
        assertTrue(resumed[1] > 0 && resumed[18 + 1] > 0, "the hole is scored for both");
    }

    @Test
    void winningTheRoundUnlocksTheBonusPlayer() throws Exception {
        Phone phone = toTheFirstTee(false);
        playHole(phone);
        // From the first hole's card on to the last hole of the front nine, well ahead.
        byte[] card = (byte[]) phone.get("cardData");
        // Holes 2 to 8, at indexes 1 to 7, get 3 for the player and 9 for the computer, a
        // 42-stroke lead going into hole 9.
        for (int hole = 1; hole < 8; hole++) {
            card[hole] = 3;
            card[18 + hole] = 9;
        }
        // From hole 8 one advance reaches hole 9, the last of the front nine.
        phone.set("currentHole", 8);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103 && phone.getInt("playScreen") != 210, 20000);
        assertEquals(9, phone.getInt("currentHole"));
        playHole(phone);
        phone.press(Phone.RIGHT_SOFT);
        // After the last hole the pages reach page 3, the match result, before play returns to the
        // menu.
        assertEquals(3, phone.getInt("boardView.resultPage"), "the match result");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.getInt("nextScreen") == 102, 10000);
        assertTrue(phone.is("strokeBonusUnlocked"));

        while (phone.getInt("menuScreen.selectedAction") != 2) phone.press(Phone.DOWN);
        phone.press(Phone.FIRE).press(Phone.DOWN).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(108, phone.getInt("nextScreen"));
        phone.press(Phone.UP);
        // UP from the first row reaches index 4, the extra row that the unlock adds.
        assertEquals(4, phone.getInt("cursorIndex"), "up from the first player reaches the bonus player, a fifth row");
        phone.press(Phone.FIRE);
        assertTrue(phone.is("bonusRound"));
    }
}
