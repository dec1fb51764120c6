package be.weltedex.feature.home.tabLoyalty.loyaltyDetail

import be.weltedex.base.BaseStateFragment

/** The base fragment under the name and type-parameter order LoyaltyDetail uses. */
typealias BaseVMFragment<S, VB, VM> = BaseStateFragment<VM, S, VB>
