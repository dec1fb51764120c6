package be.weltedex.feature.homeSearch

/** Which screen opened the address search: home gets the address back, the delivery sheet has it saved as the selected location. */
enum class SearchFromType { HOME, CONFIRM_DELIVERY }
