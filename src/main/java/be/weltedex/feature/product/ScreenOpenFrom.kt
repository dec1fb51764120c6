package be.weltedex.feature.product

/** Marks an Int that says which screen opened the restaurant (a [ScreenOpenFromType] value). */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class ScreenOpenFrom
