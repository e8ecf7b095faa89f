/*
 * Runs the menu screen. The start image opens GameActivity and closes the menu. The reveal image
 * hides the shop image and shows a panel whose info and best-result buttons work only after that
 * tap. The best result is read from shared preferences each time its button is tapped.
 */
package com.pelmevia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kgwaenlgawe)

        setupStartButton()
        setupRevealButtons()
    }

    fun setupStartButton() {
        val startButton = findViewById<ImageView>(R.id.wgaebjkgw)
        startButton.setOnClickListener {
            val intent = Intent(this, GameActivity::class.java)
            startActivity(intent)
            // Finishing here keeps the menu out of the back stack, so backing out of the game does
            // not return to it.
            finish()
        }
    }

    fun setupRevealButtons() {
        val revealButton = findViewById<ImageView>(R.id.wgeanlkge)
        val shopButton = findViewById<ImageView>(R.id.wgankwge)
        val buttonPanel = findViewById<FrameLayout>(R.id.hvhvj)
        revealButton.setOnClickListener {
            shopButton.visibility = View.GONE
            buttonPanel.visibility = View.VISIBLE
            // Both panel listeners are attached only inside this click, so the buttons do nothing
            // before the first reveal; later taps just replace the listeners.
            findViewById<Button>(R.id.buttonInfo).setOnClickListener {
                it.visibility = View.INVISIBLE
                val dialog = PopupDialog(this)
                dialog.showPopup(buttonPanel)
            }
            findViewById<Button>(R.id.button2).setOnClickListener {
                Toast.makeText(this, "Your best result - $bestResult", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The getter reads preferences on every access, so the toast shows the current stored value,
     * or 0 when nothing is stored.
     */
    val bestResult: Int get() = getSharedPreferences("jgewnlkweg", Context.MODE_PRIVATE).getInt("genwk", 0)
}
