package be.weltedex.feature.homeSearch

import be.weltedex.base.BaseStateFragment

/** The base fragment under the name and type-parameter order HomeSearchFragment uses. */
typealias FormSheetFragment<VM, VB, S> = BaseStateFragment<VM, S, VB>
