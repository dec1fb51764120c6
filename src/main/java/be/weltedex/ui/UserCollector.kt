/*
 * Mirrors the user flow into isLogin and registers for notifications on each non-null user; a null
 * user marks logged out.
 */
package be.weltedex.ui

import be.weltedex.data.model.response.User
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector

class UserCollector(private val model: MainActivityViewModel) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        model.isLogin = value != null
        if (value != null) {
            LogUtils.e("user notify")
            model.registerNotify()
        }
    }
}
