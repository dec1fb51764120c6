package be.weltedex.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import be.weltedex.R
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun everyLayoutInflatesWithAllBoundViews() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme))
        listOf<(LayoutInflater, ViewGroup?, Boolean) -> ViewBinding>(
            FragmentConfirmErrorBinding::inflate, FragmentConfirmSuccessBinding::inflate, FragmentHomeSearchBinding::inflate,
            FragmentTabOneShopBagBinding::inflate, ItemCategoryDetailBinding::inflate, ItemCategoryTitleBinding::inflate,
            ItemStepLoyaltyBinding::inflate, LoyaltyDetailFragmentBinding::inflate, ProductDetailFragmentBinding::inflate,
            SheetStartOrderBinding::inflate,
        ).forEach { inflate -> inflate(inflater, null, false) } // a missing id or a wrong view type throws in bind
        val label = inflater.inflate(R.layout.item_product_label, null)
        assertTrue(label is MaterialCardView)
        assertNotNull(label.findViewById<TextView>(R.id.textLabel))
        assertTrue(label.findViewById<View>(R.id.iconLabel) is ImageFilterView)
    }
}
