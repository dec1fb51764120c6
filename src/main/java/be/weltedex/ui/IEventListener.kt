package be.weltedex.ui

/** Requests screens make of the host activity. */
interface IEventListener {
    /** Asks the user for the location permission; once granted the current location is tracked. */
    fun requestLocationPermission()
}
