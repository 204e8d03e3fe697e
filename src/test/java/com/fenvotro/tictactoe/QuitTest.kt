/*
 * Tests of leaving the game with back. On an untouched board the screen finishes at once;
 * otherwise a quit dialog asks first. No keeps the board as it is. Yes overwrites the session
 * counts and adds to the level and role totals in the "statistics" preferences, and logs a
 * quit_game event. With statistics_switch on, Yes shows a summary dialog instead of finishing. Its
 * buttons and cancel all finish, and the negative one also opens StatisticsActivity.
 */
package com.fenvotro.tictactoe

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class QuitTest {
    /**
     * The same preferences file the game writes on quitting, read here to check it and written to
     * seed earlier totals.
     */
    private val stats = RuntimeEnvironment.getApplication().getSharedPreferences("statistics", 0)

    /** A game on hard that the computer wins, then back and Yes in the quit dialog. */
    private fun loseAndQuit(vararg prefs: Pair<String, Any>): GameActivity {
        val game = launch(*prefs)
        // On Hard these clicks lose: the computer completes its middle row at 6. The back press
        // then opens the quit dialog.
        game.play(1, 2, 7, 8)
        game.onBackPressed()
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        return game
    }

    @Test
    fun backLeavesAtOnceOnlyOnUntouchedBoardAndNoKeepsGame() {
        val untouched = launch()
        untouched.onBackPressed()
        assertTrue(untouched.isFinishing)
        val game = launch()
        game.play(1)
        game.onBackPressed()
        val dialog = latestDialog()
        assertEquals("End the game?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(game.isFinishing)
        assertEquals(R.drawable.x, game.mark(1))
        assertEquals(R.drawable.o, game.mark(5))
        assertEquals(2, game.disabled())
    }

    @Test
    fun yesStoresSessionAndAddsToTotals() {
        // Seeded values let the test tell what is replaced from what is added. last_win goes from
        // 7 to 0, total_hard_lose from 3 to 4, and total_role_X from 5 to 6, since the player
        // played X.
        stats.edit().putInt("total_hard_win", 2).putInt("total_hard_lose", 3).putInt("total_role_X", 5).putInt("last_win", 7).commit()
        val game = loseAndQuit()
        assertEquals(0, stats.getInt("last_win", -1))
        assertEquals(1, stats.getInt("last_lose", -1))
        assertEquals(0, stats.getInt("last_draw", -1))
        assertEquals(2, stats.getInt("total_hard_win", -1))
        assertEquals(4, stats.getInt("total_hard_lose", -1))
        assertEquals(0, stats.getInt("total_hard_draw", -1))
        assertEquals(6, stats.getInt("total_role_X", -1))
        assertEquals(0, stats.getInt("total_role_Y", -1))
        // Only the current level's totals are written. Easy keys stay absent rather than set to 0.
        assertFalse(stats.contains("total_easy_lose"))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("quit_game ") })
        assertTrue(game.isFinishing)
    }

    @Test
    fun statisticsDialogOkOrCancelFinishes() {
        val game = loseAndQuit("statistics_switch" to true)
        assertFalse(game.isFinishing)
        val dialog = latestDialog()
        // The summary counts only this session: one game, lost, played as X.
        assertEquals("Level: Hard\n\nWon: 0\nLost: 1\nDraws: 0\n\nGames: 1\n(1 as X; 0 as Y)",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(game.isFinishing)
        val cancelled = loseAndQuit("statistics_switch" to true)
        // Cancelling the summary with back finishes the game screen as well.
        latestDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun fullStatisticsShowsStoredTotals() {
        stats.edit().putInt("total_easy_win", 4).putInt("total_medium_draw", 6).commit()
        val game = loseAndQuit("statistics_switch" to true)
        // The negative button finishes the screen and starts StatisticsActivity. Its intent is
        // then used to build that screen.
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(game.isFinishing)
        val intent = shadowOf(game).nextStartedActivity
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java, intent).setup().get()
        assertEquals(StatisticsActivity::class.java.name, intent.component!!.className)
        // The seeded Easy win and Medium draws show next to the new Hard loss. Keys that were
        // never written show as 0.
        assertEquals("Easy\nWon: 4\nLost: 0\nDraws: 0\n\n" +
            "Medium\nWon: 0\nLost: 0\nDraws: 6\n\n" +
            "Hard\nWon: 0\nLost: 1\nDraws: 0\n\n" +
            "Last session\nWon: 0\nLost: 1\nDraws: 0\n\n(1 as X; 0 as Y)",
            screen.findViewById<TextView>(R.id.statistics).text.toString())
    }
}
