package be.weltedex.widget

import android.content.Context
import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** The address search field; its styles mark the typed words in the suggestions. */
class AutoCompletePlaceEditTextView(context: Context, attrs: AttributeSet? = null) : TextInputEditText(context, attrs) {
    companion object {
        val STYLE_BOLD: CharacterStyle = StyleSpan(Typeface.BOLD)
        val STYLE_NORMAL: CharacterStyle = StyleSpan(Typeface.NORMAL)
    }
}
