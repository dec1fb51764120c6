package be.weltedex.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A vertical layout whose first child is a header of settable height (the product image). */
class ZoomHeaderLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setHeaderHeight(px: Int) {
        getChildAt(0).run { layoutParams = layoutParams.apply { height = px } }
    }
}
