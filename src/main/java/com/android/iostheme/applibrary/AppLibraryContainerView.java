/*
 * Shows the app library as one of three views: a two-column grid of categories, a four-column
 * detail grid for one tapped category, and an A–Z search list with a letter side bar. Category
 * data comes from AppLibraryUpdateController's suspend functions, called from Java with hand-built
 * Continuations that run on the main dispatcher; resumeIfDone covers calls that return without
 * suspending. The search list is built from every category except suggestions and recently added,
 * with one header entry per leading letter, then sorted and indexed for the side bar. viewMode
 * records the visible view; handleBackPress and showGridMain read it, and the callbacks handed to
 * TransitionHelper set it. onFinishInflate must run before any method that touches the looked-up
 * views.
 */
package com.android.iostheme.applibrary;

import theme.ThemeConfig;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anim.SpringAnimationHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import com.android.iostheme.AppInfo;
import com.android.iostheme.BackPressHandler;
import com.android.iostheme.BaseContainerView;
import com.android.iostheme.DeleteDropTarget;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.DragController;
import com.android.iostheme.DropTargetContainer;
import com.android.iostheme.ExtendedEditText;
import com.android.iostheme.Launcher;
import com.android.iostheme.allapps.AllAppsBackground;
import com.android.iostheme.applibrary.adapter.AppLibraryListAdapter;
import com.android.iostheme.applibrary.adapter.AppLibraryMainAdapter;
import com.android.iostheme.applibrary.adapter.AppListAdapter;
import com.android.iostheme.applibrary.model.LibraryAppDto;
import com.android.iostheme.applibrary.search.DefaultSearchProvider;
import com.android.iostheme.applibrary.search.SearchTextController;
import com.android.iostheme.applibrary.view.AZWaveSideBarView;
import com.android.iostheme.dragndrop.DragStartOptions;
import com.android.iostheme.dragndrop.LauncherDragController;
import com.android.iostheme.folder.Folder;
import com.android.iostheme.util.BackgroundTask;
import com.android.iostheme.util.ComponentFilter;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlinx.coroutines.Dispatchers;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class AppLibraryContainerView extends BaseContainerView
        implements DropTargetContainer, View.OnLongClickListener, BackPressHandler {

    /**
     * Apps from every category except suggestions and recently added; the search provider filters
     * this list.
     */
    private final ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * Snapshot of the full sorted search list, headers included. When searchResults has the same
     * size as this list, no filter is active, and only then is the side bar shown again.
     */
    private final ArrayList<AppInfo> unfilteredApps = new ArrayList<>();
    /**
     * Backs searchAdapter, so it is refilled in place and followed by notifyDataSetChanged rather
     * than replaced.
     */
    private final ArrayList<AppInfo> searchResults = new ArrayList<>();
    /**
     * Maps a section letter to its first position in the sorted search list. The LinkedHashMap
     * keeps letters in list order.
     */
    private final HashMap<String, Integer> titleIndexMap = new LinkedHashMap<>();
    /**
     * Handed to appsAdapter at construction; later loads reach the adapter through setCategories
     * instead.
     */
    private final ArrayList<LibraryAppDto> categories = new ArrayList<>();
    private final AppLibraryMainAdapter appsAdapter;
    private AppLibraryRecyclerView appsListView;

    private final AppLibraryUpdateController updateController;
    private final TransitionHelper transitionHelper;
    private final SearchTextController searchController;

    private LinearLayoutManager searchLayoutManager;
    private View categoryGridView;
    private AppLibraryRecyclerView categoryRecyclerView;
    private AppLibraryRecyclerView searchRecyclerView;
    private AZWaveSideBarView sideBarView;
    private TextView noResultView;
    private ExtendedEditText searchInput;

    private AllAppsBackground revealBackground;
    private final Launcher launcher;
    private LibraryAppDto lastPredictedCategory;
    /**
     * Only GRID_MAIN, CATEGORY_DETAIL and LIST_MAIN are assigned here: by the callbacks given to
     * TransitionHelper, and directly by showGridMain(false).
     */
    LibraryMode viewMode = LibraryMode.GRID_MAIN;
    private AppListAdapter searchAdapter;
    private View searchResultsContainer;
    private View gridMainView;
    private View gridSearchContainer;
    private View searchContainerView;
    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * it is passed to appsAdapter. Each tap builds a fresh list adapter for the tapped category
     * and swaps it into the detail grid before animating.
     */
    public CategoryClickListener categoryClickListener = new CategoryClickListener() {
        @Override
        public void onClick(LibraryAppDto category) {
            Log.d("AppLibraryUpdate", "Click detail: " + category.getAppCategory().getCategoryName() + " - size = " + category.getApps().size());
            AppLibraryListAdapter listAdapter = new AppLibraryListAdapter(launcher, category, launcher, AppLibraryContainerView.this);
            categoryRecyclerView.setAdapter(listAdapter);
            showCategoryDetail();
        }
    };

    public AppLibraryContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are not available yet; they are looked up in onFinishInflate.
     */
    public AppLibraryContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        launcher = Launcher.getLauncher(context);
        appsAdapter = new AppLibraryMainAdapter(
                launcher,
                categories,
                launcher,
                this,
                categoryClickListener);
        this.updateController = AppLibraryUpdateController.Companion.getInstance(this.launcher);
        this.transitionHelper = new TransitionHelper();
        this.searchController = new SearchTextController();
    }

    /** Remembers the first list position of every section letter for the side bar. */
    private void buildTitleIndex(List<AppInfo> apps) {
        titleIndexMap.clear();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getSectionName() != null) {
                String key = apps.get(i).getSectionName();
                if (titleIndexMap.get(key) == null) {
                    titleIndexMap.put(key, i);
                }
            }
        }
    }

    /**
     * A suspend call that finishes without suspending returns its result instead of resuming the
     * continuation; hand that result on the same way.
     */
    private static <T> void resumeIfDone(Object result, Continuation<T> continuation) {
        // COROUTINE_SUSPENDED means the callee will resume the continuation itself later; any
        // other value is the finished result, and it would be lost if not passed on here.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void setupCategoryGrid() {
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        // Spacing equals cell width plus gap, minus icon size, plus 1dp. Example: cell 200px, gap
        // 20px, icon 120px and 1dp = 3px give 103px. setupMainGrid uses the same formula.
        int diff = deviceProfile.getCellSize().x + deviceProfile.cellGapPx;
        diff = diff - deviceProfile.iconSizePx + LauncherUtils.dpToPx(1, launcher);
        View gridCategory = findViewById(R.id.grid_category);
        categoryGridView = gridCategory;
        gridCategory.setOnClickListener(this::onCategoryClick);
        categoryRecyclerView = findViewById(R.id.apps_list_view_category);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header row spans the whole grid.
                return position == 0 ? 4 : 1;
            }
        });
        categoryRecyclerView.setLayoutManager(manager);
        categoryRecyclerView.addItemDecoration(new GridSpacingDecoration(4, diff, true));
        OverScrollDecoratorHelper.setUpOverScroll(categoryRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void setupSearchView() {
        searchResultsContainer = findViewById(R.id.recyclerview_search_container);
        searchRecyclerView = findViewById(R.id.recyclerview_search);
        sideBarView = findViewById(R.id.bar_list);
        searchInput = findViewById(R.id.search_list_input);
        noResultView = findViewById(R.id.tv_no_result);
        searchInput.setCursorColor(getContext().getResources().getColor(android.R.color.white));
        searchLayoutManager = new LinearLayoutManager(launcher);
        searchContainerView = findViewById(R.id.edt_search_container);
        // The theme check picks the dark or light search-bar background.
        if (ThemeConfig.ThemeUtils.isDarkTheme(4)) {
            searchContainerView.setBackgroundResource(R.drawable.bg_search_bar_app_library_main_dark);
        } else {
            searchContainerView.setBackgroundResource(R.drawable.bg_search_bar_app_library_main_light);
        }
        searchResultsContainer.setOnClickListener(this::onSearchContainerClick);
        // Hides the side bar while typing, and restores it on focus loss only if the list is
        // unfiltered.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved up. That dismisses the keyboard and input
                // focus, and it also restores the side bar when no filter is active.
                if (dy > 0) {
                    hideKeyboard();
                    searchInput.clearFocus();
                    if (sideBarView.getVisibility() == View.GONE && searchResults.size() == unfilteredApps.size()) {
                        sideBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        searchAdapter = new AppListAdapter(searchResults, launcher, this);
        // A letter picked on the side bar jumps the list to that letter's header.
        sideBarView.setOnLetterChangeListener(letter -> {
            scrollToSection(letter);
        });
        findViewById(R.id.list_search_cancel).setOnClickListener(this::onSearchCancelClick);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(searchAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(searchRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void setupMainGrid() {
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        int diff = deviceProfile.getCellSize().x + deviceProfile.cellGapPx;
        diff = diff - deviceProfile.iconSizePx + LauncherUtils.dpToPx(1, launcher);
        gridMainView = findViewById(R.id.grid_main);
        gridSearchContainer = findViewById(R.id.search_container);
        if (ThemeConfig.ThemeUtils.isDarkTheme(4)) {
            gridSearchContainer.setBackgroundResource(R.drawable.bg_search_bar_app_library_main_dark);
        } else {
            gridSearchContainer.setBackgroundResource(R.drawable.bg_search_bar_app_library_main_light);
        }
        gridSearchContainer.setOnClickListener(this::onSearchBarClick);
        appsListView = findViewById(R.id.apps_list_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        appsListView.setLayoutManager(manager);
        appsListView.addItemDecoration(new GridSpacingDecoration(2, diff, true));
        appsListView.setAdapter(appsAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(appsListView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void onCategoryClick(View view) {
        showGridMain(true);
    }

    private void onSearchContainerClick(View view) {
        hideSearch();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            sideBarView.setVisibility(View.GONE);
        } else if (searchResults.size() == unfilteredApps.size() && !hasFocus) {
            sideBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Letters with no entry are ignored. Offset 0 puts the header row at the top of the list.
     */
    private void scrollToSection(String section) {
        if (titleIndexMap.get(section) != null) {
            searchLayoutManager.scrollToPositionWithOffset(titleIndexMap.get(section).intValue(), 0);
        }
    }

    private void onSearchCancelClick(View view) {
        hideSearch();
    }

    /**
     * The data load may finish before or after the open animation; either way, buildSearchResults
     * refills the list in place.
     */
    private void onSearchBarClick(View view) {
        getData4SearchLayout();
        showSearch();
    }

    private void setModeCategoryDetail() {
        this.viewMode = LibraryMode.CATEGORY_DETAIL;
    }

    private void onCategoryDetailHidden() {
        this.viewMode = LibraryMode.GRID_MAIN;
    }

    private void onSearchHidden() {
        this.viewMode = LibraryMode.GRID_MAIN;
    }

    /**
     * Each time search opens, a new DefaultSearchProvider is attached over the current allApps.
     * onResults hides the side bar and sorts matches with the same comparator as the full list.
     * onCleared restores the unfiltered snapshot but leaves the side bar to the focus and scroll
     * listeners.
     */
    private void showSearchResults() {
        this.viewMode = LibraryMode.LIST_MAIN;
        searchInput.requestFocus();
        searchInput.showKeyboard();
        searchController.attach(new DefaultSearchProvider(getContext(), allApps), searchInput, launcher, new SearchTextController.SearchCallback() {
            @Override
            public void onResults(String query, ArrayList<AppInfo> results) {
                sideBarView.setVisibility(View.GONE);
                searchResults.clear();
                searchResults.addAll(results);
                Collections.sort(searchResults, new AppTitleComparator());
                searchAdapter.notifyDataSetChanged();
                noResultView.setVisibility(searchResults.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCleared() {
                noResultView.setVisibility(View.GONE);
                searchResults.clear();
                searchResults.addAll(unfilteredApps);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The controller's list is cast to ArrayList and sorted by ascending category id before the
     * adapter gets it.
     */
    private void loadCategories() {
        Continuation<List<? extends LibraryAppDto>> done = new Continuation<List<? extends LibraryAppDto>>() {
            @Override
            public void resumeWith(Object result) {
                ArrayList categories = (ArrayList) result;
                Collections.sort(categories, new CategoryComparator());
                appsAdapter.setCategories(categories);
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        };
        // getAllData returns either the suspended marker or the finished list, and resumeIfDone
        // handles both.
        resumeIfDone(updateController.getAllData(done), done);
    }

    /**
     * Loads the category list through getAllData4Settings and, on completion, rebuilds the search
     * list from it.
     */
    private void getData4SearchLayout() {
        Continuation<List<? extends LibraryAppDto>> done = new Continuation<List<? extends LibraryAppDto>>() {
            @Override
            public void resumeWith(Object result) {
                ArrayList categories = (ArrayList) result;
                buildSearchResults(categories);
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        };
        resumeIfDone(updateController.getAllData4Settings(done), done);
    }

    /**
     * Writes the app list into the library, then reloads the category grid. clear is true from
     * setApps and false from onAppsLoaded.
     */
    private void updateApps(List<AppInfo> list, boolean clear) {
        Continuation<List<? extends Unit>> done = new Continuation<List<? extends Unit>>() {
            @Override
            public void resumeWith(Object result) {
                Log.d("AppLibraryUpdate", "setAppLibrary: DONE");
                loadCategories();
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        };
        resumeIfDone(updateController.setAppLibrary(list, clear, done), done);
    }

    /**
     * Animations still running are cancelled first so that two transitions do not drive the same
     * views. The mode changes only through the callback.
     */
    private void showCategoryDetail() {
        transitionHelper.cancelRunningAnimations();
        transitionHelper.animateToCategoryDetail(gridMainView, categoryGridView, () -> setModeCategoryDetail());
    }

    private void hideCategoryDetail() {
        transitionHelper.cancelRunningAnimations();
        transitionHelper.animateFromCategoryDetail(categoryGridView, gridMainView, () -> onCategoryDetailHidden());
    }

    /**
     * The search controller is reset before the close animation, and the no-result label is hidden
     * at once rather than animated.
     */
    private void hideSearch() {
        searchController.reset();
        transitionHelper.cancelRunningAnimations();
        View searchIcon = findViewById(R.id.img_search);
        View listSearchIcon = findViewById(R.id.img_search_1);
        transitionHelper.animateSearchClose(searchResultsContainer, gridMainView, gridSearchContainer, searchIcon, listSearchIcon, () -> onSearchHidden());
        noResultView.setVisibility(View.GONE);
    }

    /**
     * The list scrolls back to the top before the open animation. Focus and keyboard come later
     * through showSearchResults.
     */
    private void showSearch() {
        noResultView.setVisibility(View.GONE);
        searchRecyclerView.resetScrollState();
        transitionHelper.cancelRunningAnimations();
        View searchIcon = findViewById(R.id.img_search);
        View input = findViewById(R.id.search_list_input);
        View cancel = findViewById(R.id.list_search_cancel);
        View listSearchIcon = findViewById(R.id.img_search_1);
        transitionHelper.animateSearchOpen(gridMainView, searchResultsContainer, searchContainerView, searchIcon, input, cancel, listSearchIcon, () -> showSearchResults());
    }

    /**
     * Apps whose titles start with something other than A–Z fall under "#". Example: "Maps",
     * "mail" and "2048" give the letters M and #, so two header entries are added besides the
     * three apps.
     */
    private void buildSearchResults(ArrayList<LibraryAppDto> categories) {
        allApps.clear();
        for (LibraryAppDto category : categories) {
            int categoryId = category.getAppCategory().getCategoryId();
            if (categoryId != AppLibraryUpdateController.CategoryIds.INSTANCE.getSuggestionsId()
                    && categoryId != AppLibraryUpdateController.CategoryIds.INSTANCE.getRecentlyAddedId()) {
                allApps.addAll(category.getApps());
            }
        }
        searchResults.clear();
        searchResults.addAll(allApps);
        Set<String> titleSet = new HashSet<>();
        for (int i = 0; i < allApps.size(); i++) {
            // Only the first character is used, uppercased, so "mail" and "Maps" share section M.
            String titleLetter = Character.toString(allApps.get(i).getTitle().charAt(0)).toUpperCase();
            if (!titleLetter.matches("[A-Z]")) {
                titleLetter = "#";
            }
            titleSet.add(titleLetter);
        }
        // One header entry per leading letter.
        for (String title : titleSet) {
            AppInfo sectionInfo = new AppInfo(title);
            sectionInfo.setSectionName(title);
            searchResults.add(sectionInfo);
        }
        // The list is sorted before it is indexed, so the stored positions match the list the
        // adapter shows; the snapshot is taken last so that it holds headers in sorted order.
        Collections.sort(searchResults, new AppTitleComparator());
        buildTitleIndex(searchResults);
        unfilteredApps.clear();
        unfilteredApps.addAll(searchResults);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppLibraryReset() {
    }

    /**
     * Adds to the library without clearing it, unlike setApps.
     */
    public void onAppsLoaded(List<AppInfo> apps) {
        updateApps(apps, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    /**
     * Ratio of the all-apps icon size to the workspace icon size. Example: 144px over 120px gives
     * 1.2.
     */
    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        return ((float) deviceProfile.allAppsIconSizePx) / ((float) deviceProfile.iconSizePx);
    }

    public SpringAnimationHandler getSpringAnimationHandler() {
        return null;
    }

    /**
     * Setup order matters: setupSearchView needs nothing from the others, but every later method
     * assumes all three have run. The reveal view must be an AllAppsBackground for the cast, and
     * its base drawable fills the inherited baseDrawable field.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    appsListView.requestFocus();
                }
            }
        });
        setupMainGrid();
        setupCategoryGrid();
        setupSearchView();
        getRevealView().setVisibility(View.VISIBLE);
        getContentView().setVisibility(View.VISIBLE);
        getContentView().setBackground(null);
        revealBackground = (AllAppsBackground) getRevealView();
        baseDrawable = revealBackground.getBaseDrawable();
    }

    public View getTouchDelegateTargetView() {
        return appsListView;
    }

    /**
     * From a detail or search view, back animates to the main grid; from the main grid, it returns
     * to the workspace.
     */
    public void handleBackPress() {
        if (viewMode != LibraryMode.GRID_MAIN) {
            showGridMain(true);
        } else {
            launcher.showWorkspace(true);
        }
    }

    /**
     * Passes the given apps to updateController.removeApps. Once that completes, the category grid
     * reloads and the launcher refreshes its app library.
     */
    public void onAppsInstalled(List<AppInfo> apps) {
        Continuation<Unit> done = new Continuation<Unit>() {
            @Override
            public void resumeWith(Object result) {
                loadCategories();
                launcher.refreshAppLibrary();
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        };
        resumeIfDone(updateController.removeApps(apps, done), done);
    }

    @Override
    public void onDragEnd(View target, final DragController.DragOptions options, boolean isCanceled, boolean success) {
        // && binds tighter than ||. Spring-loaded mode exits after 500ms unless the drag succeeded
        // onto the workspace, a delete target or a folder.
        if (isCanceled || !success || target != launcher.getWorkspace() && !(target instanceof DeleteDropTarget) && !(target instanceof Folder)) {
            launcher.exitSpringLoadedDragModeDelayed(true, 500, null);
        }
        // After a failed drop, drag-view cleanup is not deferred.
        if (!success) {
            options.deferDragViewCleanupPostAnimation = false;
        }
    }

    @Override
    public boolean isDropTargetEnabled() {
        return false;
    }

    public void onAppsUpdated() {
    }

    public void onPageScrolled(int page, int offset) {
    }

    /**
     * Scrolls the category grid to the top and switches views at once, without animation.
     */
    public void resetToGridMain() {
        appsListView.resetScrollState();
        showGridMain(false);
    }

    public void setApps(List<AppInfo> apps) {
        updateApps(apps, true);
    }

    public void setBlurOpacity(int opacity) {
        revealBackground.setBlurOpacity(opacity);
    }

    /**
     * The bottom inset becomes bottom padding so that the last grid row can scroll clear of the
     * navigation bar. With a vertical bar layout, the other insets become margins; otherwise the
     * nav bar background is sized to the bottom inset.
     */
    @Override
    public void setInsets(Rect insets) {
        DeviceProfile grid = launcher.getDeviceProfile();
        appsListView.setPadding(
                appsListView.getPaddingLeft(),
                appsListView.getPaddingTop(),
                appsListView.getPaddingRight(),
                insets.bottom);
        if (grid.isVerticalBarLayout()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.leftMargin = insets.left;
            layoutParams.topMargin = insets.top;
            layoutParams.rightMargin = insets.right;
            setLayoutParams(layoutParams);
        } else {
            View navBarBgView = findViewById(R.id.nav_bar_bg);
            ViewGroup.LayoutParams layoutParams = navBarBgView.getLayoutParams();
            layoutParams.height = insets.bottom;
            navBarBgView.setLayoutParams(layoutParams);
        }
    }

    public boolean isCategoryViewHidden(MotionEvent event) {
        // A view that is not yet inflated counts as hidden.
        return categoryGridView == null || categoryGridView.getVisibility() != View.VISIBLE;
    }

    /**
     * The preview is built on a background thread, and the result is compared and applied on
     * completion. A result with a different category id than the last one is always prepended.
     */
    public void setPredictedApps(List<ComponentFilter<AppInfo>> list) {
        new BackgroundTask<Object, LibraryAppDto>() {
            @Override
            public LibraryAppDto doInBackground(Object... voids) {
                return updateController.getLibraryPreview(list);
            }

            @Override
            public void onPostExecute(LibraryAppDto result) {
                if (result != null) {
                    // Skip the refresh when the first four predicted apps are unchanged.
                    boolean displayCategory = true;
                    // The comparison only runs for the same category id, and matches by class name
                    // over min(size, 4) entries; a list of another length counts as changed.
                    if (lastPredictedCategory != null && lastPredictedCategory.getAppCategory().getCategoryId() == result.getAppCategory().getCategoryId()) {
                        // Example: last apps [A,B,C,D,E] and new apps [A,B,C,D,F] both cap at 4
                        // and match by class name, so nothing is prepended; last [A,B,C] against
                        // new [A,B,C,D] gives 3 ≠ 4, so it is prepended.
                        displayCategory = Math.min(lastPredictedCategory.getApps().size(), 4) != Math.min(result.getApps().size(), 4);
                        for (int i = 0; !displayCategory && i < Math.min(lastPredictedCategory.getApps().size(), 4); i++) {
                            if (!lastPredictedCategory.getApps().get(i).componentName.getClassName()
                                    .equals(result.getApps().get(i).componentName.getClassName())) {
                                displayCategory = true;
                                break;
                            }
                        }
                    }
                    if (displayCategory) {
                        appsAdapter.prependCategory(result);
                        // Stored only when prepended, so later comparisons run against what the
                        // grid shows.
                        lastPredictedCategory = result;
                    }
                }
            }
        }.execute();
    }

    @Override
    public void setRevealDrawableColor(int color) {
        revealBackground.setBackgroundColor(color);
    }

    public void setStatusBarHeight(float height) {
        revealBackground.setStatusBarHeight(height);
    }

    public void setWallpaperTranslation(float y) {
        // The view's own top offset is added so the wallpaper lines up with the screen rather than
        // with this container.
        revealBackground.setWallpaperTranslation(y + (float) getTop());
    }

    /**
     * Returns false on every path. A drag starts only when the apps view is visible, the workspace
     * is not switching state, dragging is enabled and no drag is running. The one-shot listener
     * hides the pressed view during the drag, shows it again, and removes itself when the drag
     * ends.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!launcher.isAppsViewVisible() || launcher.getWorkspace().isSwitchingState()) {
            return false;
        }
        if (launcher.isDraggingEnabled()) {
            if (launcher.getDragController().isDragging()) {
                return false;
            }
            final LauncherDragController dragController = launcher.getDragController();
            dragController.addDragListener(new LauncherDragController.DragListener() {
                @Override
                public void onDragStart(DragController.DragOptions options, DragStartOptions dragInfo) {
                    view.setVisibility(INVISIBLE);
                }

                @Override
                public void onDragEnd() {
                    view.setVisibility(VISIBLE);
                    dragController.removeDragListener(this);
                }
            });
            launcher.getWorkspace().beginDragShared(view, this, new DragStartOptions());
        }
        return false;
    }

    /**
     * Animated mode picks the reverse transition for the current mode and does nothing in
     * GRID_MAIN. The direct path resets visibility, alpha and scale on all three views, undoing
     * any partly run transition, and sets the mode itself.
     */
    public void showGridMain(boolean animated) {
        if (animated) {
            LibraryMode mode = viewMode;
            if (mode == LibraryMode.CATEGORY_DETAIL) {
                hideCategoryDetail();
            } else if (mode == LibraryMode.LIST_MAIN) {
                hideSearch();
            }
        } else {
            gridMainView.setVisibility(View.VISIBLE);
            gridMainView.setAlpha(1.0f);
            gridMainView.setScaleX(1.0f);
            gridMainView.setScaleY(1.0f);
            categoryGridView.setVisibility(View.GONE);
            categoryGridView.setAlpha(1.0f);
            categoryGridView.setScaleX(1.0f);
            categoryGridView.setScaleY(1.0f);
            searchResultsContainer.setVisibility(View.GONE);
            searchResultsContainer.setAlpha(1.0f);
            viewMode = LibraryMode.GRID_MAIN;
        }
    }

    /** Sorts "#" first, then titles not starting with a letter, then the rest alphabetically. */
    public static class AppTitleComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            // Example order: "#", then "2048", then "Camera", then "maps". Two titles from the
            // same group, both letters or both not, fall through to compareToIgnoreCase.
            if (b.getTitle().equals("#"))
                return 1;
            if (a.getTitle().equals("#") )
                return -1;
            if (a.getTitle().length() > 0 && !Character.toString(a.getTitle().toUpperCase().charAt(0)).matches("[A-Z]")) {
                if (b.getTitle().length() > 0 && Character.toString(b.getTitle().toUpperCase().charAt(0)).matches("[A-Z]"))
                    return -1;
            } else {
                if (b.getTitle().length() > 0 && !Character.toString(b.getTitle().toUpperCase().charAt(0)).matches("[A-Z]")) {
                    if (a.getTitle().length() > 0 && Character.toString(a.getTitle().toUpperCase().charAt(0)).matches("[A-Z]"))
                        return 1;
                }
            }
            return a.getTitle().compareToIgnoreCase(b.getTitle());
        }
    }

    public static class CategoryComparator implements Comparator<LibraryAppDto> {
        @Override
        public int compare(LibraryAppDto a, LibraryAppDto b) {
            // Orders by ascending category id; a pair containing null compares as equal.
            int i = 0;
            if (a != null && b != null)
                i = a.getAppCategory().getCategoryId() - b.getAppCategory().getCategoryId();
            return i;
        }
    }

    public interface CategoryClickListener {
        void onClick(LibraryAppDto category);
    }

    /**
     * Only GRID_MAIN, CATEGORY_DETAIL and LIST_MAIN are used in this class.
     */
    public enum LibraryMode {
        GRID_MAIN,
        GRID_MAIN_LOADING,
        CATEGORY_DETAIL,
        CATEGORY_DETAIL_LOADING,
        LIST_MAIN,
        LIST_MAIN_LOADING

    }
}
