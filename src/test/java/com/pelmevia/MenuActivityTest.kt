/*
 * Robolectric tests of MenuActivity's buttons. They check that start opens GameActivity and
 * finishes the menu, and that wgeanlkge hides wgankwge and shows hvhvj. Tests click wgeanlkge
 * before using buttonInfo or button2. The best-result toast reads the same preferences and key
 * that ResultFragment writes.
 */
package com.pelmevia

import android.content.Context
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly created menu.
     */
    private val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()

    /**
     * performClick runs the view's click listener at once, so results can be checked right after.
     */
    private fun click(id: Int) = menu.findViewById<View>(id).performClick()

    @Test
    fun startButtonOpensGameAndFinishesMenu() {
        click(R.id.wgaebjkgw)

        // Robolectric records the started intent without launching it, so only its target class is
        // compared.
        assertEquals(GameActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun revealHidesShopAndShowsPanel() {
        click(R.id.wgeanlkge)

        assertEquals(View.GONE, menu.findViewById<View>(R.id.wgankwge).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.hvhvj).visibility)
    }

    @Test
    fun infoButtonShowsPopupThatCloses() {
        click(R.id.wgeanlkge)
        click(R.id.buttonInfo)

        // The info button stays hidden while its popup is open.
        assertEquals(View.INVISIBLE, menu.findViewById<View>(R.id.buttonInfo).visibility)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.ib_close).performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun bestResultToastShowsStoredValue() {
        click(R.id.wgeanlkge)
        click(R.id.button2)
        // With nothing stored, the default 0 is shown.
        assertEquals("Your best result - 0", ShadowToast.getTextOfLatestToast())

        // commit writes at once, so the next click reads 17.
        menu.getSharedPreferences("jgewnlkweg", Context.MODE_PRIVATE).edit().putInt("genwk", 17).commit()
        click(R.id.button2)
        assertEquals("Your best result - 17", ShadowToast.getTextOfLatestToast())
    }
}
