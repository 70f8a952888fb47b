/*
 * Checks two pure rules of the App Library: the title order AppTitleComparator gives, and the
 * in-order letter match that DefaultSearchProvider.matchesQuery applies. The match is reached
 * through an anonymous subclass, since it is not public.
 */
package com.android.iostheme.applibrary

import com.android.iostheme.AppInfo
import com.android.iostheme.applibrary.search.DefaultSearchProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLibraryRulesTest {

    @Test
    fun titlesSortHashFirstThenOtherSymbolsThenLetters() {
        val sorted = listOf("beta", "Alpha", "3D Viewer", "#", "B", "Bank")
            .map { AppInfo(it) }.sortedWith(AppLibraryContainerView.AppTitleComparator()).map { it.title }
        // "#" first, then other non-letters such as digits, then letters without regard to case,
        // with a shorter title before a longer one that starts with it ("B" before "Bank").
        assertEquals(listOf("#", "3D Viewer", "Alpha", "B", "Bank", "beta"), sorted)
    }

    @Test
    fun queryLettersMustAppearInOrder() {
        // The subclass only exposes matchesQuery; the empty app list is enough, since no search
        // runs.
        val provider = object : DefaultSearchProvider(RuntimeEnvironment.getApplication(), emptyList()) {
            fun match(title: String, query: String) = matchesQuery(title, query)
        }
        assertTrue(provider.match("gmail", "gml"))
        assertFalse(provider.match("gmail", "lg"))
        // A query longer than the title never matches, and an empty query matches nothing.
        assertFalse(provider.match("go", "gom"))
        assertFalse(provider.match("gmail", ""))
    }
}
