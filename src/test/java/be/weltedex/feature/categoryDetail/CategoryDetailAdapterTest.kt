/*
 * Renders one row of CategoryDetailAdapter in a RecyclerView and reads its textTimeOpen view. For
 * a LIKED list, that view must show the favorite count. line() measures and lays out the
 * RecyclerView by hand because it is never attached to a window. Without that, no child row would
 * exist to bind.
 */
package be.weltedex.feature.categoryDetail

import android.view.View.MeasureSpec
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.RestaurantType
import be.weltedex.databinding.ItemCategoryDetailBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryDetailAdapterTest {
    /** The second line of [restaurant]'s row in a list of [type]. */
    private fun line(type: RestaurantType, restaurant: Restaurant): String {
        // The click callback is a no-op, since only the text is checked.
        val adapter = CategoryDetailAdapter(type) { _, _ -> }
        val list = RecyclerView(ApplicationProvider.getApplicationContext()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        adapter.submitList(listOf(restaurant))
        // An exact 1000×1000 size gives the layout manager room to create the single row as child
        // 0.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        return ItemCategoryDetailBinding.bind(list.getChildAt(0)).textTimeOpen.text.toString()
    }

    @Test
    fun likedRowShowsFavorites() {
        // With totalFavorite 3, the LIKED row's second line reads as a favorite count rather than
        // an opening time.
        assertEquals("3 favorites", line(RestaurantType.LIKED, Restaurant(id = 1, type = 0, totalFavorite = 3)))
    }
}
