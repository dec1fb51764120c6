package be.weltedex.coreSDK.base

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import be.weltedex.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseListAdapterTest {
    private val diff = object : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }

    @Test
    fun inflatesTheViewTypeLayoutAndReportsClicks() {
        val clicks = mutableListOf<Pair<String, Int>>()
        val adapter = object : BaseListAdapter<String>(diff, onItemClickListener = { item, position -> clicks += item to position }) {
            override fun getItemViewType(position: Int) = R.layout.fragment_splash
            override fun bindData(view: View, data: String, position: Int) {
                view.findViewById<TextView>(R.id.splashMessage).text = data
            }
        }
        val context = ApplicationProvider.getApplicationContext<Context>()
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        adapter.submitList(listOf("a", "b"))
        list.scrollToPosition(1) // a row fills the list (the layout's root matches its parent)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)

        val second = list.getChildAt(0)
        assertEquals("b", second.findViewById<TextView>(R.id.splashMessage).text.toString())
        second.performClick()
        assertEquals(listOf("b" to 1), clicks)
    }
}
