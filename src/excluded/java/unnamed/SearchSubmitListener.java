/*
 * Handles an editor action from a text view by calling k() on the held search view, ignoring the
 * action id and key event, and returning true to consume the action.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public final class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final androidx.appcompat.widget.SearchView searchView;

    public SearchSubmitListener(androidx.appcompat.widget.SearchView view) {
        this.searchView = view;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        searchView.k();
        return true;
    }
}
