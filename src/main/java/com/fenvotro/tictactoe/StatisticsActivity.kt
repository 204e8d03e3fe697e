/*
 * Builds one text summary of the game results kept in shared preferences and shows it in a single
 * TextView. Each block of counts reads three integer keys, and a key that was never stored shows
 * as 0. There are four blocks: the Easy, Medium and Hard totals, then the last session. A line
 * counting the games played as X and as Y closes the summary.
 */
package com.fenvotro.tictactoe

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class StatisticsActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        // The QuitTest file writes these counts to the "statistics" preferences file, and the
        // expected text there shows this screen reading that same data.
        val sp = getSharedPreferences(getString(R.string.shared_pref_statistics), MODE_PRIVATE)

        // The wins, losses and draws that GameActivity's quit dialog stored under these keys.
        fun counts(title: Int, win: Int, lose: Int, draw: Int): String =
            getString(title) + "\n" +
                    getString(R.string.win) + " " + sp.getInt(getString(win), 0) + "\n" +
                    getString(R.string.lose) + " " + sp.getInt(getString(lose), 0) + "\n" +
                    getString(R.string.draw) + ": " + sp.getInt(getString(draw), 0) + "\n\n"

        // Every block ends in a blank line, so the role counts follow straight after the last
        // session. For example, with only total_easy_win at 4, the Easy block reads "Easy\nWon:
        // 4\nLost: 0\nDraws: 0\n\n".
        findViewById<TextView>(R.id.statistics).text =
            counts(R.string.level_easy, R.string.pref_stat_total_easy_win, R.string.pref_stat_total_easy_lose, R.string.pref_stat_total_easy_draw) +
                    counts(R.string.level_medium, R.string.pref_stat_total_medium_win, R.string.pref_stat_total_medium_lose, R.string.pref_stat_total_medium_draw) +
                    counts(R.string.level_hard, R.string.pref_stat_total_hard_win, R.string.pref_stat_total_hard_lose, R.string.pref_stat_total_hard_draw) +
                    counts(R.string.last_session, R.string.pref_stat_last_win, R.string.pref_stat_last_lose, R.string.pref_stat_last_draw) +
                    "(" + sp.getInt(getString(R.string.pref_stat_total_role_X), 0) + " " + getString(R.string.`as`) + " X; " +
                    sp.getInt(getString(R.string.pref_stat_total_role_Y), 0) + " " + getString(R.string.`as`) + " Y)"
    }
}
