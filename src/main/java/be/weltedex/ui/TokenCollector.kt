/*
 * Re-registers for notifications on every non-null FCM register emission; null emissions are only
 * logged.
 */
package be.weltedex.ui

import be.weltedex.data.model.response.notification.FcmRegister
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector

class TokenCollector(private val model: MainActivityViewModel) : FlowCollector<FcmRegister?> {
    override suspend fun emit(value: FcmRegister?) {
        if (value != null) {
            model.registerNotify()
        }
        LogUtils.e("token notify")
    }
}
