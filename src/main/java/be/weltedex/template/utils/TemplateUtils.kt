package be.weltedex.template.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import be.weltedex.BuildConfig
import com.blankj.utilcode.util.SPUtils

/** The colour to paint with: the group colour over the template colour; null when neither is set. */
@Suppress("UnusedReceiverParameter")
fun Context.mixColor(templateColor: Int?, groupColor: Int?): Int? = groupColor ?: templateColor

/** The app type: the stored "template.type" (set on group login/logout), else the build's own. */
private fun appType(): String = SPUtils.getInstance().getString("template.type", BuildConfig.APP_TYPE)

fun isAppGroup(): Boolean = appType() == "group"

fun isAppTemplate(): Boolean = appType() == "template"

fun isAppGeneral(): Boolean = appType() == "general"

fun getAppToken(): String = BuildConfig.APP_TOKEN

/** [enabledColor] for enabled views (the disabled colour when null), [disabledColor] otherwise. */
fun getColorStateEnableList(enabledColor: Int?, disabledColor: Int) = ColorStateList(
    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
    intArrayOf(enabledColor ?: disabledColor, disabledColor)
)

fun Resources.isDarkModeEnabled(): Boolean =
    configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
