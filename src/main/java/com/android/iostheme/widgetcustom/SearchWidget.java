/*
 * Each edit of the box runs afterTextChanged, which clears both lists and then starts an app
 * search and a contact search. Both answer through callbacks that first compare their text with
 * the field query. That field is set at the start of every edit, so a late answer for older text
 * is dropped. Result rows are built by addRow.
 */
package com.android.iostheme.widgetcustom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.android.iostheme.LauncherUtils;
import com.android.iostheme.AppInfo;
import com.android.iostheme.allapps.AppSearchFactory;
import com.android.iostheme.allapps.ContactSearchTask;
import com.android.iostheme.allapps.ItemModel;
import com.android.iostheme.applibrary.search.DefaultSearchProvider;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;
import java.util.List;

import contacts.ContactItem;

/**
 * The search box at the top of the widget page. Typing lists, under the box, the installed apps
 * whose label holds the letters in order and up to 5 contacts whose name holds the text; tapping a
 * row opens it. An empty box clears the lists.
 */
public class SearchWidget extends BlurCardWidget implements TextWatcher {

    private final AppSearchFactory searchFactory = new AppSearchFactory();
    private final LinearLayout appResults;
    private final LinearLayout contactResults;
    private String query = "";

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflateCard(R.layout.widgetpage_search);
        EditText searchBox = view.findViewById(R.id.search_widget_text);
        searchBox.setTextColor(getTextColor());
        searchBox.setHintTextColor(getTextColor());
        appResults = view.findViewById(R.id.search_app_results);
        contactResults = view.findViewById(R.id.search_contact_results);
        searchBox.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString();
        query = text;
        // Cleared at once, so while a search runs the lists show nothing rather than results for
        // older text.
        appResults.removeAllViews();
        contactResults.removeAllViews();
        // A box holding only spaces counts as empty and starts no search.
        if (text.trim().isEmpty()) return;

        // The app list is loaded again and handed to the searcher on every edit.
        final List<AppInfo> apps = DefaultSearchProvider.loadAppInfos(launcher, new ArrayList<>());
        searchFactory.setApps(new ItemModel(apps));
        searchFactory.createSearcher().search(text, (q, results) -> {
            if (!q.equals(query)) return;
            appResults.removeAllViews();
            // Walks apps rather than results, so rows keep the order of the loaded app list.
            // Results is used only to test membership through toAppEntry.
            for (AppInfo app : apps) {
                if (!results.contains(app.toAppEntry())) continue;
                View row = addRow(appResults, app.title, null);
                ((ImageView) row.findViewById(R.id.search_row_icon)).setImageDrawable(app.iconDrawable);
                // The row carries its app as its tag, and the launcher is the click listener that
                // receives the row.
                row.setTag(app);
                row.setOnClickListener(launcher);
            }
        });

        // App rows are still listed without contact permission; only the contact rows stay empty.
        if (!LauncherUtils.hasPermission(launcher, Manifest.permission.READ_CONTACTS)) return;
        new ContactSearchTask(launcher, contacts -> {
            // Here the text captured for this edit is compared, while the app callback compares
            // the text it is handed back.
            if (!text.equals(query)) return;
            contactResults.removeAllViews();
            for (ContactItem contact : contacts) {
                View row = addRow(contactResults, contact.getName(), contact.getNumber());
                ((ImageView) row.findViewById(R.id.search_row_icon)).setImageBitmap(contact.getPhoto());
                // ContactItem holds no contact id: the contacts app shows the contact with this number.
                row.setOnClickListener(v -> launcher.startActivity(new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                        Uri.fromParts("tel", contact.getNumber(), null))));
            }
        }).execute(text);
    }

    /**
     * Inflated against the list for its layout params but attached by hand, so rows are appended
     * in call order. App rows pass a null detail, which leaves the detail line empty.
     */
    private View addRow(LinearLayout list, CharSequence title, String detail) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.widgetpage_search_row, list, false);
        TextView titleView = row.findViewById(R.id.search_row_title);
        titleView.setText(title);
        titleView.setTextColor(getTextColor());
        TextView detailView = row.findViewById(R.id.search_row_detail);
        detailView.setText(detail);
        detailView.setTextColor(getTextColor());
        list.addView(row);
        return row;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
