/*
 * Robolectric tests that start the game screen through the launcher intent, with the user's
 * preferences set first. They click the numbered squares and the dialog buttons, then check the
 * marks, texts, colour filters, enabled squares and stored statistics. The square helpers number
 * the board by rows: 1–3 top, 4–6 middle, 7–9 bottom, with 5 as the centre. The computer's reply
 * is asserted right after each click without idling the looper, so the tests expect it to be
 * placed within the click itself.
 */
package com.fenvotro.tictactoe

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.AdView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Sets the user's preferences (level Hard unless given), then starts the app as the launcher does. */
fun launch(vararg prefs: Pair<String, Any>): GameActivity {
    val app = RuntimeEnvironment.getApplication()
    // Hard is written before the given pairs, so a pair with the key "level" replaces it. The
    // first tests show that a level of "0" brings up the level dialog.
    val editor = PreferenceManager.getDefaultSharedPreferences(app).edit().putString("level", "Hard")
    // Booleans are stored as booleans and any other value is cast to String, so a value of another
    // type throws ClassCastException here.
    for ((key, value) in prefs) if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String)
    // commit writes the preferences synchronously, so the activity created below already reads
    // them.
    editor.commit()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // asSubclass throws if the launcher activity is not a GameActivity. setup() takes the activity
    // through create, start and resume.
    val game = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(GameActivity::class.java), intent).setup().get()
    // Runs the work posted to the main looper during startup, such as dialogs, before the test
    // looks at the screen.
    shadowOf(Looper.getMainLooper()).idle()
    return game
}

/**
 * Looks the button up by its resource name, so n must be 1..9 to match btn1..btn9.
 */
fun GameActivity.square(n: Int): ImageButton = findViewById(resources.getIdentifier("btn$n", "id", packageName))
/**
 * Gives the drawable resource a square shows, such as R.drawable.x, or 0 when the square has no
 * image.
 */
fun GameActivity.mark(n: Int): Int = square(n).drawable?.let { shadowOf(it).createdFromResId } ?: 0
fun GameActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun GameActivity.play(vararg squares: Int) = squares.forEach { square(it).performClick() }
fun GameActivity.newGame() = findViewById<TextView>(R.id.btnNewGame).performClick()
/**
 * Each taken square is disabled and a finished game disables all nine, so this counts the moves
 * made, or gives 9 after a game ends.
 */
fun GameActivity.disabled() = (1..9).count { !square(it).isEnabled }
/**
 * PorterDuffColorFilter compares equal on its colour and mode, so assertEquals can check a
 * square's tint against this.
 */
fun tint(color: Int) = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    // Idling lets the work the click posts, such as dismissing, finishing or starting an activity,
    // finish before the caller checks.
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    @Test
    fun startsFromLauncherWithEmptyBoardAndLevelDialog() {
        val game = launch("level" to "0", "name" to "Ann")
        assertEquals("Ann: ", game.text(R.id.name))
        assertEquals("Your turn", game.text(R.id.score))
        assertEquals("0", game.text(R.id.winNum))
        assertEquals("0", game.text(R.id.loseNum))
        assertEquals("New game", game.text(R.id.btnNewGame))
        for (n in 1..9) assertTrue(game.square(n).isEnabled && game.mark(n) == 0)
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Choose the level", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(listOf("Easy", "Medium", "Hard"), (0..2).map { dialog.listView.adapter.getItem(it) })
    }

    @Test
    fun levelDialogPickShowsToastSavesLevelAndCloses() {
        launch("level" to "0")
        val dialog = latestDialog()
        // Position 1 of the list is Medium, as shown in the order checked by the previous test.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals("You chose Medium.", ShadowToast.getTextOfLatestToast())
        assertEquals("Medium", PreferenceManager.getDefaultSharedPreferences(dialog.context).getString("level", ""))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun levelDialogOnlyWhenNoLevelOrSwitchOn() {
        // Hard is already stored and the switch is off, so no dialog appears. The second launch in
        // the same test does show one.
        launch()
        assertNull(ShadowDialog.getLatestDialog())
        launch("level_switch" to true)
        assertTrue(latestDialog().isShowing)
    }

    @Test
    fun computerOpensAsXWhenPlayerIsO() {
        // The player takes O, so the computer moves first as X and takes the centre before any
        // click.
        val game = launch("role" to "O")
        assertEquals(R.drawable.x, game.mark(5))
        assertFalse(game.square(5).isEnabled)
        assertEquals(1, game.disabled())
    }

    @Test
    fun hardTakesCentreBlocksOuterRowAndWinsBeforeBlocking() {
        val game = launch()
        // The trace on Hard goes: 1 gives the centre 5; 2 is blocked at 3; 7 threatens the left
        // column and is blocked at 4. That leaves the computer holding 4 and 5.
        game.play(1)
        assertEquals(R.drawable.x, game.mark(1))
        assertFalse(game.square(1).isEnabled)
        assertEquals(R.drawable.o, game.mark(5))
        game.play(2)
        assertEquals(R.drawable.o, game.mark(3))
        game.play(7)
        assertEquals(R.drawable.o, game.mark(4))
        // Square 9 would block the player's bottom row, 6 completes the computer's middle row.
        game.play(8)
        assertEquals(R.drawable.o, game.mark(6))
        assertEquals(0, game.mark(9))
        for (n in 4..6) assertEquals(tint(Color.RED), game.square(n).colorFilter)
        assertEquals("You lost!", game.text(R.id.score))
        assertEquals(Color.RED, game.findViewById<TextView>(R.id.score).currentTextColor)
        assertEquals("1", game.text(R.id.loseNum))
        assertEquals(9, game.disabled())
    }

    @Test
    fun mediumBlocksThroughCentreOnly() {
        val game = launch("level" to "Medium")
        game.play(5)
        // The computer's first reply is found, then a line through the centre is chosen whose two
        // ends are both free. If the reply was 1, the pair is 4 and 6: the player takes 4 and the
        // computer must block at 6.
        val taken = (1..9).first { it != 5 && game.mark(it) != 0 }
        val (mine, block) = listOf(4 to 6, 2 to 8, 1 to 9, 3 to 7).first { taken != it.first && taken != it.second }
        game.play(mine)
        assertEquals(R.drawable.o, game.mark(block))
        // On the top row it leaves the player's two unblocked, at random, so a few games find it.
        (1..30).first {
            game.newGame()
            game.play(1, 2)
            assertEquals(R.drawable.o, game.mark(5))
            game.square(3).isEnabled
        }
        // Completing the top row 1-2-3 wins the game for the player.
        game.play(3)
        for (n in 1..3) assertEquals(tint(Color.RED), game.square(n).colorFilter)
        assertEquals("You won!", game.text(R.id.score))
        assertEquals("1", game.text(R.id.winNum))
        assertEquals(9, game.disabled())
    }

    @Test
    fun easyPlaysOnlyEmptySquares() {
        val game = launch("level" to "Easy")
        repeat(5) {
            game.newGame()
            while (game.text(R.id.score) == "Your turn") {
                val before = game.disabled()
                // The player always takes the lowest free square. While the game goes on, exactly
                // two more squares are disabled, which shows the computer's mark landed on an
                // empty one.
                game.play((1..9).first { game.square(it).isEnabled })
                if (game.text(R.id.score) == "Your turn") assertEquals(before + 2, game.disabled())
            }
        }
    }

    @Test
    fun fullBoardIsTieAndBackAfterItAsks() {
        val game = launch()
        // These four clicks follow the Hard trace above, with 6 blocking the computer's middle
        // row. After the computer's fourth mark, only one square is left, and the next click fills
        // it.
        game.play(1, 2, 7, 6)
        game.play((1..9).first { game.square(it).isEnabled })
        assertEquals("It's a tie", game.text(R.id.score))
        assertEquals(Color.BLUE, game.findViewById<TextView>(R.id.score).currentTextColor)
        assertEquals(9, game.disabled())
        // Back on the cleared board still asks, because a game has been played this session. In
        // QuitTest, an untouched board finishes at once instead.
        game.newGame()
        game.onBackPressed()
        assertFalse(game.isFinishing)
        // Yes stores the draw both as the session's count and in the Hard total.
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        val stats = game.getSharedPreferences("statistics", 0)
        assertEquals(1, stats.getInt("last_draw", 0))
        assertEquals(1, stats.getInt("total_hard_draw", 0))
    }

    @Test
    fun newGameClearsBoardAndSwapsRolesAfterRoleNumGames() {
        // Roles swap after every two games. The first newGame keeps the player as X, and the
        // second hands X, and with it the opening move, to the computer.
        val game = launch("role_switch" to true, "role_num" to "2")
        game.play(1, 2, 7, 8)
        game.newGame()
        assertEquals("Your turn", game.text(R.id.score))
        assertEquals(0, game.disabled())
        for (n in 1..9) assertEquals(tint(game.getColor(R.color.colorSquare)), game.square(n).colorFilter)
        // Clicks 1, 2, 7, 8 lose on Hard, as traced above, so this ends the second game.
        game.play(1, 2, 7, 8)
        game.newGame()
        assertEquals("Roles swapped: you play O", game.text(R.id.score))
        assertEquals(R.drawable.x, game.mark(5))
        assertEquals(1, game.disabled())
    }

    @Test
    fun adsShowWithShippedDefaultsAndAreLogged() {
        val game = launch()
        // The banner shows "Ad" once loaded. The expected log text is the event name followed by
        // the Bundle's toString.
        assertEquals("Ad", game.findViewById<AdView>(R.id.adView).text)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "display_ads Bundle[{display_ads=true}]" })
    }
}
