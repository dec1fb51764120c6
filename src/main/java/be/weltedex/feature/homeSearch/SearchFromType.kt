package be.weltedex.feature.homeSearch

/** Why the address search was opened; CONFIRM_DELIVERY: to choose the delivery address (stored as the current location). */
enum class SearchFromType { CONFIRM_DELIVERY }
