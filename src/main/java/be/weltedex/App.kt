package be.weltedex

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.Utils

/** The application: builds the object graph once, by hand (no annotation processor runs). */
class App : Application() {
    /** Creates every view model of the app; the base fragments, dialogs and activities use it. */
    val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(
            when (modelClass) {
                else -> modelClass.getConstructor().newInstance()
            }
        )
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
