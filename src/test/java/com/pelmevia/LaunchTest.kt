/*
 * Resolves the launch intent the package manager gives for this app and builds whichever activity
 * it names. It then checks that this is the menu, with wgaebjkgw, wgeanlkge and wgankwge shown and
 * hvhvj hidden.
 */
package com.pelmevia

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app as its launcher does: README's start command runs this class. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensMenu() {
        // The !! fails the test if the manifest declares no launcher activity.
        val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.pelmevia")!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // Passing the intent gives the activity the same intent a launcher would.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()

        assertTrue(activity is MenuActivity)
        for (id in listOf(R.id.wgaebjkgw, R.id.wgeanlkge, R.id.wgankwge)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hvhvj).visibility)
    }
}
