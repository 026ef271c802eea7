import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VersusTest {

    /** New game, Versus, stroke play: player select, the front nine, the opponent's strength. */
    private static Phone toTheFirstTee() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.press(Phone.DOWN).press(Phone.FIRE).press(Phone.DOWN).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(108, phone.getInt("nextScreen"), "player select");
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

    /** Plays the hole for the player; the computer takes its own turns. */
    private static Set<Integer> playHole(Phone phone) throws Exception {
        Set<Integer> players = new HashSet<>();
        while (!(phone.getInt("lastPick") == 210 && phone.getInt("nextScreen") == 103 && !phone.is("finished2"))) {
            players.add(phone.getInt("currentPlayer"));
            if (phone.readyToSwing()) {
                phone.swing(phone.powerForAim());
                phone.waitFor(() -> phone.getInt("cursor.state") != -1 || phone.getInt("lastPick") != 201 && phone.getInt("lastPick") != 208, 10000);
            }
            Thread.sleep(50);
        }
        return players;
    }

    @Test
    void thePlayerAndTheComputerTakeTurnsAndTheHoleIsScoredForBoth() throws Exception {
        Phone phone = toTheFirstTee();
        assertEquals(Set.of(0, 1), playHole(phone), "both sides played the hole");
        byte[] card = (byte[]) phone.get("cardData");
        assertTrue(card[0] > 0 && card[18] > 0, "both scores are on the card");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103 && phone.getInt("lastPick") != 210, 20000);
        assertEquals(2, phone.getInt("currentLevel"));
        assertEquals(card[0] <= card[18] ? 0 : 1, ((int[]) phone.get("groupIdx"))[0], "the better score on the hole plays first");
    }

    @Test
    void winningTheRoundUnlocksTheBonusPlayer() throws Exception {
        Phone phone = toTheFirstTee();
        playHole(phone);
        // From the first hole's card on to the last hole of the front nine, well ahead.
        byte[] card = (byte[]) phone.get("cardData");
        for (int hole = 1; hole < 8; hole++) {
            card[hole] = 3;
            card[18 + hole] = 9;
        }
        phone.set("currentLevel", 8);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103 && phone.getInt("lastPick") != 210, 20000);
        assertEquals(9, phone.getInt("currentLevel"));
        playHole(phone);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.getInt("boardView.pendingShot"), "the match result");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.getInt("nextScreen") == 102, 10000);
        assertTrue(phone.is("extraThree"));

        while (phone.getInt("textRenderer.selectedAction") != 2) phone.press(Phone.DOWN);
        phone.press(Phone.FIRE).press(Phone.DOWN).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(108, phone.getInt("nextScreen"));
        phone.press(Phone.UP);
        assertEquals(4, phone.getInt("animFrame"), "up from the first player reaches the bonus player, a fifth row");
        phone.press(Phone.FIRE);
        assertTrue(phone.is("bonusRound"));
    }
}
