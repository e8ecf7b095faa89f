/*
 * Robolectric tests that drive GameActivity frame by frame. The choreographer is paused and the
 * main looper is advanced in 16 ms steps, so only the test moves game time forward. The field now
 * carries that time across every runUntil call in a test, which makes each target an absolute time
 * since setup. Tests move the girl view, tap the root layout, or set the static score. They then
 * check fruit visibility, score, the result fragment and stored preferences.
 */
package com.pelmevia

import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var game: GameActivity
    private val girl get() = game.findViewById<ImageView>(R.id.girlImageView)
    private val fruit get() = game.findViewById<ImageView>(R.id.fruitImageView)
    private val fruit2 get() = game.findViewById<ImageView>(R.id.fruitImageView2)
    /**
     * Game time in ms since setup. Only runUntil moves it, and only in whole 16 ms frames.
     */
    private var now = 0L

    @Before
    fun startGame() {
        // Paused before setup, so frame callbacks run only as runUntil advances the looper clock.
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        game = controller.get()
    }

    // Stopping ends the collision loops, which would otherwise spin on after the test.
    @After
    fun leaveGame() {
        // leavingStopsTheGame has already destroyed the activity, so the stop is skipped there.
        if (!game.isDestroyed) controller.pause().stop()
    }

    /** Runs game time up to [ms] after the start, one frame at a time, calling [eachFrame] after each frame. */
    private fun runUntil(ms: Long, eachFrame: () -> Unit = {}) {
        // Targets that are not a multiple of 16 overshoot. runUntil(1000) ends with now at 1008,
        // and a following runUntil(2000) then ends exactly at 2000.
        while (now < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
            now += 16
            eachFrame()
        }
    }

    private fun tap(x: Float) {
        val layout = game.findViewById<View>(R.id.jnkwge)
        // A down and an up at the same x with event time 0, enough for the layout's touch
        // handling.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    @Test
    fun tapMovesGirlTowardsIt() {
        runUntil(16)
        val centre = girl.x + girl.width / 2

        // One pixel right of her centre moves her 80 right. The two left taps then take her from
        // 80 to 0 to -80.
        tap(centre + 1)
        assertEquals(80f, girl.translationX)
        tap(0f)
        tap(0f)
        assertEquals(-80f, girl.translationX)
    }

    @Test
    fun fruitsFallInTurnWithinScreen() {
        val fruitIds = listOf(R.drawable.iwagjlge, R.drawable.bjgwke, R.drawable.kgngeng, R.drawable.kgnakge, R.drawable.jgweakgwea)
        // By about 1 s only the first fruit is falling. By 2 s both are.
        runUntil(1000)
        assertEquals(View.VISIBLE, fruit.visibility)
        assertEquals(View.INVISIBLE, fruit2.visibility)

        runUntil(2000)
        for (view in listOf(fruit, fruit2)) {
            assertEquals(View.VISIBLE, view.visibility)
            assertTrue(shadowOf(view.drawable).createdFromResId in fruitIds)
            // Each falling fruit stays within the screen's width and is already below the top.
            assertTrue(view.x >= 0 && view.x + view.width <= game.screenWidth)
            assertTrue(view.y > 0)
        }
    }

    @Test
    fun girlUnderFruitCatchesItOnce() {
        // Far off to the left, so no fruit can reach her while the test waits.
        girl.translationX = -10000f
        runUntil(3300)
        assertEquals(0, GameActivity.score)
        assertEquals(View.VISIBLE, fruit.visibility)
        runUntil(3400)

        // The first fruit has started its next fall; the second one reaches the girl's top edge.
        while (fruit2.y + fruit2.height <= girl.y && now < 4900) runUntil(now + 16)
        // Lines her up under fruit2 just as it reaches her.
        girl.x = fruit2.x
        // The catch changes views, so it is made on the main thread, not while the main looper is idle.
        Thread.sleep(50)
        // Nothing counts yet. One more frame lets the main looper run the catch.
        assertEquals(0, GameActivity.score)
        runUntil(now + 16)
        assertEquals(1, GameActivity.score)
        assertEquals(View.INVISIBLE, fruit2.visibility)
        // Ten more frames leave the score at 1, so one fruit is caught only once.
        runUntil(now + 160)
        assertEquals(1, GameActivity.score)
    }

    @Test
    fun gameOverShowsResultAndKeepsBest() {
        girl.translationX = -10000f
        // The score is set just before the end. By 120.5 s the game is over and the result shows
        // that value.
        runUntil(119000)
        GameActivity.score = 7
        runUntil(120500)

        assertEquals(View.VISIBLE, game.fragmentContainer.visibility)
        val result = game.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ResultFragment
        assertEquals("Your result - 7", result.requireView().findViewById<TextView>(R.id.scoreTextView).text)
        val preferences = game.getSharedPreferences("jgewnlkweg", Context.MODE_PRIVATE)
        assertEquals(7, preferences.getInt("genwk", 0))

        // Showing the result again with a lower score leaves the stored best at 7.
        GameActivity.score = 3
        game.showResultFragment()
        runUntil(121000)
        assertEquals(7, preferences.getInt("genwk", 0))
    }

    @Test
    fun leavingStopsTheGame() {
        runUntil(1520)
        controller.pause().stop().destroy()
        // Hidden by hand, so any fall still running after destroy would show them again.
        fruit.visibility = View.INVISIBLE
        fruit2.visibility = View.INVISIBLE

        runUntil(125000)
        assertEquals(View.INVISIBLE, fruit.visibility)
        assertEquals(View.INVISIBLE, fruit2.visibility)
        // No result appears even well past the game's length once the activity is destroyed.
        assertEquals(View.GONE, game.fragmentContainer.visibility)
    }

    @Test
    fun comingBackGoesOnWithTheTimeLeft() {
        runUntil(30000)
        controller.pause().stop()
        // Stopped for 10 s. The result is still hidden at 128 s and shown by 133 s, so stopped
        // time does not count.
        runUntil(40000)
        controller.restart().resume()
        runUntil(128000)
        assertEquals(View.GONE, game.fragmentContainer.visibility)
        runUntil(133000)
        assertEquals(View.VISIBLE, game.fragmentContainer.visibility)

        // A game that is over does not start again.
        val result = game.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        controller.pause().stop().restart().resume()
        runUntil(136000)
        // The same fragment instance shows that resuming neither restarts the game nor shows a new
        // result.
        assertSame(result, game.supportFragmentManager.findFragmentById(R.id.fragmentContainer))
    }

    @Test
    fun overlappingBoxesCollideButTouchingOnesDoNot() {
        // Read as x, y, width and height for each box. At 99, 99 the boxes overlap by one pixel.
        // At 100 on either axis the edges only meet, which is not a collision.
        assertTrue(game.isCollision(0f, 0f, 100, 100, 99f, 99f, 50, 50))
        assertFalse(game.isCollision(0f, 0f, 100, 100, 100f, 0f, 50, 50))
        assertFalse(game.isCollision(0f, 0f, 100, 100, 0f, 100f, 50, 50))
    }
}
