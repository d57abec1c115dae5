/*
 * An AutoCompleteTextView that creates its own collapsible action-bar menu item and installs
 * itself as that item's action view. Expanding the item clears the text, focuses the field and
 * shows the soft keyboard after 200 ms, and collapsing hides the keyboard. Pressing the IME search
 * key with non-blank text collapses the item, then passes the trimmed query to the SearchListener.
 * Releasing Back while the keyboard is up also collapses the item.
 */
package com.telrevia.catalog.core;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.telrevia.catalog.R;

/**
 * A SearchView like component for use in action item.
 */
public class MenuItemSearchAction extends AutoCompleteTextView {
    /**
     * Used as the view id and also as the menu item's group, item id and order.
     */
    public static final int            ID            = 2;

    private final SearchListener    mSearchListener;
    private MenuItem                searchItem;
    private Context                 context;

    public MenuItemSearchAction(Context context, Menu menu, SearchListener searchListener) {
        super(context);

        mSearchListener = searchListener;
        this.context = context;

        setId(ID);
        // Must run in the constructor, because the key and editor callbacks dereference
        // searchItem.
        createMenuItem(menu);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setMaxLines(1);
        setTextColor(Color.BLACK);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of Back collapses, so one press acts once rather than on both down and
        // up.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            searchItem.collapseActionView();
        }

        return super.dispatchKeyEvent(event);
    }

    public MenuItem getMenuItem() { return searchItem; }

    private void createMenuItem(Menu menu) {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setHint("Search");

        // Group, item id and order all take ID (2).
        searchItem = menu.add(ID, ID, ID, "Search");
        searchItem.setActionView(this);
        searchItem.setIcon(R.drawable.ic_action_search);
        // COLLAPSE_ACTION_VIEW shows the icon until it is tapped, then expands the item into this
        // field.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {

                // Clearing on expand makes each search start from empty text.
                setText("");
                requestFocus();

                // The delay gives the expanded view time to attach and take focus before the
                // keyboard is requested, and focus is requested again inside if it was lost.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasFocus()) {
                            requestFocus();
                        }

                        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(MenuItemSearchAction.this, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This view's window token identifies the window whose keyboard is hidden.
                keyboard.hideSoftInputFromWindow(MenuItemSearchAction.this.getWindowToken(), 0);
                return true;
            }
        });

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = getText().toString().trim();
                    // A blank query returns false, so the item stays open and nothing is sent; for
                    // example "  " trims to "" with length 0.
                    if ((query == null) || (query.length() <= 0)) {
                        return false;
                    }
                    // Collapsing first triggers onMenuItemActionCollapse, which hides the keyboard
                    // before the listener is told.
                    searchItem.collapseActionView();

                    mSearchListener.onSearch(getText().toString().trim());
                    return true;
                }

                return false;
            }
        });
    }
}
