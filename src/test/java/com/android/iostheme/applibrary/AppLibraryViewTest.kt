/*
 * Drives the launcher's App Library page under Robolectric. Each test starts a real Launcher over
 * a fresh app store holding five games and one social app. It then clicks, types, touches and
 * broadcasts into the running activity and checks what the category cards, the category grid, the
 * A–Z search list, the suggestions card and the home page show. The helpers view and cardApps read
 * views back out of that activity, while LauncherTestSupport installs apps, waits and searches
 * view trees. Every check after a UI change waits through idleUntil, because the library fills and
 * redraws its cards asynchronously.
 */
package com.android.iostheme.applibrary

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.AppInfo
import com.android.iostheme.BubbleTextView
import com.android.iostheme.ExtendedEditText
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherTestSupport.install
import com.android.iostheme.applibrary.adapter.AppLibraryMainAdapter
import com.android.iostheme.applibrary.model.AppCategory
import com.android.iostheme.applibrary.model.LibraryAppDto
import com.android.iostheme.applibrary.search.DefaultSearchProvider
import com.android.iostheme.util.AppEntry
import com.android.iostheme.util.ComponentFilter
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLibraryViewTest {
    private lateinit var launcher: Launcher
    private lateinit var grid: RecyclerView

    @Before
    fun setUp() {
        LauncherTestSupport.resetStore()
        // Each game gets its list index as install time, so the five games have times 0 to 4, with
        // Sudoku the newest.
        listOf("Chess", "Go", "Gomoku", "Mahjong", "Sudoku").forEachIndexed { i, name ->
            install("com.example.${name.lowercase()}", name, ApplicationInfo.CATEGORY_GAME, i.toLong())
        }
        // Its title starts with a digit, so the search list files it under the "#" header rather
        // than under a letter.
        install("com.example.twodots", "2 Dots", ApplicationInfo.CATEGORY_SOCIAL)
        // setup() takes the activity through create, start and resume, so its views exist before
        // the page is switched.
        launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        launcher.showPage(Launcher.PAGE_APPS)
        // The main grid of category cards; tests find each card in it by title.
        grid = launcher.findViewById(R.id.apps_list_view)!!
        // The stored categories are shown once the store has written every app.
        LauncherTestSupport.card(grid, "Games")
    }

    private fun view(id: Int): View = launcher.findViewById(id)!!

    /**
     * Returns the titles of the apps drawn in one card, in the card's cell order, read from the
     * AppInfo tag each BubbleTextView carries rather than from its visible text.
     */
    private fun cardApps(title: String): List<String> {
        // Each card nests its own RecyclerView of app cells.
        val cells = LauncherTestSupport.card(grid, title).findViewById<RecyclerView>(R.id.recycler_apps)!!
        return findAll(cells, BubbleTextView::class.java).map { (it.tag as AppInfo).title.toString() }
    }

    @Test
    fun previewCellOpensTheCategoryAndBackReturns() {
        val games = LauncherTestSupport.card(grid, "Games").findViewById<RecyclerView>(R.id.recycler_apps)!!
        // The fourth cell of the Games card is clicked through its view_above overlay, which is
        // expected to open the whole category rather than launch the app under it.
        games.getChildAt(3).findViewById<View>(R.id.view_above)!!.performClick()
        val detail = view(R.id.apps_list_view_category) as RecyclerView
        // The category grid must be shown and the main grid hidden at the same time, and the
        // detail list must have laid out at least its header.
        idleUntil("category grid") { view(R.id.grid_category).isShown && !view(R.id.grid_main).isShown && detail.childCount > 0 }
        assertTrue(detail.getChildAt(0).findViewById<TextView>(R.id.tv_category_header)!!.text.startsWith("Games"))
        // Under the full-width header, the row's 4th cell lines up with the others.
        val row = (1..4).map { detail.getChildAt(it) }
        // All four cells share the first cell's top, so they sit on one row.
        assertEquals(List(4) { row[0].top }, row.map { it.top })
        // Equal gaps between the first two cells and the last two cells mean the header's
        // full-width span has not pushed the fourth cell out of line.
        assertEquals(row[1].left - row[0].left, row[3].left - row[2].left)
        // Sorted before comparing, because only which games appear matters here, not their order
        // in the grid.
        assertEquals(listOf("Chess", "Go", "Gomoku", "Mahjong", "Sudoku"),
            findAll(detail, BubbleTextView::class.java).map { (it.tag as AppInfo).title.toString() }.sorted())

        // The first back press only leaves the category grid; the second closes the library and
        // shows the workspace.
        launcher.onBackPressed()
        idleUntil("main grid") { view(R.id.grid_main).isShown && !view(R.id.grid_category).isShown }
        launcher.onBackPressed()
        assertFalse(launcher.isAppsViewVisible)
        assertTrue(view(R.id.workspace).isShown)
    }

    @Test
    fun searchListFiltersByInOrderLettersAndSearchesTheWeb() {
        // Tapping the search box swaps the main grid for the A–Z search list.
        view(R.id.search_container).performClick()
        val list = view(R.id.recyclerview_search) as RecyclerView
        // Six apps, the launcher's own Settings entry and five letter headers.
        idleUntil("A–Z list") { view(R.id.recyclerview_search_container).isShown && list.adapter!!.itemCount == 12 }
        // A RecyclerView binds only the rows on screen, so this scrolls to every position, waits
        // for layout and collects the texts visible at each stop; distinct() drops rows that were
        // seen at more than one stop.
        val titles = { (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i); idleUntil("row") { !list.isLayoutRequested }
            findAll(list, TextView::class.java).map { it.text.toString() }
        }.flatten().distinct() }
        // "#" heads the list, with "2 Dots" under it, before the letters.
        assertEquals(listOf("#", "2 Dots", "C", "Chess", "G", "Go", "Gomoku"), titles().filter { it.isNotEmpty() }.take(7))

        // The list was scrolled to its end; touching "#" on the side bar jumps back to its header.
        val layout = list.layoutManager as LinearLayoutManager
        // Guards the jump check below: if the list were already at row 0, landing on row 0 would
        // prove nothing.
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        val bar = view(R.id.bar_list)
        val now = SystemClock.uptimeMillis()
        // A down touch at x 5 and at half the height of one twenty-seventh of the bar lands in the
        // middle of the bar's topmost slot, which the test expects to stand for "#".
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, bar.height * 0.5f / 27, 0))
        idleUntil("jump") { !list.isLayoutRequested }
        assertEquals(0, layout.findFirstVisibleItemPosition())

        val input = view(R.id.search_list_input) as ExtendedEditText
        // Letters match in order, not as one block: g, m and k appear in that order only in
        // "Gomoku", so exactly one row is left, with no header, and the side bar is hidden.
        input.setText("gmk")
        idleUntil("filtered") { list.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, view(R.id.tv_no_result).visibility)
        assertEquals(View.GONE, view(R.id.bar_list).visibility)
        // A query that nothing matches empties the list and shows the no-result text instead.
        input.setText("zzz")
        idleUntil("no result") { view(R.id.tv_no_result).visibility == View.VISIBLE }
        // Clearing the query brings back all twelve rows with their headers.
        input.setText("")
        idleUntil("restored") { list.adapter!!.itemCount == 12 }

        // The keyboard's search action hands the typed text to a web search instead of filtering
        // further.
        input.setText("chess rules")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Robolectric records started activities instead of running them, so the web search intent
        // can be read back here.
        val search = shadowOf(launcher).nextStartedActivity
        assertEquals(Intent.ACTION_WEB_SEARCH, search.action)
        assertEquals("chess rules", search.getStringExtra(SearchManager.QUERY))

        // Cancel closes the search list and returns to the card grid.
        view(R.id.list_search_cancel).performClick()
        idleUntil("main grid") { view(R.id.grid_main).isShown && !view(R.id.recyclerview_search_container).isShown }
    }

    @Test
    fun suggestionsCardShowsTheSuggestedAppsAndRedrawsOnlyOnChange() {
        // The launcher hands the App Library the widget page's suggestions: the first four apps.
        val suggested = DefaultSearchProvider.loadAppInfos(launcher, ArrayList()).take(4).map { it.title.toString() }
        idleUntil("suggestions") { cardApps("Suggestions") == suggested }

        // Counts only item range changes on the card adapter, which is the notification a redrawn
        // card produces.
        var changes = 0
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changes++ }
        })
        // An unchanged prediction is not redrawn; a shorter one is.
        launcher.refreshAppLibrary()
        // Gives a background refresh time to post its result before the queued main-thread work
        // runs, so a needless redraw would already be counted when changes is checked.
        Thread.sleep(200)
        idleUntil("same prediction handled") { true }
        assertEquals(0, changes)
        // Two apps given by their package/class component names; the order given is the order the
        // card is expected to show.
        launcher.appsView.setPredictedApps(listOf("go", "chess").map {
            ComponentFilter<AppInfo>(AppEntry(launcher, "com.example.$it/com.example.$it.Main"))
        })
        // The changed prediction must cause exactly one range change, for the suggestions card
        // alone.
        idleUntil("shorter prediction") { changes == 1 }
        assertEquals(listOf("Go", "Chess"), cardApps("Suggestions"))
    }

    @Test
    fun suggestionsAddedAboveTheOtherCardsShiftThemAndEachPreviewOpensItsOwnCategory() {
        val apps = DefaultSearchProvider.loadAppInfos(launcher, ArrayList())
        // Builds a category card from the installed apps whose titles are listed; the first
        // AppCategory argument is always 0 here.
        fun category(id: Int, name: String, titles: List<String>) =
            LibraryAppDto(AppCategory(0, id, name), apps.filter { it.title.toString() in titles })
        // The suggestions card must hold its four apps before the categories are replaced, so that
        // the card coming back later is a fresh insert.
        idleUntil("suggestions") { cardApps("Suggestions").size == 4 }
        val adapter = grid.adapter as AppLibraryMainAdapter
        // Only Games and Social are set, so no Suggestions card remains, as the two-card wait
        // confirms.
        adapter.setCategories(arrayListOf(category(0, "Games", listOf("Chess", "Go", "Gomoku", "Mahjong", "Sudoku")),
            category(4, "Social", listOf("2 Dots"))))
        idleUntil("two cards") { !grid.isLayoutRequested && grid.childCount == 2 }
        // Setting one predicted app brings the suggestions card back above the other cards.
        launcher.appsView.setPredictedApps(listOf(ComponentFilter<AppInfo>(AppEntry(launcher, "com.example.go/com.example.go.Main"))))
        // Also waits out the insert animation, since children can sit at stale positions while it
        // runs.
        idleUntil("three cards") { adapter.itemCount == 3 && !grid.isLayoutRequested && !grid.isAnimating }
        // Keyed by adapter position rather than child index, because children need not be attached
        // in adapter order.
        val shown = (0 until grid.childCount).map { grid.getChildAt(it) }.associate {
            grid.getChildAdapterPosition(it) to it.findViewById<TextView>(R.id.title)!!.text.toString()
        }
        assertEquals(listOf("Suggestions", "Games", "Social"), (0..2).map { shown[it] })

        val games = LauncherTestSupport.card(grid, "Games").findViewById<RecyclerView>(R.id.recycler_apps)!!
        // After the shift, the Games card's preview cell must still open Games and not the
        // category that now sits at its old position.
        games.getChildAt(3).findViewById<View>(R.id.view_above)!!.performClick()
        val detail = view(R.id.apps_list_view_category) as RecyclerView
        idleUntil("category grid") { view(R.id.grid_category).isShown && detail.childCount > 0 }
        assertTrue(detail.getChildAt(0).findViewById<TextView>(R.id.tv_category_header)!!.text.startsWith("Games"))
    }

    @Test
    fun installedAndRemovedAppsUpdateTheLibrary() {
        // Time 99 is later than every install time used in setUp, so Poker should head Recently
        // Added.
        install("com.example.poker", "Poker", ApplicationInfo.CATEGORY_GAME, time = 99)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.poker")))
        idleUntil("Poker in Recently Added") { cardApps("Recently Added").firstOrNull() == "Poker" }

        // Chess is removed from the shadow package manager before the broadcast announces it, so a
        // reload no longer finds it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).deletePackage("com.example.chess")
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")))
        // Chess must leave every card it was in: the time-ordered card and its category card.
        idleUntil("Chess gone") { !cardApps("Recently Added").contains("Chess") && !cardApps("Games").contains("Chess") }
    }

    @Test
    fun draggedIconIsPlacedOnTheHomePage() {
        val icon = findAll(LauncherTestSupport.card(grid, "Games"), BubbleTextView::class.java).first()
        // A long press starts a drag: the source cell is hidden and the home page is shown beneath
        // the dragged icon.
        icon.performLongClick()
        assertEquals(View.INVISIBLE, icon.visibility)
        assertTrue(view(R.id.workspace).isShown)
        // Releasing the touch on the drag layer drops the icon onto the home page.
        drop(MotionEvent.ACTION_UP)
        val placed = findAll(view(R.id.workspace), BubbleTextView::class.java)
        // Exactly one icon, for the same component, lands on the workspace.
        assertEquals(listOf((icon.tag as AppInfo).componentName), placed.map { (it.tag as AppInfo).componentName })
        // The library's own cell reappears after the drop.
        assertEquals(View.VISIBLE, icon.visibility)

        // A drop that fails ends drag mode after its delay, back in the library.
        launcher.showPage(Launcher.PAGE_APPS)
        // A different game from the one already placed, so a failed drop can't be mistaken for the
        // first icon.
        val other = findAll(LauncherTestSupport.card(grid, "Games"), BubbleTextView::class.java)[1]
        other.performLongClick()
        assertTrue(launcher.isInSpringLoadedMode)
        // A cancelled touch counts as a failed drop.
        drop(MotionEvent.ACTION_CANCEL)
        // The source cell comes back at once, before drag mode ends.
        assertEquals(View.VISIBLE, other.visibility)
        idleUntil("drag mode ended") { !launcher.isInSpringLoadedMode }
        assertTrue(launcher.isAppsViewVisible)
        // The failed drop adds nothing to the home page.
        assertEquals(1, findAll(view(R.id.workspace), BubbleTextView::class.java).size)
    }

    /**
     * Sends one touch at a fixed point of the drag layer, which ends the drag in progress as a
     * drop or a cancel, depending on action.
     */
    private fun drop(action: Int) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, 100f, 300f, 0)
        view(R.id.drag_layer).dispatchTouchEvent(event)
        // Returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle()
    }
}
