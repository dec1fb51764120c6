package be.weltedex.coreSDK.utils.liveData

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SingleLiveEventTest {
    @Test
    fun deliversEachValueOnce() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        val got = mutableListOf<String?>()
        val event = SingleLiveEvent<String>()
        event.observe(owner) { got += it }
        event.value = "a"
        // A plain LiveData would hand "a" to this later observer too.
        event.observe(owner) { got += "again $it" }
        event.value = "b"
        assertEquals(listOf("a", "b"), got)
    }
}
