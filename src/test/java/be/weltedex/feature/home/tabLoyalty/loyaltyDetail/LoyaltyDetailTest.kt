/*
 * Drives the loyalty tab of the real MainActivity against the stub server: each test logs Bert in,
 * opens the tab, waits until the loaded state has arrived and then reads or clicks the fragment's
 * binding. Most tests run inside launchMain through loyaltyTab, which also lets delayed
 * main-looper work finish before the activity goes away. The recreation test repeats these steps
 * by hand with ActivityScenario so that it can recreate the activity. Step rows start from the
 * highest reward shown: child 0 is the 50-credit reward and child 2 the 10-credit gift.
 */
package be.weltedex.feature.home.tabLoyalty.loyaltyDetail

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.data.model.response.Restaurant
import be.weltedex.databinding.LoyaltyDetailFragmentBinding
import be.weltedex.feature.home.HomeFragment
import be.weltedex.feature.home.tabLoyalty.bottomSheetDiaog.LoyaltyBottomSheet
import be.weltedex.launchMain
import be.weltedex.screen
import be.weltedex.ui.MainActivity
import be.weltedex.coreSDK.request.model.Resource
import java.time.Duration
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The loyalty tab of Bert (stub-data.json: 12.7 of 50 points; rewards of 80, 50, 12 and 10 credits, the last a redeemed gift). */
@RunWith(RobolectricTestRunner::class)
class LoyaltyDetailTest {
    /**
     * A fresh stub server and app for each test; repository is read through a getter so it comes
     * from the running rule's app.
     */
    @get:Rule val stub = StubServerRule()
    private val repository get() = stub.app.repository

    /**
     * Calls block only when the fragment is resumed and its view model is neither loading nor
     * still missing the loyalty flag, so block reads settled state.
     */
    private fun loyaltyTab(restaurant: Restaurant? = null, block: (LoyaltyDetailFragmentBinding, LoyaltyDetail) -> Unit) {
        // The user is saved only when login returns one.
        runBlocking { repository.login("bert@example.be", "kroket22")?.let { repository.saveUser(it) } }
        // The optional restaurant is stored after launch but before the tab is selected, so the
        // tab loads with it.
        launchMain { activity ->
            restaurant?.let { runBlocking { repository.saveTemplateRestaurant(it) } }
            val home = activity.screen as HomeFragment
            home.selectTab(R.id.tabLoyalty)
            awaitUntil { home.childFragmentManager.fragments.any { it is LoyaltyDetail && it.isResumed } }
            val tab = home.childFragmentManager.fragments.first { it is LoyaltyDetail } as LoyaltyDetail
            // isEnableLoyalty stays null until the loyalty answer arrives; waiting on it as well
            // as isLoading keeps block off the empty first state.
            awaitUntil { !tab.viewModel.stateValue.isLoading && tab.viewModel.stateValue.isEnableLoyalty != null }
            block(tab.binding, tab)
            // Lets the screen's delayed redraws run while its view still exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    /**
     * Each step row must be a ViewGroup whose first child is its label TextView; any other row
     * shape makes the casts throw.
     */
    private fun LoyaltyDetailFragmentBinding.steps() = containerStep.children.map { (it as ViewGroup).getChildAt(0) as TextView }.toList()

    /**
     * 12.7 points is shown as 12, the fraction dropped, over the 50 maximum.
     */
    @Test
    fun pointsLineShowsWholePoints() = loyaltyTab { b, _ ->
        awaitUntil { b.txtProcess.text.toString() == "12/50" }
    }

    /**
     * The 50-, 12- and 10-credit rewards fit within the 50-point maximum and the 80-credit one
     * does not, giving three steps labelled in reverse order.
     */
    @Test
    fun aStepForEachRewardUpToTheHighestPoints() = loyaltyTab { b, _ ->
        awaitUntil { b.containerStep.childCount > 0 }
        assertEquals(listOf("3", "2", "1"), b.steps().map { it.text.toString() })
    }

    @Test
    fun selectingARewardShowsItsTitleCreditsAndDescription() = loyaltyTab { b, _ ->
        awaitUntil { b.containerStep.childCount == 3 }
        // Child 2 is the 10-credit gift.
        b.containerStep.getChildAt(2).performClick()
        awaitUntil { b.txtLoyaltyTitle.text.startsWith("Gratis koffie") }
        assertEquals("10 credits", b.txtLoyaltyCredits.text.toString())
        assertEquals("Een koffie naar keuze", b.txtLoyaltyDes.text.toString())
    }

    /**
     * The reward selected on load is affordable; after redeeming it, reward 5 is marked redeemed
     * and 12.7 − 12 leaves 0.7 points on the server.
     */
    @Test
    fun enoughPointsRedeemsOnTheServer() = loyaltyTab { b, _ ->
        awaitUntil { b.btnLoyaltyGetCoupon.text == "Redeem" && b.btnLoyaltyGetCoupon.isEnabled }
        b.btnLoyaltyGetCoupon.performClick()
        awaitUntil { b.btnLoyaltyGetCoupon.text == "Already redeemed" }
        // last() waits for the flow to complete and takes its final emission; a non-Success result
        // makes the cast throw.
        val card = runBlocking { repository.getLoyalty().last() }.let { (it as Resource.Success).data!! }
        assertTrue(card.rewards!!.first { it.id == 5L }.isRedeem == true)
        assertEquals(0.7, card.point, 1e-9)
    }

    @Test
    fun tooFewPointsShowsTheShortfallDisabled() = loyaltyTab { b, _ ->
        awaitUntil { b.containerStep.childCount == 3 }
        // Child 0 is the 50-credit reward: 50 − 12.7 = 37.3, shown as 37 whole credits needed, and
        // the button is disabled.
        b.containerStep.getChildAt(0).performClick()
        awaitUntil { b.btnLoyaltyGetCoupon.text == "37 more credits needed" }
        assertFalse(b.btnLoyaltyGetCoupon.isEnabled)
    }

    @Test
    fun theRewardPanelShowsAgainWhenTheActivityIsRecreated() {
        runBlocking { repository.login("bert@example.be", "kroket22")?.let { repository.saveUser(it) } }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fun panelShown(): Boolean { var shown = false
                scenario.onActivity { activity -> shown = (activity.screen as? HomeFragment)?.childFragmentManager?.fragments
                    ?.any { it is LoyaltyDetail && it.isResumed && it.binding.detailContainer.isShown } == true }
                return shown }
            scenario.onActivity { activity -> awaitUntil { activity.screen is HomeFragment }; (activity.screen as HomeFragment).selectTab(R.id.tabLoyalty) }
            awaitUntil { panelShown() }
            // Lets pending delayed work finish before the old activity is destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            scenario.recreate()
            awaitUntil { panelShown() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    /**
     * Restaurant 2 is stored as the template restaurant; it has no program, so the off block names
     * it.
     */
    @Test
    fun loyaltyOffShowsTheRestaurantName() = loyaltyTab(Restaurant(id = 2)) { b, _ ->
        awaitUntil { b.blockLoyaltyOff.isShown }
        assertEquals("Pitta Corner has no loyalty program.", b.loyaltyMessage.text.toString())
    }

    @Test
    fun redeemedGiftThatCannotRepeatOpensTheRedeemSheet() = loyaltyTab { b, tab ->
        awaitUntil { b.containerStep.childCount == 3 }
        // Clicking the already redeemed gift's button opens the redeem sheet rather than redeeming
        // again.
        b.containerStep.getChildAt(2).performClick()
        awaitUntil { b.btnLoyaltyGetCoupon.text == "Already redeemed" }
        b.btnLoyaltyGetCoupon.performClick()
        // The sheet is added to the fragment two levels above the tab, not to the tab's own
        // fragment manager.
        val host = tab.requireParentFragment().requireParentFragment()
        awaitUntil { host.childFragmentManager.fragments.any { it is LoyaltyBottomSheet && it.view != null } }
        val sheet = host.childFragmentManager.fragments.first { it is LoyaltyBottomSheet } as LoyaltyBottomSheet
        assertEquals("Collect your gift before 31/12/2099.", sheet.binding.txtRedeemExpire.text.toString())
        assertEquals("The confirmation was sent to bert@example.be.", sheet.binding.txtRedeemEmail.text.toString())
    }
}
