package be.weltedex.feature.product.startOrder

import be.weltedex.base.BaseBottomSheetFragment

/** Stands in for the class Hilt would generate; no annotation processor runs. */
typealias Hilt_StartOrderBottomFragment = BaseBottomSheetFragment
