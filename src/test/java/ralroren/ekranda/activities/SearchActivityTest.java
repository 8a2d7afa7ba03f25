/*
 * Robolectric tests drive the search screen through its text box and filter dialog, then read the
 * activity's own fields (adapter count, current call, filter lists, info text, view visibility) to
 * check each outcome. Every test starts the host, opens the screen directly or from the main
 * screen's toolbar, and uses find() to type a query and wait until exactly the expected number of
 * results is shown. filter() works on the dialog that a click on the filter button stores in
 * searchFilterDialog, and returns it so the caller can press OK or inspect its controls later. The
 * expected counts and names match the data the host serves.
 */
package ralroren.ekranda.activities;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ralroren.ekranda.R;
import ralroren.ekranda.start.Host;

/** Search with the filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The four category values the filter holds when no category toggle is chosen; compared as a
     * set because the test does not rely on the order of categoryParamsFilter.
     */
    static final Set<String> ALL = new HashSet<>(Arrays.asList("Erkek", "Kadın", "Çocuk", "Aksesuar"));
    SearchActivity search;

    @Before
    public void setUp() {
        Host.start();
    }

    private void open() {
        search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    /**
     * Setting the text starts the search; the wait passes only when the adapter holds exactly the
     * given count and the list is visible, and the test fails after 10 seconds otherwise.
     */
    private void find(String text, int results) {
        search.searchEditText.setText(text);
        assertTrue(Host.runUntil(() -> search.searchAdapter.getItemCount() == results
                && search.searchRecyclerView.getVisibility() == View.VISIBLE, 10000));
    }

    private String info() {
        return search.searchInfo.getText().toString();
    }

    /** Opens the filter dialog, clicks the given toggles and picks the actor (none when null). */
    private Dialog filter(String actor, int... toggles) {
        search.filterButton.performClick();
        Dialog filter = search.searchFilterDialog;
        // Toggles are clicked in the given order before any actor is picked; a toggle flips on
        // each click, so passing the same id twice leaves it unchanged.
        for (int id : toggles) filter.findViewById(id).performClick();
        if (actor == null) return filter;
        // A one-element array lets the lambda below hand back the picker it found, since a lambda
        // can only capture effectively final locals.
        MaterialDialog[] picker = new MaterialDialog[1];
        // the actor list loads with the dialog: reopen the picker until it has come
        assertTrue(Host.runUntil(() -> {
            filter.findViewById(R.id.spinnerButtonActorChooser).performClick();
            picker[0] = (MaterialDialog) ShadowDialog.getLatestDialog();
            // An empty picker means the actor list has not arrived yet; it is dismissed so the
            // next attempt opens a fresh picker instead of stacking dialogs.
            if (!picker[0].getItems().isEmpty()) return true;
            picker[0].dismiss();
            return false;
        }, 5000));
        assertEquals("[Ayşe Yılmaz, Mehmet Demir, Zeynep Kaya, Can Öztürk, Elif Şahin]", picker[0].getItems().toString());
        RecyclerView rows = picker[0].getRecyclerView();
        // A name missing from the list gives -1, for which no view holder is ever found, so the
        // wait below fails.
        int at = picker[0].getItems().indexOf(actor);
        rows.scrollToPosition(at);
        // Scrolling alone does not bind the row; the layout pass that creates its holder runs
        // later, hence the wait.
        assertTrue(Host.runUntil(() -> rows.findViewHolderForAdapterPosition(at) != null, 2000));
        rows.findViewHolderForAdapterPosition(at).itemView.performClick();
        return filter;
    }

    @Test
    public void searchFromTheMainScreenNarrowsByCategoryAndActor() {
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar menu is filled after launch; if the item never appears the menu action does
        // nothing and follow() below fails.
        Host.runUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null, 5000);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        search = Host.follow(5000);
        find("kuzey", 8);
        // Child views exist only after the list has been laid out, so the first row is read after
        // this wait.
        Host.runUntil(() -> search.searchRecyclerView.getChildCount() > 0, 2000);
        TextView title = search.searchRecyclerView.getChildAt(0).findViewById(R.id.productTitleTextView);
        assertEquals("Lidyana", title.getText().toString());

        // The man category plus one actor narrows the eight results to two.
        filter("Mehmet Demir", R.id.manToggle).findViewById(R.id.filterOkButton).performClick();
        assertTrue(Host.runUntil(() -> search.searchAdapter.getItemCount() == 2, 10000));
        assertEquals("Koton", search.searchResults.get(0).getTradeMark());
        assertEquals("Nike", search.searchResults.get(1).getTradeMark());
    }

    @Test
    public void twoCharactersShowTheHintAndTheSameTextAsksNothingNew() {
        open();
        // Spaces do not count toward the minimum: " ab " leaves two characters, so no call is made
        // and searchCall stays null.
        search.searchEditText.setText(" ab ");
        assertNull(search.searchCall);
        assertEquals("Aramak için en az 3 karakter giriniz", info());
        find("kuzey", 8);
        Object call = search.searchCall;
        // Text that differs only in case and a trailing space is treated as the same query, so the
        // earlier call object is kept.
        search.searchEditText.setText("KUZEY ");
        assertSame(call, search.searchCall);

        search.searchEditText.setText("kuzeyy");
        // "kuzeyy" starts a new call, and dropping below three characters right after cancels it
        // and hides the list and filter button.
        search.searchEditText.setText("ku");
        assertTrue(search.searchCall.isCanceled());
        assertEquals(View.GONE, search.searchRecyclerView.getVisibility());
        assertEquals(View.INVISIBLE, search.filterButton.getVisibility());
        assertEquals("Aramak için en az 3 karakter giriniz", info());

        find("kuzey", 8);
        search.searchEditText.setText("kuzeyy");
        // Going back to the text of the shown results still cancels the call that "kuzeyy"
        // started.
        search.searchEditText.setText("kuzey");
        assertTrue(search.searchCall.isCanceled());
    }

    @Test
    public void filterDefaultsToAllCategoriesAndAnyActorAndNewTextResetsIt() {
        open();
        find("kuzey", 8);
        // Pressing OK without touching anything leaves all four categories and "*" as the actor.
        filter(null).findViewById(R.id.filterOkButton).performClick();
        assertEquals(ALL, new HashSet<>(search.categoryParamsFilter));
        assertEquals("*", search.actorFilter);

        Dialog filter = filter("Elif Şahin", R.id.childToggle);
        filter.findViewById(R.id.filterOkButton).performClick();
        // With only the child toggle on, the filter holds just that category and the eight results
        // shrink to three.
        assertEquals(Arrays.asList("Çocuk"), search.categoryParamsFilter);
        assertEquals("Elif Şahin", search.actorFilter);
        assertTrue(Host.runUntil(() -> search.searchAdapter.getItemCount() == 3, 10000));

        find("sabah", 8);
        // A new query resets both filter fields, and the controls of the dialog kept from before
        // are unchecked and unselected.
        assertEquals(ALL, new HashSet<>(search.categoryParamsFilter));
        assertEquals("*", search.actorFilter);
        assertFalse(((ToggleButton) filter.findViewById(R.id.childToggle)).isChecked());
        assertFalse(filter.findViewById(R.id.spinnerButtonActorChooser).isSelected());
    }

    @Test
    public void noResultShowsItsTextAndKeepsTheFilterButtonOnlyWhenFiltered() {
        open();
        find("kuzey", 8);
        // "kuzeyy" matches nothing, so the no-result text appears and both list and filter button
        // are hidden.
        search.searchEditText.setText("kuzeyy");
        assertTrue(Host.runUntil(() -> info().equals("Sonuç bulunamadı"), 10000));
        assertEquals(0, search.searchAdapter.getItemCount());
        assertEquals(View.GONE, search.searchRecyclerView.getVisibility());
        assertEquals(View.INVISIBLE, search.filterButton.getVisibility());

        find("rüzgar", 8);
        // Clearing the info text means the wait below passes only when the filtered search writes
        // the no-result text anew.
        search.searchInfo.setText("");
        filter("Zeynep Kaya", R.id.childToggle).findViewById(R.id.filterOkButton).performClick();
        assertTrue(Host.runUntil(() -> info().equals("Sonuç bulunamadı"), 10000));
        assertEquals(View.GONE, search.searchRecyclerView.getVisibility());
        // The filter button stays visible when a filtered search is empty, so the filter can still
        // be changed.
        assertEquals(View.VISIBLE, search.filterButton.getVisibility());
    }
}
