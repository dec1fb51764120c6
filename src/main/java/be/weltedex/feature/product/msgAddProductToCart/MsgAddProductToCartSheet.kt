package be.weltedex.feature.product.msgAddProductToCart

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import be.weltedex.databinding.SheetMsgAddProductToCartBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** What to do with a product of another restaurant than the cart's. */
interface MsgAddProductToCartSheetListener {
    /** Back to the cart's restaurant. */
    fun openOldRestaurant(dialog: Dialog)

    /** Empty the cart and add the product. */
    fun clearCart(dialog: Dialog)
}

/** Tells that the cart holds another restaurant's products and offers its two ways out. */
class MsgAddProductToCartSheet : BottomSheetDialogFragment() {
    private var title = ""
    private var content = ""
    private var action = ""
    private var clearCart = ""
    private var listener: MsgAddProductToCartSheetListener? = null

    fun setTitle(text: String) = apply { title = text }

    fun setContent(text: String) = apply { content = text }

    fun setActionButtonDisplay(text: String) = apply { action = text }

    fun setClearCartButtonDisplay(text: String) = apply { clearCart = text }

    fun addMsgAddProductToCartSheetListener(listener: MsgAddProductToCartSheetListener) = apply { this.listener = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SheetMsgAddProductToCartBinding.inflate(inflater, container).apply {
            txtTitle.text = title
            txtContent.text = content
            btnAction.text = action
            btnClearCart.text = clearCart
            btnAction.setOnClickListener { listener?.openOldRestaurant(requireDialog()) }
            btnClearCart.setOnClickListener { listener?.clearCart(requireDialog()) }
        }.root
}
