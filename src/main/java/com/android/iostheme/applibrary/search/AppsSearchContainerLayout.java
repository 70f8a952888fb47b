/*
 * Frame that holds the all-apps search box and the divider under it. The constructor reads the bar
 * height, sets up an empty spannable buffer with its caret at 0 and a spring animation resting at
 * 0. onFinishInflate then finds the child views, puts a search icon into the hint and fits the
 * divider to phone side margins. On phones onMeasure sizes the bar to include the top inset. As a
 * SearchCallback it ignores results and, on clear, empties the buffer.
 */
package com.android.iostheme.applibrary.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.iostheme.AppInfo;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.ExtendedEditText;
import com.android.iostheme.Launcher;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;

import android.text.style.ImageSpan;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class AppsSearchContainerLayout extends FrameLayout
    implements SearchTextController.SearchCallback {

  private ExtendedEditText searchBox;
  private final SearchTextController searchController;
  private HeaderElevationListener headerScrollListener;
  private final SpannableStringBuilder searchText;
  private SpringAnimation springForFling;
  private View searchDivider;
  private final Launcher launcher;
  private final int searchBarHeight;
  private final int searchFieldHeight;

  public AppsSearchContainerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AppsSearchContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    launcher = Launcher.getLauncher(context);
    Resources resources = getResources();
    searchBarHeight = resources.getDimensionPixelSize(R.dimen.all_apps_search_bar_height);
    searchFieldHeight = resources.getDimensionPixelSize(R.dimen.all_apps_search_bar_field_height);
    searchController = new SearchTextController();
    searchText = new SpannableStringBuilder();
    Selection.setSelection(searchText, 0);
    // A SpringForce with final position 0 makes the exposed animation settle back at 0.
    springForFling = new SpringAnimation(new FloatValueHolder()).setSpring(new SpringForce(0.0F));
  }

  @Override
  public void onResults(String query, ArrayList<AppInfo> results) {}

  @Override
  public void onCleared() {
    // Text and spans are cleared separately, then the caret goes back to 0 so the buffer matches
    // its freshly built state.
    searchText.clear();
    searchText.clearSpans();
    Selection.setSelection(searchText, 0);
  }

  public SpringAnimation getSpringForFling() {
    return springForFling;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    searchBox = findViewById(R.id.search_box_input);
    searchDivider = findViewById(R.id.search_divider);
    // HeaderElevationListener casts the divider to a ViewGroup and takes its first child, so
    // search_divider must be a ViewGroup with at least one child or this line throws.
    headerScrollListener = new HeaderElevationListener(searchDivider);
    // Leading blank is replaced by the search icon span
    SpannableString sp = new SpannableString("  " + searchBox.getHint());
    ImageSpan searchIconSpan =
        new ImageSpan(getContext(), R.drawable.ic_allapps_search);
    // The span covers only index 0; the second blank stays as a gap between the icon and the hint
    // text.
    sp.setSpan(searchIconSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    searchBox.setHint(sp);
    DeviceProfile deviceProfile = launcher.getDeviceProfile();
    // Tablets keep the divider's margins as inflated.
    if (!deviceProfile.isTablet()) {
      LayoutParams lp = (LayoutParams) searchDivider.getLayoutParams();
      lp.rightMargin = deviceProfile.sideMargin;
      lp.leftMargin = deviceProfile.sideMargin;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    DeviceProfile deviceProfile = launcher.getDeviceProfile();
    if (!deviceProfile.isTablet()) {
      // Set before super.onMeasure so this pass already uses it; for example a top inset of 63 and
      // a bar height of 100 give a height of 163 pixels.
      getLayoutParams().height = launcher.getDragLayer().getInsets().top + searchBarHeight;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
