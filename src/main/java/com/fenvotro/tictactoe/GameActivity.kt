/*
 * Runs one tic-tac-toe screen in which the user plays against the computer, keeps session scores,
 * and writes them to preferences on exit. onCreate reads settings, may ask for a level, wires the
 * nine squares and the New Game button to onClick, and lets the computer open when the user plays
 * O. Each square click goes through printMove, then lookForWinner, and, if the game goes on,
 * computerMove and lookForWinner again; computerMove picks its square through findEmptySquare or
 * getRandomSquare. The board lives in cells, while emptySquaresLeft counts down once per
 * lookForWinner call, so every move must be followed by exactly one check. A back press saves
 * totals in openQuitDialog and may show openStatisticsDialog before the activity finishes.
 */
package com.fenvotro.tictactoe

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Acts as its own click listener, so one onClick handles all ten buttons by view id.
 */
class GameActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Counts down once per lookForWinner call, not per printMove; when it reaches 0 with no line
     * made, the game is a tie. New Game resets it to 9.
     */
    private var emptySquaresLeft: Int = 9
    /**
     * Index 0 is never used, so squares 1 to 9 map straight to btn1..btn9; each entry holds "",
     * roleP or roleA.
     */
    private var cells: Array<String> = arrayOf("", "", "", "", "", "", "", "", "", "")
    private lateinit var btnNewGame: Button
    /**
     * Session tallies of finished games; draw has no view of its own and shows only in the
     * statistics dialog and the saved totals.
     */
    private var win: Int = 0
    private var lose: Int = 0
    private var draw: Int = 0
    private lateinit var score : TextView
    private lateinit var winNum: TextView
    private lateinit var loseNum: TextView
    /**
     * Holds the chosen level's display text, which is compared against the level_easy,
     * level_medium and level_hard strings; the "0" default matches none of them.
     */
    private  var level: String = ""
    /**
     * roleP is the user's mark and roleA the computer's; onCreate sets them from the role
     * preference and onClick swaps them as a pair.
     */
    private var roleP: String = ""
    private var roleA: String = "O"

    /**
     * Count finished games by the user's mark: roleX when the user was X, roleY otherwise.
     * endTheGame increments them, and they are added to the saved totals on quit.
     */
    private var roleX = 0
    private var roleY = 0
    /**
     * Number of finished games between role swaps; it is parsed only when changeRoleBool is set,
     * and read only under that same flag.
     */
    private var changeRoleInt = 0
    private var statisticsBool = false
    private var changeRoleBool = false

    private lateinit var btn1: ImageButton
    private lateinit var btn2: ImageButton
    private lateinit var btn3: ImageButton
    private lateinit var btn4: ImageButton
    private lateinit var btn5: ImageButton
    private lateinit var btn6: ImageButton
    private lateinit var btn7: ImageButton
    private lateinit var btn8: ImageButton
    private lateinit var btn9: ImageButton

    /**
     * Draws 1 to 9 evenly (Math.random() is below 1, so times 9 truncates to 0..8) and retries
     * until it hits an empty cell. It needs at least one empty square: computerMove runs only on a
     * fresh board or after lookForWinner has reported the game still open.
     */
    private fun getRandomSquare(): Int {
        while (true) {
            val randomSquare = (Math.random() * 9).toInt() + 1
            if (cells[randomSquare] == "") return randomSquare
        }
    }

    /**
     * Reads settings first, because the level dialog, the role setup and a possible opening
     * computer move all depend on them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val name: String? = sharedPref.getString(
            "name",
            getString(R.string.you)
        )
        val levelSwitch: Boolean = sharedPref.getBoolean("level_switch", false)
        statisticsBool = sharedPref.getBoolean("statistics_switch", false)
        level = sharedPref.getString("level", "0") ?: "0"
        changeRoleBool = sharedPref.getBoolean("role_switch", false)
        // role_num is a string preference, so it is parsed here; for example, "5" swaps roles
        // every fifth finished game.
        if (changeRoleBool) {
            changeRoleInt = Integer.parseInt(sharedPref.getString("role_num", "5")!!)
        }

        val nameView = findViewById<TextView>(R.id.name)
        nameView.text = "$name: "

        val listItems: Array<out String> = resources.getStringArray(R.array.levels)
        // The level picker appears when the user asked to choose each time or when no level has
        // been saved yet. show() does not block, so the rest of onCreate runs before a choice is
        // made, with level still at its earlier value.
        if (levelSwitch || level == "0") {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.summary_level))
            // -1 means no item is preselected. Picking an item saves its text under "level" and
            // closes the dialog; dismissing without picking leaves level unchanged.
            builder.setSingleChoiceItems(listItems, -1){ dialogInterface: DialogInterface, i: Int ->
                Toast.makeText(
                    this,
                    getString(R.string.level_choice_1) + " " + listItems[i] + getString(R.string.level_choice_2),
                    Toast.LENGTH_SHORT
                ).show()
                val editor = sharedPref.edit()
                level = listItems[i]
                editor.putString("level", level)
                editor.apply()
                dialogInterface.dismiss()
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        // your game board:
        btn1 = findViewById(R.id.btn1)
        btn2 = findViewById(R.id.btn2)
        btn3 = findViewById(R.id.btn3)
        btn4 = findViewById(R.id.btn4)
        btn5 = findViewById(R.id.btn5)
        btn6 = findViewById(R.id.btn6)
        btn7 = findViewById(R.id.btn7)
        btn8 = findViewById(R.id.btn8)
        btn9 = findViewById(R.id.btn9)

        // button to restart the game:
        btnNewGame = findViewById(R.id.btnNewGame)

        // setOnClickListener(this) uses "onClick" below
        btn1.setOnClickListener(this)
        btn2.setOnClickListener(this)
        btn3.setOnClickListener(this)
        btn4.setOnClickListener(this)
        btn5.setOnClickListener(this)
        btn6.setOnClickListener(this)
        btn7.setOnClickListener(this)
        btn8.setOnClickListener(this)
        btn9.setOnClickListener(this)
        btnNewGame.setOnClickListener(this)


        // score board:
        score = findViewById(R.id.score)
        winNum = findViewById(R.id.winNum)
        loseNum = findViewById(R.id.loseNum)

        // When the user is O, the computer takes X and opens, and lookForWinner is called so that
        // this first move is counted in emptySquaresLeft.
        roleP = sharedPref.getString("role", "X").toString()
        if (roleP == "O") {
            roleA = "X"
            computerMove()
            lookForWinner()
        }

        // On one branch, ads wait for the remote config flag; on the other, they load at once.
        if (MainActivity().forGooglePlay) {
            loadFirebase()
        } else {
            displayAds()
        }

    }


    private fun loadFirebase () {
        // FirebaseRemoteConfig
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // setMinimumFetchIntervalInSeconds(86400) lets Remote Config reuse cached values for up to
        // 24 hours, and remote_config_defaults supplies the values used when nothing has been
        // fetched.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(86400)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    remoteConfig.activate()
                    // parseBoolean yields true only for "true" in any letter case, so a missing or
                    // malformed value keeps ads off.
                    val displayAds: Boolean = java.lang.Boolean.parseBoolean(remoteConfig.getString("admob_banner_ads_enabled"))
                    if (displayAds) {
                        displayAds()
                    }
                    val params = Bundle()
                    params.putBoolean("display_ads", displayAds)
                    MainActivity().firebaseLogEvent("display_ads", params)
                }
            }
    }


    /**
     * Initializes the Mobile Ads SDK and loads one banner request into the adView from the layout.
     */
    private fun displayAds() {
        // AdMob
        MobileAds.initialize(this) {}
        val adRequest: AdRequest =
            AdRequest.Builder().build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)
    }


    // implementing OnClickListener
    override fun onClick(v: View) {
        // Square buttons place the user's mark, and New Game clears the board; the shared block
        // after this when answers a square click with a computer move.
        when (v.id) {
            R.id.btnNewGame -> {
                // A fresh array that keeps the unused index 0, so indexing still starts at 1.
                cells = arrayOf("", "", "", "", "", "", "", "", "", "")
                btn1.isEnabled = true
                btn2.isEnabled = true
                btn3.isEnabled = true
                btn4.isEnabled = true
                btn5.isEnabled = true
                btn6.isEnabled = true
                btn7.isEnabled = true
                btn8.isEnabled = true
                btn9.isEnabled = true
                // This color filter replaces the white filter set by printMove and the red one set
                // by highlightWinner.
                btn1.setColorFilter(resources.getColor(R.color.colorSquare))
                btn2.setColorFilter(resources.getColor(R.color.colorSquare))
                btn3.setColorFilter(resources.getColor(R.color.colorSquare))
                btn4.setColorFilter(resources.getColor(R.color.colorSquare))
                btn5.setColorFilter(resources.getColor(R.color.colorSquare))
                btn6.setColorFilter(resources.getColor(R.color.colorSquare))
                btn7.setColorFilter(resources.getColor(R.color.colorSquare))
                btn8.setColorFilter(resources.getColor(R.color.colorSquare))
                btn9.setColorFilter(resources.getColor(R.color.colorSquare))
                emptySquaresLeft = 9
                score.text = getText(R.string.your_turn)
                score.setTextColor(Color.BLACK)
                // Roles swap when the finished-game total is a multiple of changeRoleInt: with 5,
                // totals of 5, 10 and 15 trigger a swap, and a total of 0 does too, since 0 % 5 ==
                // 0.
                if (changeRoleBool) {
                    if ((win + lose + draw) % changeRoleInt == 0) {
                        val temp: String = roleP
                        roleP = roleA
                        roleA = temp
                        score.text = getString(R.string.role_swap, roleP)
                    }
                }
                // When a swap makes the user O, the computer opens, the same as in onCreate.
                if (roleP == "O") {
                    computerMove()
                    lookForWinner()
                }

            }
            R.id.btn1 -> printMove(1, roleP)
            R.id.btn2 -> printMove(2, roleP)
            R.id.btn3 -> printMove(3, roleP)
            R.id.btn4 -> printMove(4, roleP)
            R.id.btn5 -> printMove(5, roleP)
            R.id.btn6 -> printMove(6, roleP)
            R.id.btn7 -> printMove(7, roleP)
            R.id.btn8 -> printMove(8, roleP)
            R.id.btn9 -> printMove(9, roleP)
        }
        // Runs only for square clicks. lookForWinner first counts the user's move and ends the
        // game if it won or filled the board; otherwise the computer replies and its move is
        // checked too.
        if (v.id != btnNewGame.id && !lookForWinner()) {
            computerMove()
            lookForWinner()
        }
    }


    /**
     * Returns true when the game has ended and false while it continues. It must run exactly once
     * per move, because each call decrements emptySquaresLeft and the tie test relies on that
     * count reaching 0 after the ninth move. Lines are checked rows first, then the two diagonals,
     * then the columns, and only the first matching line is highlighted.
     */
    private fun lookForWinner(): Boolean {
        var winner = ""
        emptySquaresLeft--
        when {
            cells[1] != "" && cells[1] == cells[2] && cells[1] == cells[3] -> {
                winner = cells[1]
                highlightWinner(btn1, btn2, btn3)
            }
            cells[4] != "" && cells[4] == cells[5] && cells[4] == cells[6] -> {
                winner = cells[4]
                highlightWinner(btn4, btn5, btn6)
            }
            cells[7] != "" && cells[7] == cells[8] && cells[7] == cells[9] -> {
                winner = cells[7]
                highlightWinner(btn7, btn8, btn9)
            }
            cells[1] != "" && cells[1] == cells[5] && cells[1] == cells[9] -> {
                winner = cells[1]
                highlightWinner(btn1, btn5, btn9)
            }
            cells[3] != "" && cells[3] == cells[5] && cells[3] == cells[7] -> {
                winner = cells[3]
                highlightWinner(btn3, btn5, btn7)
            }
            cells[1] != "" && cells[1] == cells[4] && cells[1] == cells[7] -> {
                winner = cells[1]
                highlightWinner(btn1, btn4, btn7)
            }
            cells[2] != "" && cells[2] == cells[5] && cells[2] == cells[8] -> {
                winner = cells[2]
                highlightWinner(btn2, btn5, btn8)
            }
            cells[3] != "" && cells[3] == cells[6] && cells[3] == cells[9] -> {
                winner = cells[3]
                highlightWinner(btn3, btn6, btn9)
            }
            else -> if (emptySquaresLeft == 0) {
                winner = "T"
            }
        }
        if (winner == "") return false

        // Scores the mark from the user's side: their mark is a win, the computer's a loss and "T"
        // a tie. Each case locks the board through endTheGame and bumps one tally.
        when (winner) {
            roleP -> {
                endTheGame()
                score.setText(R.string.you_won)
                score.setTextColor(Color.RED)
                win++
                winNum.text = win.toString()
            }
            roleA -> {
                endTheGame()
                score.setText(R.string.you_lost)
                score.setTextColor(Color.RED)
                lose++
                loseNum.text = lose.toString()
            }
            "T" -> {
                endTheGame()
                score.setText(R.string.its_a_tie)
                score.setTextColor(Color.BLUE)
                draw++
            }
        }
        return true
    }


    /**
     * Priority: complete a computer line to win, then block a user line, then take the empty
     * center on any level other than easy, and otherwise take a random empty square. For example,
     * on medium with the computer's O at 1 and 5 and square 9 empty, findEmptySquare(roleA)
     * returns 9 and the computer wins there.
     */
    private fun computerMove() {

        var selectedSquare = findEmptySquare(roleA)
        if (selectedSquare == -1) {
            selectedSquare = findEmptySquare(roleP)
        }
        if (level != getString(R.string.level_easy) && selectedSquare == -1 && cells[5] == "") selectedSquare = 5

        if (selectedSquare == -1) selectedSquare = getRandomSquare()
        printMove(selectedSquare, roleA)

    }


    /**
     * Writes the mark into cells and shows it on the matching button: X draws the x image and any
     * other mark draws the o image. Disabling the button stops a filled square from being clicked
     * again, so the user cannot overwrite it.
     */
    private fun printMove(selectedSquare: Int, role: String) {
        // update board and show your moves:
        cells[selectedSquare] = role
        var selectedImage: ImageButton? = null
        when (selectedSquare) {
            1 -> selectedImage = btn1
            2 -> selectedImage = btn2
            3 -> selectedImage = btn3
            4 -> selectedImage = btn4
            5 -> selectedImage = btn5
            6 -> selectedImage = btn6
            7 -> selectedImage = btn7
            8 -> selectedImage = btn8
            9 -> selectedImage = btn9
        }

        if (role == "X") selectedImage?.setImageResource(R.drawable.x)
                else selectedImage?.setImageResource(R.drawable.o)
        selectedImage?.setColorFilter(Color.WHITE)
        selectedImage?.isEnabled = false
    }


    private fun findEmptySquare(player: String): Int {
        // Size 10 so indices match cells: computer marks become -1, user marks 1 and empty squares
        // 0.
        val squares = IntArray(10)

        if (cells[1] == roleA) squares[1] = -1
        else if (cells[1] == roleP) squares[1] = 1
               else squares[1] = 0
        if (cells[2] == roleA) squares[2] = -1
        else if (cells[2] == roleP) squares[2] = 1
        else squares[2] = 0
        if (cells[3] == roleA) squares[3] = -1
        else if (cells[3] == roleP) squares[3] = 1
        else squares[3] = 0
        if (cells[4] == roleA) squares[4] = -1
        else if (cells[4] == roleP) squares[4] = 1
        else squares[4] = 0
        if (cells[5] == roleA) squares[5] = -1
        else if (cells[5] == roleP) squares[5] = 1
        else squares[5] = 0
        if (cells[6] == roleA) squares[6] = -1
        else if (cells[6] == roleP) squares[6] = 1
        else squares[6] = 0
        if (cells[7] == roleA) squares[7] = -1
        else if (cells[7] == roleP) squares[7] = 1
        else squares[7] = 0
        if (cells[8] == roleA) squares[8] = -1
        else if (cells[8] == roleP) squares[8] = 1
        else squares[8] = 0
        if (cells[9] == roleA) squares[9] = -1
        else if (cells[9] == roleP) squares[9] = 1
        else squares[9] = 0

        val computer = -2 // a line with two of the computer's marks and one empty square
        val human = 2
        // With values in -1..1, a line sums to -2 only as two computer marks plus one empty
        // square, and to 2 only as two user marks plus one empty square. A match therefore means
        // its empty square is a winning or blocking move; for example, squares 4=1, 5=1 and 6=0
        // sum to 2, and the search for the user returns 6.
        val sumLine = if (player == roleA) computer else human

        // Hard checks all eight lines in this order and returns the empty square of the first
        // match.
        if (level == getString(R.string.level_hard)) {
            if (squares[1] + squares[2] + squares[3] == sumLine) {
                return when {
                    squares[1] == 0 -> 1
                    squares[2] == 0 -> 2
                    else -> 3
                }
            }
            if (squares[7] + squares[8] + squares[9] == sumLine) {
                return when {
                    squares[7] == 0 -> 7
                    squares[8] == 0 -> 8
                    else -> 9
                }
            }
            if (squares[1] + squares[4] + squares[7] == sumLine) {
                return when {
                    squares[1] == 0 -> 1
                    squares[4] == 0 -> 4
                    else -> 7
                }
            }
            if (squares[3] + squares[6] + squares[9] == sumLine) {
                return when {
                    squares[3] == 0 -> 3
                    squares[6] == 0 -> 6
                    else -> 9
                }
            }
            if (squares[4] + squares[5] + squares[6] == sumLine) {
                return when {
                    squares[4] == 0 -> 4
                    squares[5] == 0 -> 5
                    else -> 6
                }
            }
            if (squares[2] + squares[5] + squares[8] == sumLine) {
                return when {
                    squares[2] == 0 -> 2
                    squares[5] == 0 -> 5
                    else -> 8
                }
            }
            if (squares[1] + squares[5] + squares[9] == sumLine) {
                return when {
                    squares[1] == 0 -> 1
                    squares[5] == 0 -> 5
                    else -> 9
                }
            }
            if (squares[3] + squares[5] + squares[7] == sumLine) {
                return when {
                    squares[3] == 0 -> 3
                    squares[5] == 0 -> 5
                    else -> 7
                }
            }

        }
        // Medium checks only the four lines through the center square; easy, or a level matching
        // none of the strings, checks nothing and gets -1.
        if (level == getString(R.string.level_medium)) {
            if (squares[4] + squares[5] + squares[6] == sumLine) {
                return when {
                    squares[4] == 0 -> 4
                    squares[5] == 0 -> 5
                    else -> 6
                }
            }
            if (squares[2] + squares[5] + squares[8] == sumLine) {
                return when {
                    squares[2] == 0 -> 2
                    squares[5] == 0 -> 5
                    else -> 8
                }
            }
            if (squares[1] + squares[5] + squares[9] == sumLine) {
                return when {
                    squares[1] == 0 -> 1
                    squares[5] == 0 -> 5
                    else -> 9
                }
            }
            if (squares[3] + squares[5] + squares[7] == sumLine) {
                return when {
                    squares[3] == 0 -> 3
                    squares[5] == 0 -> 5
                    else -> 7
                }
            }
        }
        // -1 tells computerMove that no line needs completing or blocking.
        return -1
    }


    /**
     * A red filter marks the three squares of the winning line until New Game restores
     * colorSquare.
     */
    private fun highlightWinner(b1: ImageButton, b2: ImageButton, b3: ImageButton) {
        b1.setColorFilter(Color.RED)
        b2.setColorFilter(Color.RED)
        b3.setColorFilter(Color.RED)
    }


    /**
     * Locks all squares so no move is possible until New Game, and records which mark the user
     * held in this finished game.
     */
    private fun endTheGame() {
        // disable buttons at the end of the game:
        btn1.isEnabled = false
        btn2.isEnabled = false
        btn3.isEnabled = false
        btn4.isEnabled = false
        btn5.isEnabled = false
        btn6.isEnabled = false
        btn7.isEnabled = false
        btn8.isEnabled = false
        btn9.isEnabled = false
        if (roleP == "X") roleX++
        else roleY++
    }


    /**
     * emptySquaresLeft stays 9 only until the first move on the current board is checked, so a
     * computer opening move already counts as a move here.
     */
    override fun onBackPressed() {
        // Не спрашивать, если никаких ходов на поле не сделано И статистика собрана нулевая
        if (emptySquaresLeft == 9 && win == 0 && lose == 0 && draw == 0) {
            super.onBackPressed()
        } else {
            openQuitDialog()
        }
    }

    /**
     * Yes saves the session and leaves; No only closes the dialog, and the game goes on.
     */
    private fun openQuitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.end_game_dialog)
        builder.setPositiveButton(
            R.string.yes
        ) { dialog, which ->
            val sp = getSharedPreferences(getString(R.string.shared_pref_statistics), MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt(getString(R.string.pref_stat_last_win), win)
            editor.putInt(getString(R.string.pref_stat_last_lose), lose)
            editor.putInt(getString(R.string.pref_stat_last_draw), draw)

            if (level == getString(R.string.level_easy)) {
                editor.putInt(getString(R.string.pref_stat_total_easy_win), sp.getInt(getString(R.string.pref_stat_total_easy_win), 0) + win)
                editor.putInt(getString(R.string.pref_stat_total_easy_lose), sp.getInt(getString(R.string.pref_stat_total_easy_lose), 0) + lose)
                editor.putInt(getString(R.string.pref_stat_total_easy_draw), sp.getInt(getString(R.string.pref_stat_total_easy_draw), 0) + draw)
            }
            if (level == getString(R.string.level_medium)) {
                editor.putInt(getString(R.string.pref_stat_total_medium_win), sp.getInt(getString(R.string.pref_stat_total_medium_win), 0) + win)
                editor.putInt(getString(R.string.pref_stat_total_medium_lose), sp.getInt(getString(R.string.pref_stat_total_medium_lose), 0) + lose)
                editor.putInt(getString(R.string.pref_stat_total_medium_draw), sp.getInt(getString(R.string.pref_stat_total_medium_draw), 0) + draw)
            }
            if (level == getString(R.string.level_hard)) {
                editor.putInt(getString(R.string.pref_stat_total_hard_win), sp.getInt(getString(R.string.pref_stat_total_hard_win), 0) + win)
                editor.putInt(getString(R.string.pref_stat_total_hard_lose), sp.getInt(getString(R.string.pref_stat_total_hard_lose), 0) + lose)
                editor.putInt(getString(R.string.pref_stat_total_hard_draw), sp.getInt(getString(R.string.pref_stat_total_hard_draw), 0) + draw)
            }
            // Each finished game increments exactly one of roleX and roleY, so their sum equals
            // win + lose + draw.
            editor.putInt(getString(R.string.pref_stat_total_role_X), sp.getInt(getString(R.string.pref_stat_total_role_X), 0) + roleX)
            editor.putInt(getString(R.string.pref_stat_total_role_Y), sp.getInt(getString(R.string.pref_stat_total_role_Y), 0) + roleY)
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply()

            val params = Bundle()
            params.putString("level", level)
            params.putBoolean("changeRoleBool", changeRoleBool)
            params.putInt("win", win)
            params.putInt("lose", lose)
            params.putInt("draw", draw)
            params.putInt("roleX", roleX)
            params.putInt("roleY", roleY)
            // total is the number of games finished this session.
            params.putInt("total", roleY + roleX)
            MainActivity().firebaseLogEvent("quit_game", params)

            // The activity closes only from here or when the statistics dialog closes.
            if (statisticsBool) openStatisticsDialog() else finish()
        }
        builder.setNegativeButton(R.string.no) { dialog, which -> //write nothing
        }
        builder.show()
    }

    /**
     * Every way of closing this dialog finishes the activity: full statistics opens
     * StatisticsActivity first, while OK and cancel finish directly.
     */
    private fun openStatisticsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.statistics)
        // The number of games is win + lose + draw, and the X and Y counts split those same games
        // by the user's mark.
        builder.setMessage(
            getString(R.string.title_level) + ": " + level + "\n\n" +
                    getString(R.string.win) + " " +  win + "\n" + getString(R.string.lose) + " " + lose + "\n" +
                    getString(R.string.draw) + ": " + draw + "\n" + "\n" +
                    getString(R.string.number_of_games) + " " + (win + lose + draw) + "\n" +
                    "(" + roleX + " " + getString(R.string.`as`) + " X; " + roleY + " " + getString(R.string.`as`) + " Y)"
        )
        builder.setNegativeButton(
            R.string.full_statistics
        ) { dialog, which ->
            val intent = Intent(this, StatisticsActivity::class.java)
            startActivity(intent)
            finish()
        }
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            finish()
        }
        builder.setOnCancelListener { dialog -> finish() }
        builder.show()
    }
}
