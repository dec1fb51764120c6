package be.weltedex.feature.home.tabCart.tab.products

import be.weltedex.base.BaseStateFragment

/** The names TabOneShopBagFragment uses for the base classes, in its type-parameter order. */
typealias BaseFragmentLegacy<VM, S, VB> = BaseStateFragment<VM, S, VB>
typealias BaseActivity<VM, S, VB> = be.weltedex.base.BaseActivity<VM, S, VB>
