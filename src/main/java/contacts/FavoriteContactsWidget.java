/*
 * The card stays empty until reload is called, because the constructor only sets up views and
 * colours. Each reload rebuilds the row. Without contact permission, it turns the message into a
 * button that asks for the permission. Otherwise it reads the starred contacts sorted by name and
 * adds one cell per contact through addContact.
 */
package contacts;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.widgetcustom.BlurCardWidget;
import com.launcherapp.iostheme.R;

/**
 * The starred contacts, up to 4; tapping one opens it.
 */
public class FavoriteContactsWidget extends BlurCardWidget {

    private static final int MAX_CONTACTS = 4;
    /**
     * The request code sent with the contacts permission request made from the message view.
     */
    public static final int REQUEST_CONTACTS = 1002;

    private final LinearLayout contactsRow;
    private final TextView messageView;

    public FavoriteContactsWidget(Context context) {
        super(context, null);
        View view = inflateCard(R.layout.widgetpage_favorites);
        contactsRow = view.findViewById(R.id.favorites_row);
        messageView = view.findViewById(R.id.favorites_message);
        ((TextView) view.findViewById(R.id.widget_title)).setTextColor(getTextColor());
        messageView.setTextColor(getTextColor());
    }

    public void reload() {
        contactsRow.removeAllViews();
        if (!LauncherUtils.hasPermission(launcher, Manifest.permission.READ_CONTACTS)) {
            messageView.setText(R.string.favorites_no_permission);
            messageView.setVisibility(VISIBLE);
            messageView.setOnClickListener(v -> ActivityCompat.requestPermissions(launcher,
                    new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS));
            return;
        }
        // Cleared so that the message, now showing the empty text, no longer asks for permission
        // when tapped.
        messageView.setOnClickListener(null);
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        try (Cursor cursor = launcher.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                ContactsContract.Contacts.STARRED + " = ?", new String[]{"1"}, ContactsContract.Contacts.DISPLAY_NAME)) {
            // Stops at the fourth cell, so a fifth starred contact is never read, and a null
            // cursor adds nothing. Columns 0 and 1 follow the projection: id first, then name.
            while (cursor != null && cursor.moveToNext() && contactsRow.getChildCount() < MAX_CONTACTS) {
                addContact(cursor.getLong(0), cursor.getString(1));
            }
        }
        messageView.setText(R.string.favorites_empty);
        // The empty text is set on every pass but shown only when no contact was added.
        messageView.setVisibility(contactsRow.getChildCount() == 0 ? VISIBLE : GONE);
    }

    private void addContact(long id, String name) {
        View cell = LayoutInflater.from(getContext()).inflate(R.layout.widgetpage_cell, contactsRow, false);
        TextView initial = cell.findViewById(R.id.cell_initial);
        // The first letter, upper-cased, stands in for a photo: "anna" shows "A", and a null or
        // empty name shows nothing.
        initial.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase());
        cell.findViewById(R.id.cell_icon).setBackgroundResource(R.drawable.widgetpage_contact_circle);
        TextView label = cell.findViewById(R.id.cell_label);
        label.setText(name);
        label.setTextColor(getTextColor());
        cell.setOnClickListener(v -> launcher.startActivity(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))));
        contactsRow.addView(cell);
    }
}
