/*
 * Checks that CategoryResponseNameComparator puts a null name before every named category and
 * orders the names alphabetically.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.CategoryResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryResponseNameComparatorTest {
    @Test
    fun nullNameComesFirst() {
        val sorted = listOf(CategoryResponse("Soup"), CategoryResponse(null), CategoryResponse("Fries"))
            .sortedWith(CategoryResponseNameComparator())
        assertEquals(listOf(null, "Fries", "Soup"), sorted.map { it.name })
    }
}
