/*
 * Plays tournament rounds against a field of computer pros, all reached by the shared
 * toTheFirstTee route. It checks the leaderboard and score card after a hole, that a pro level
 * with the player stays level, and that an under-par finish at master strength enters the
 * high-score table. Some tests write game fields directly to skip holes or to fix scores, then let
 * the game carry on from that state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class TournamentTest {

    /** New game, Tournament: name entry, player select, field strength and the intro. */
    static Phone toTheFirstTee(int fieldRow) throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.press(Phone.DOWN).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(107, phone.getInt("nextScreen"), "name entry");
        // DOWN turns the first letter from A to B before RIGHT_SOFT confirms it, so the name can
        // later be told apart from the table's default.
        phone.press(Phone.DOWN).press(Phone.RIGHT_SOFT);
        assertEquals("B     ", phone.get("playerName"));
        assertEquals(108, phone.getInt("nextScreen"), "player select");
        phone.press(Phone.FIRE);
        assertEquals(110, phone.getInt("nextScreen"), "field strength");
        while (phone.getInt("highlight") != fieldRow) phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(118, phone.getInt("nextScreen"), "the intro");
        return phone;
    }

    @Test
    void theRoundIsPlayedAgainstTheFieldWithTheLeaderboardAfterEachHole() throws Exception {
        Phone phone = toTheFirstTee(1);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);
        assertEquals(3, phone.getInt("mode"));

        // The first hole is treated as a par 4, so 5 strokes should leave the player's total at
        // +1.
        int strokes = phone.playHole();
        assertEquals(0, phone.getInt("boardView.resultPage"), "the leaderboard");
        int[] totals = (int[]) phone.get("totals");
        int row = phone.getInt("currentRow");
        assertEquals(strokes - 4, totals[row], "the player's score to par");
        boolean prosScored = false;
        // The loop walks thirty rows of totals; any nonzero total outside the player's row shows
        // the pros have scored the hole.
        for (int i = 0; i < 30; i++) prosScored |= i != row && totals[i] != 0;
        assertTrue(prosScored, "the computer pros have played the hole");

        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.getInt("boardView.resultPage"), "the score card");
        phone.press(Phone.RIGHT_SOFT);
        // The second RIGHT_SOFT leaves the score card, and readyToSwing then marks the next hole's
        // tee.
        phone.waitFor(phone::readyToSwing, 20000);
        assertEquals(2, phone.getInt("currentHole"), "on to the next hole");
    }

    @Test
    void aProWhoTiesThePlayerBeforeTheLastHoleStaysTied() throws Exception {
        Phone phone = toTheFirstTee(1);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);
        ExecutorService player = Executors.newSingleThreadExecutor();
        // The hole runs on a separate thread so that this thread can change the totals while the
        // ball is still dropping.
        Future<Integer> strokes = player.submit(phone::playHole);
        // As the ball drops, the player is set to finish level par; most pros play the hole in par.
        phone.waitFor(() -> phone.getInt("playScreen") == 209, 120000);
        ((int[]) phone.get("totals"))[phone.getInt("currentRow")] = 4 - phone.getInt("powerGauge.strokes");
        // Blocks until the other thread finishes the hole, and rethrows any failure raised by
        // playHole.
        strokes.get();
        player.shutdown();
        int[] totals = (int[]) phone.get("totals");
        int row = phone.getInt("currentRow");
        // The write is timed so that the game's own scoring of the hole leaves the player on
        // exactly 0.
        assertEquals(0, totals[row]);
        boolean tied = false;
        // A pro still on 0 besides the player shows that the tie was kept.
        for (int i = 0; i < 30; i++) tied |= i != row && totals[i] == 0;
        assertTrue(tied, "a pro level with the player after hole 1 is left level");
    }

    @Test
    void aFinalScoreUnderParAtMasterStrengthEntersTheHighScoresWithTheEnteredName() throws Exception {
        Phone phone = toTheFirstTee(3);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);
        phone.playHole();
        // From the first hole's leaderboard on to the last hole of the fourth round, well under par.
        phone.set("tourRound", 4);
        // With hole 17 of round 4 set, the next advance lands on hole 18, the last of the
        // tournament.
        phone.set("currentHole", 17);
        ((int[]) phone.get("totals"))[phone.getInt("currentRow")] = -20;
        phone.press(Phone.RIGHT_SOFT).press(Phone.RIGHT_SOFT);
        phone.waitFor(phone::readyToSwing, 20000);
        assertEquals(18, phone.getInt("currentHole"));

        phone.playHole();
        while (phone.getInt("nextScreen") == 103 || phone.getInt("nextScreen") == 112) phone.press(Phone.RIGHT_SOFT);
        assertEquals(116, phone.getInt("nextScreen"), "the high-score table");
        int entry = phone.getInt("editIndex");
        // The under-par total ranks first, so the edited entry is index 0 and carries the name
        // entered at the start.
        assertEquals(0, entry);
        assertEquals("B     ", ((String[]) phone.get("highNames"))[entry]);
        int score = ((int[]) phone.get("totals"))[phone.getInt("currentRow")];
        assertTrue(score < 0);
        assertEquals(score, ((int[]) phone.get("highScores"))[entry]);
    }
}
