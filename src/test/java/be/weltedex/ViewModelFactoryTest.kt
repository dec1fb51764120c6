package be.weltedex

import androidx.test.core.app.ApplicationProvider
import be.weltedex.feature.home.tabCart.suggestion.ProductsSuggestionVM
import be.weltedex.feature.home.tabHome.TabMainVM
import be.weltedex.feature.home.tabLoyalty.loyaltyDetail.LoyaltyDetailVM
import be.weltedex.feature.home.tabLoyalty.loyaltyList.TabLoyaltyVM
import be.weltedex.feature.home.tabSearch.searchResultList.HomeTabSearchVM
import be.weltedex.feature.homeHistory.HomeHistoryVM
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelFactoryTest {
    @Test
    fun assistedViewModelsComeFromAppThroughTheirCommittedFactories() {
        val factory = ApplicationProvider.getApplicationContext<App>().viewModelFactory
        // App's factory code as compiled: it must name each committed *_AssistedFactory_Factory.
        val code = factory.javaClass.getResourceAsStream(factory.javaClass.name.substringAfterLast('.') + ".class")!!
            .readBytes().toString(Charsets.ISO_8859_1)
        listOf(TabMainVM::class.java, TabLoyaltyVM::class.java, HomeTabSearchVM::class.java,
            ProductsSuggestionVM::class.java, HomeHistoryVM::class.java, LoyaltyDetailVM::class.java).forEach { type ->
            assertSame(type, factory.create(type).javaClass)
            assertTrue(type.name, code.contains(type.name.replace('.', '/') + "_AssistedFactory_Factory"))
        }
    }
}
