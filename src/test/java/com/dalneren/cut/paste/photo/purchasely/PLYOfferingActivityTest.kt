/*
 * Runs the offer screen under Robolectric against Purchasely.StandIn, whose presentation types,
 * failing placements and purchase attempts each test sets and reads. open builds the screen the
 * way PurchaselyHelper.navigate would start it, then waits for a presentation or for the screen to
 * finish. close clicks the presentation's close view, and started pops the next activity the
 * screen launched. The tests check what each placement shows, where closing leads, how failed or
 * deactivated presentations leave, and that a plan click from the done screen records one purchase
 * attempt.
 */
package com.dalneren.cut.paste.photo.purchasely

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.activities.DoneActivity
import com.dalneren.cut.paste.photo.ui.activities.MainActivity
import com.telriro.premiumhelper.PremiumHelper
import helpers.PurchaselyHelper
import helpers.PurchaselyHelper.placements
import io.purchasely.ext.PLYPresentationType
import io.purchasely.ext.Purchasely
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import state.AppState
import stubs.host.HostDevice

@RunWith(RobolectricTestRunner::class)
class PLYOfferingActivityTest {

    /**
     * These are getters, so each use reads the value again rather than one captured when the test
     * object was built.
     */
    private val application get() = RuntimeEnvironment.getApplication()
    private val premiumHelper get() = PremiumHelper.x.a()

    @Before
    fun setUp() {
        // Each test starts after HostDevice.newProcess with StandIn reset and the user not
        // premium, so settings from an earlier test do not carry over.
        HostDevice.newProcess()
        Purchasely.StandIn.reset()
        premiumHelper.setPremiumForTest(false)
    }

    /** The offer screen as PurchaselyHelper.navigate starts it (or with no placement), once its presentation is in. */
    private fun open(placement: String?, fromOnboarding: Boolean = false): PLYOfferingActivity {
        // With a placement, the intent is the one navigate started on the application, taken from
        // Robolectric's started-activity queue. Without one, the screen gets a bare intent.
        val intent = if (placement == null) Intent(application, PLYOfferingActivity::class.java) else {
            PurchaselyHelper.navigate(application, placement, fromOnboarding)
            shadowOf(application).nextStartedActivity
        }
        val activity = Robolectric.buildActivity(PLYOfferingActivity::class.java, intent).setup().get()
        // Either outcome ends the wait: a shown presentation, or the screen finishing without one.
        HostDevice.waitFor { presentation(activity) != null || activity.isFinishing }
        // The condition never holds, so this only lets 100 pass for work still pending after the
        // presentation appears.
        HostDevice.waitFor(100) { false }
        return activity
    }

    private fun presentation(activity: Activity): ViewGroup? =
        activity.findViewById<ViewGroup>(R.id.container).findViewWithTag(Purchasely.PRESENTATION_TAG)

    /**
     * The !! throws when no presentation is shown, failing the test at the close.
     */
    private fun close(activity: Activity) = presentation(activity)!!.findViewWithTag<View>(Purchasely.CLOSE_TAG).performClick()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next launch, or
     * null when there is none.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun eachPlacementShowsItsPresentation() {
        // Each placement opens in turn: its presentation's first child names the placement, and
        // two children carry the plan tag.
        for (placement in listOf(placements.onboarding, placements.defaultPlacement, placements.splash, placements.premium)) {
            val activity = open(placement)
            val shown = presentation(activity)!!
            assertTrue((shown.getChildAt(0) as TextView).text.contains(placement))
            val plans = (0 until shown.childCount).count { shown.getChildAt(it).tag == Purchasely.PLAN_TAG }
            assertEquals(2, plans)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        }

        // Without a placement, the first offer of an install is the onboarding one, later ones the default;
        // an onboarding offer once shown is not shown again in a later run.
        HostDevice.newProcess()
        // The onboarding offer opened in the loop above counts as shown, so even a new process
        // does not want it again until app_state is cleared.
        assertFalse(AppState.get().shouldShowOnboarding())
        application.getSharedPreferences("app_state", 0).edit().clear().commit()
        HostDevice.newProcess()
        // After clearing, the first open without a placement shows onboarding, and the next one
        // shows the default.
        assertTrue((presentation(open(null))!!.getChildAt(0) as TextView).text.contains(placements.onboarding))
        assertTrue((presentation(open(null))!!.getChildAt(0) as TextView).text.contains(placements.defaultPlacement))
    }

    @Test
    fun closeGoesWhereTheCodeSendsIt() {
        // Onboarding hands over to the premium offer when that one is a normal presentation...
        var activity = open(placements.onboarding)
        close(activity)
        // Closing onboarding starts the premium offer with the onboarding flag set, and the
        // onboarding screen finishes.
        var next = started(activity)!!
        assertEquals(PLYOfferingActivity::class.java.name, next.component!!.className)
        assertEquals(placements.premium, next.getStringExtra("purchasely_placement_id"))
        assertTrue(next.getBooleanExtra("is_from_onboarding", false))
        assertTrue(activity.isFinishing)

        // ...and otherwise goes on to the main screen, as it does from premium after onboarding.
        Purchasely.StandIn.types[placements.premium] = PLYPresentationType.DEACTIVATED
        activity = open(placements.onboarding)
        close(activity)
        assertEquals(MainActivity::class.java.name, started(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(true, premiumHelper.y().offerHadPlans)
        // Clearing the types restores the premium presentation for the next case.
        Purchasely.StandIn.types.clear()
        activity = open(placements.premium, fromOnboarding = true)
        close(activity)
        assertEquals(MainActivity::class.java.name, started(activity)!!.component!!.className)

        // The default and premium offers just close; a relaunch offer (no source) is counted as closed.
        for (placement in listOf(placements.defaultPlacement, placements.premium)) {
            // Read before opening, so the check after closing sees exactly one more closed offer.
            val closedBefore = premiumHelper.K().closedOffers
            activity = open(placement)
            close(activity)
            assertTrue(activity.isFinishing)
            // These two placements start nothing on close.
            assertNull(started(activity))
            assertEquals(closedBefore + 1, premiumHelper.K().closedOffers)
        }

        // Splash closes into the premium offer.
        activity = open(placements.splash)
        close(activity)
        assertTrue(activity.isFinishing)
        // Splash finishes and starts the premium offer.
        assertEquals(placements.premium, started(activity)!!.getStringExtra("purchasely_placement_id"))
    }

    @Test
    fun aFailedOrDeactivatedPresentationLeavesAsTheCodeSays() {
        // Failing loads for three placements: onboarding goes on to MainActivity, splash finishes
        // with the error toast, and the default finishes starting nothing.
        Purchasely.StandIn.failing += listOf(placements.onboarding, placements.splash, placements.defaultPlacement)
        var activity = open(placements.onboarding)
        assertEquals(MainActivity::class.java.name, started(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)

        activity = open(placements.splash)
        assertTrue(activity.isFinishing)
        assertEquals(application.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())

        activity = open(placements.defaultPlacement)
        assertTrue(activity.isFinishing)
        assertNull(started(activity))

        // Deactivated: premium closes, the others take their fallback; a fallback presentation shows.
        Purchasely.StandIn.failing.clear()
        // Deactivated premium only closes, deactivated onboarding goes to MainActivity, and a
        // fallback default stays open.
        Purchasely.StandIn.types += mapOf(
            placements.premium to PLYPresentationType.DEACTIVATED,
            placements.onboarding to PLYPresentationType.DEACTIVATED,
            placements.defaultPlacement to PLYPresentationType.FALLBACK
        )
        activity = open(placements.premium)
        assertTrue(activity.isFinishing)
        assertNull(started(activity))
        activity = open(placements.onboarding)
        assertEquals(MainActivity::class.java.name, started(activity)!!.component!!.className)
        assertFalse(open(placements.defaultPlacement).isFinishing)
    }

    @Test
    fun aPurchaseFromTheDoneScreensProButtonLeavesTheUserUnpaid() {
        // The done screen's pro button starts the premium offer with done_screen as its source.
        val done = Robolectric.buildActivity(DoneActivity::class.java, Intent(application, DoneActivity::class.java)).setup().get()
        done.findViewById<View>(R.id.proBtn).performClick()
        val offer = shadowOf(done).nextStartedActivity
        assertEquals(placements.premium, offer.getStringExtra("purchasely_placement_id"))
        assertEquals("done_screen", offer.getStringExtra("source"))

        // The offer screen is built from that same intent, so the placement and source carry
        // through.
        val activity = Robolectric.buildActivity(PLYOfferingActivity::class.java, offer).setup().get()
        HostDevice.waitFor { presentation(activity) != null }
        presentation(activity)!!.findViewWithTag<View>(Purchasely.PLAN_TAG).performClick()
        // The condition never holds, so this waits 200 for the purchase flow to run.
        HostDevice.waitFor(200) { false }
        // Exactly one attempt was made, for the monthly plan, and the offer screen stays open
        // afterwards.
        assertEquals("monthly", Purchasely.StandIn.purchaseAttempts.single().planVendorId)
        assertFalse(premiumHelper.V())
        assertFalse(activity.isFinishing)

        // A fresh done screen after the purchase attempt still shows the button.
        val again = Robolectric.buildActivity(DoneActivity::class.java, Intent(application, DoneActivity::class.java)).setup().get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.proBtn).visibility)
        // Only a premium user (as a test may set) no longer sees it.
        premiumHelper.setPremiumForTest(true)
        val pro = Robolectric.buildActivity(DoneActivity::class.java, Intent(application, DoneActivity::class.java)).setup().get()
        assertEquals(View.GONE, pro.findViewById<View>(R.id.proBtn).visibility)
    }
}
