package be.weltedex.base

import android.graphics.Color
import androidx.fragment.app.viewModels
import androidx.test.core.app.ActivityScenario
import be.weltedex.R
import be.weltedex.databinding.FragmentSplashBinding
import be.weltedex.ui.MainActivity
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

class CountVM : BaseStateVM<Int>(0)

class CountFragment : BaseStateFragment<CountVM, Int, FragmentSplashBinding>(R.layout.fragment_splash) {
    val calls = mutableListOf<String>()
    override val viewModel by viewModels<CountVM>()
    override val binding get() = FragmentSplashBinding.bind(requireView())
    override fun initViews() { calls += "initViews" }
    override fun observeVM() { calls += "observeVM" }
    override fun render(state: Int) { calls += "render $state" }
    override fun layoutColorChange(templateColor: Int?, groupColor: Int?) = templateColor.also { calls += "color $it" }
}

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    @Test
    fun handleRequestStartsDispatchesAndCompletes() = runBlocking {
        val vm = CountVM()
        val seen = mutableListOf<Int>()
        vm.handleRequest(request = { seen += vm.stateValue; 7 }, onStart = { seen += -1 }, onComplete = { seen += vm.stateValue })
        assertEquals(listOf(-1, 0, 7), seen)
    }

    @Test
    fun fragmentSetsUpItsViewAndRendersEachState() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            SPUtils.getInstance().put("template.color.primary", "#FF0000")
            val fragment = CountFragment()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            ShadowLooper.idleMainLooper()
            fragment.viewModel.dispatcher(3)
            ShadowLooper.idleMainLooper()
            assertEquals(listOf("initViews", "color ${Color.RED}", "observeVM", "render 0", "render 3"), fragment.calls)
            assertEquals(Color.RED, fragment.primaryColor)
        }
    }
}
