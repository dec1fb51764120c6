/*
 * Orders category responses by name through compareValues, which places null before any non-null
 * value.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.CategoryResponse

internal class CategoryResponseNameComparator : Comparator<CategoryResponse> {
    override fun compare(c0: CategoryResponse, c1: CategoryResponse): Int = compareValues(c0.name, c1.name)
}
