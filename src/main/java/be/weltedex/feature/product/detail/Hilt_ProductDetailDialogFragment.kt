package be.weltedex.feature.product.detail

import be.weltedex.base.BaseDialogFragment

/** Stands in for the class Hilt would generate; no annotation processor runs. */
typealias Hilt_ProductDetailDialogFragment = BaseDialogFragment
