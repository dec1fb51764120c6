package be.weltedex.feature.home.manager

/** Navigation the host activity offers the home screens. */
interface IHomeNavigation {
    /** Shows the order (cart) tab. */
    fun onGoTabOrderEvent()

    /** Opens the login screen; [type] says which screen asked. */
    fun openLoginScreen(type: Int)
}
