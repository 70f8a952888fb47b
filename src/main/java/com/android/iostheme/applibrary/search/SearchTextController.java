/*
 * Connects an ExtendedEditText to a SearchProvider and a SearchCallback. attach must run first: it
 * stores the collaborators and registers this object as text watcher, editor-action listener and
 * back-key listener. Each text change cancels the previous search and either starts a new one or
 * reports a clear. The search IME action hands the text to the launcher's search, and reset
 * returns the field to empty and unfocused with the keyboard hidden.
 */
package com.android.iostheme.applibrary.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.ExtendedEditText;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.util.SearchUtils;

import java.util.ArrayList;

public class SearchTextController
    implements TextWatcher, TextView.OnEditorActionListener, ExtendedEditText.OnBackKeyListener {

  protected ExtendedEditText editText;
  protected SearchCallback callback;
  protected SearchProvider provider;
  protected InputMethodManager inputMethodManager;
  protected String query;
  protected Launcher launcher;

  public final void attach(
      SearchProvider searchProvider,
      ExtendedEditText editText,
      Launcher launcher,
      SearchCallback callback) {
    this.callback = callback;
    this.launcher = launcher;
    this.editText = editText;
    // The field is emptied before the watcher is registered, so this setText does not reach
    // afterTextChanged.
    editText.setText("");
    this.editText.addTextChangedListener(this);
    this.editText.setOnEditorActionListener(this);
    this.editText.setOnBackKeyListener(this);
    this.inputMethodManager =
        (InputMethodManager) this.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    this.provider = searchProvider;
  }

  public void reset() {
    // Focus moves down to the next focusable view when one exists; if none does, focus stays put.
    moveFocusToNext();
    callback.onCleared();
    editText.setText("");
    editText.clearFocus();
    query = null;
    hideKeyboard();
  }

  @Override
  public boolean onBackKey() {
    // Back clears the search only when the field holds nothing but whitespace; the method always
    // returns false.
    if (LauncherUtils.trim(editText.getEditableText().toString()).isEmpty()) {
      reset();
    }
    return false;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the search action is handled; an empty query just hides the keyboard, otherwise the
    // result of the launcher's startSearch is returned.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      String query = v.getText().toString();
      if (query.isEmpty()) {
        InputMethodManager imm =
            (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
      }
      return launcher.startSearch(v, SearchUtils.getSearchIntent(launcher, query), null);
    }
    return false;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    query = editable.toString();
    // Empty text: cancel(true) drops queued results so an old search cannot deliver after
    // onCleared. Otherwise cancel(false) leaves pending results alone and the new search follows.
    if (query.isEmpty()) {
      provider.cancel(true);
      callback.onCleared();
    } else {
      provider.cancel(false);
      provider.search(query, callback);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  protected void moveFocusToNext() {
    View next = editText.focusSearch(View.FOCUS_DOWN);
    if (next != null) {
      next.requestFocus();
    }
  }

  protected void hideKeyboard() {
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  public interface SearchCallback {
    void onResults(String query, ArrayList<AppInfo> apps);

    void onCleared();
  }
}
