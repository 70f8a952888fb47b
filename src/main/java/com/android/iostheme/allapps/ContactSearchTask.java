/*
 * Looks up phone contacts whose display name contains the query, keeping up to five in name order.
 * It builds one ContactItem per row, with its name, number and, when a thumbnail URI exists, its
 * photo bitmap. The items go into a shared results list. That list is cleared on construction, in
 * onPreExecute and before each fill, so a run never carries items from an earlier one.
 * onPostExecute passes the list to the ResultCallback.
 */
package com.android.iostheme.allapps;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.iostheme.util.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import contacts.ContactItem;

public class ContactSearchTask extends BackgroundTask<String, List<ContactItem>> {

    /**
     * The same list object is returned on each run, so a caller that keeps it sees it cleared and
     * refilled if the task runs again.
     */
    private final ArrayList<ContactItem> results = new ArrayList<>();

    private final Context context;
    private final ResultCallback callback;

    public ContactSearchTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.results.clear();
    }

    @Override
    public List<ContactItem> doInBackground(String... queries) {
        // An empty or null query skips the lookup and returns the current results list.
        if (TextUtils.isEmpty(queries[0])) return results;
        Log.d("GetAllContactTask", "doInBackground");
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{
                CommonDataKinds.Phone._ID,
                CommonDataKinds.Phone.DISPLAY_NAME,
                CommonDataKinds.Phone.NUMBER,
                CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

        String selection = CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
        // The query is wrapped in % wildcards, so "an" matches any name containing "an" anywhere.
        String[] selectionArgs = new String[]{"%" + queries[0] + "%"};

        // LIMIT 5 is added to the sort clause because the query call has no separate limit
        // argument.
        String sort = CommonDataKinds.Phone.DISPLAY_NAME + " ASC LIMIT 5"; // Ascending by name, at most five rows
        Cursor cursor = contentResolver.query(CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, sort);
        results.clear();

        if (cursor != null) {
            Log.d("GetAllContactTask", "count = " + cursor.getCount());

            while (cursor.moveToNext())
            {
                Bitmap bitmap = null;
                // The column indexes are looked up again for each row.
                String name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                String photoUri = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                try {
                    if (photoUri != null)
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photoUri));
                    else
                        Log.d("GetAllContactTask", "No Image URI");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ContactItem item = new ContactItem();
                item.setName(name);
                item.setPhoto(bitmap);
                item.setNumber(number);

                // contains relies on ContactItem.equals, so an item equal to one already collected
                // is not added again.
                if (!results.contains(item)) results.add(item);
            }
        } else
            Log.d("GetAllContactTask", "Close Cursor");

        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    public void onPostExecute(List<ContactItem> result) {
        super.onPostExecute(result);
        // The callback gets the list that doInBackground returned.
        callback.onContactsLoaded(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.results.clear();
    }

    public interface ResultCallback {
        void onContactsLoaded(List<ContactItem> contacts);
    }
}
