/*
 * Robolectric tests of the main screen against JokeServer and its data file. Each test resets the
 * singletons, starts the server and launches the app, so MainActivity begins on a joke from
 * category "3". Helpers read views by id, build drawer rows through the adapter, and collect a
 * category's cached joke texts. The expected names, counts and Spanish texts come from the app's
 * resources and the data file. Tests that stop the server rely on the next setUp to start it
 * again.
 */
package com.elnorix.materialapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorix.materialapplication.AppDriver;
import com.elnorix.materialapplication.R;
import com.elnorix.materialapplication.adapter.NavigationDrawerListAdapter;
import com.elnorix.materialapplication.service.JokeData;
import com.elnorix.materialapplication.utils.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The notice shown when a request fails; comparing with it tells a failed request from other
     * notice texts.
     */
    private static final String ERROR_NOTICE = "Por favor, verifica tu conexión a Internet";

    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppDriver.restartSingletons();
        AppDriver.startServer();
        mMain = AppDriver.launch();
        // The fragment's own fetch comes back and joins the pool.
        AppDriver.idleFor(1000);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mMain.findViewById(id).performClick();
    }

    private View drawerRow(int position) {
        ListView list = (ListView) mMain.findViewById(R.id.drawer_list);
        // A null convertView builds a fresh row that carries the adapter's click handling, so
        // tests can click it without the list laying it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static Set<String> jokesOf(String categoryId) {
        Set<String> jokes = new HashSet<>();
        // Reads the cache, so the set holds what the app downloaded for the category, not what the
        // screen has shown.
        for (JokeData joke : CacheManager.getInstance().getJokesCached(categoryId).getJokesList()) {
            jokes.add(joke.getJoke());
        }
        return jokes;
    }

    private int favoriteIcon() {
        // The icon's state is visible only through which drawable is set, so it is compared by the
        // resource id the drawable was created from.
        return shadowOf(((ImageButton) mMain.findViewById(R.id.ic_favorite)).getDrawable()).getCreatedFromResId();
    }

    /** Switches to a category that nothing has cached, with no server: no joke is shown. */
    private void showCategoryThatFailsToLoad() throws Exception {
        // Row 3 is category "4" (Informáticos), which has not been fetched yet, so the switch
        // needs a request, and with the server stopped that request fails.
        AppDriver.stopServer();
        drawerRow(3).performClick();
        AppDriver.idleUntil(() -> text(R.id.NotificationText).equals(ERROR_NOTICE));
    }

    @Test
    public void mainScreenShowsOwnCategoryJokeUnderItsHeader() {
        assertEquals("Chistes cortos", text(R.id.categoryHeader));
        // The app's own category is "3", the one the first launch downloads.
        assertTrue(jokesOf("3").contains(text(R.id.joke)));
        assertEquals(View.GONE, mMain.findViewById(R.id.NotificationLayout).getVisibility());
    }

    @Test
    public void nextShowsEachJokeOnceBeforeAnyRepeats() {
        List<String> shown = new ArrayList<>();
        shown.add(text(R.id.joke));
        // Seven taps plus the first joke make eight shown, two rounds over the four jokes of
        // category 3. Each half must hold every joke, so none repeats within a round.
        for (int i = 0; i < 7; i++) {
            click(R.id.next_button);
            shown.add(text(R.id.joke));
        }
        assertEquals(jokesOf("3"), new HashSet<>(shown.subList(0, 4)));
        assertEquals(jokesOf("3"), new HashSet<>(shown.subList(4, 8)));
    }

    @Test
    public void drawerListsCategoriesAndATapSwitchesToOne() throws Exception {
        assertEquals("Favoritos (0)", text(R.id.favorites));
        View animals = drawerRow(0);
        // Counts in brackets come from the category list; e.g. "Animales (3)" means three jokes in
        // category 1.
        assertEquals("Animales (3)", ((TextView) animals.findViewById(R.id.item_name)).getText().toString());
        assertEquals("Informáticos (2)", ((TextView) drawerRow(3).findViewById(R.id.item_name)).getText().toString());

        // The header changes at once, while the joke arrives only after the request returns, hence
        // the wait below.
        animals.performClick();

        assertEquals("Chistes de Animales", text(R.id.categoryHeader));
        AppDriver.idleUntil(() -> text(R.id.joke).length() > 0);
        assertTrue(jokesOf("1").contains(text(R.id.joke)));
    }

    @Test
    public void switchingCategoryBeforeTheFetchReturnsKeepsOnlyTheLastCategory() throws Exception {
        // The two taps leave category 1's request in flight when category 4's starts; the later
        // tap must win both on screen and in the cache.
        drawerRow(0).performClick();
        drawerRow(3).performClick();
        AppDriver.idleFor(1000);

        Set<String> shown = new HashSet<>();
        // Five samples over category 4's two jokes cover both, so shown must equal exactly that
        // set; a late answer for category 1 would add a joke from outside it.
        for (int i = 0; i < 5; i++) {
            shown.add(text(R.id.joke));
            click(R.id.next_button);
        }
        assertEquals("Chistes de Informáticos", text(R.id.categoryHeader));
        // Every joke cached under "4" must carry category 4, so a late answer for 1 was not stored
        // under the wrong id.
        for (JokeData joke : CacheManager.getInstance().getJokesCached("4").getJokesList()) {
            assertEquals("4", joke.getCategory());
        }
        assertEquals(jokesOf("4"), shown);
    }

    @Test
    public void favoriteTogglesAndFavoritesShowAloneWithNoRequest() throws Exception {
        String joke = text(R.id.joke);
        assertEquals(R.drawable.ic_action_favorite_outline, favoriteIcon());

        click(R.id.ic_favorite);

        assertEquals(R.drawable.ic_action_favorite_red, favoriteIcon());
        assertEquals("Favoritos (1)", text(R.id.favorites));
        // Dropping the in-memory cache and initializing again forces the favorite to be read back
        // from its file, which shows it was written.
        CacheManager.getInstance().clearCache();
        CacheManager.initializeInstance(RuntimeEnvironment.getApplication());
        assertEquals(joke, CacheManager.getInstance().getFavorites().getJokesList().get(0).getJoke());

        // With no server, a request would leave its error notice behind.
        AppDriver.stopServer();
        click(R.id.favorites);
        AppDriver.idleFor(500);
        assertEquals("FAVORITOS", text(R.id.categoryHeader));
        assertEquals(joke, text(R.id.joke));
        assertFalse(text(R.id.NotificationText).equals(ERROR_NOTICE));
        // With a single favorite, Next stays on the same joke.
        click(R.id.next_button);
        assertEquals(joke, text(R.id.joke));

        // A second tap removes the favorite: the icon goes back to the outline and the count back
        // to 0.
        click(R.id.ic_favorite);
        assertEquals(R.drawable.ic_action_favorite_outline, favoriteIcon());
        assertEquals("Favoritos (0)", text(R.id.favorites));
    }

    @Test
    public void emptyFavoritesFileReadsAsNoFavorites() throws Exception {
        // A write that fails after the file is opened leaves it empty.
        new FileOutputStream(new File(mMain.getFilesDir(), CacheManager.CACHE_FILE_FAVORITES)).close();
        // Initializing again makes the cache read the empty file; the toggle must then treat it as
        // no favorites and add one instead of failing.
        CacheManager.getInstance().clearCache();
        CacheManager.initializeInstance(RuntimeEnvironment.getApplication());

        click(R.id.ic_favorite);

        assertEquals(R.drawable.ic_action_favorite_red, favoriteIcon());
        assertEquals("Favoritos (1)", text(R.id.favorites));
    }

    @Test
    public void shareSendsJokeWithLinkAndCopyPutsItOnClipboard() {
        String joke = text(R.id.joke);

        click(R.id.ic_share);
        // Share starts a chooser wrapping an ACTION_SEND whose text is the joke, a space, then the
        // app's link string.
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(joke + " " + mMain.getString(R.string.link), send.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.ic_copy);
        ClipboardManager clipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the bare joke, without the link, on the clipboard and confirms with a toast.
        assertEquals(joke, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copiado!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFetchShowsNoticeAndTappingItRetries() throws Exception {
        showCategoryThatFailsToLoad();
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.NotificationLayout).getVisibility());

        // The server is back before the tap because the retry sends its request straight away.
        AppDriver.startServer();
        // After a failure, tapping the notice repeats the fetch for the current category, 4.
        click(R.id.NotificationLayout);

        AppDriver.idleUntil(() -> text(R.id.joke).length() > 0);
        assertTrue(jokesOf("4").contains(text(R.id.joke)));
        assertEquals(View.GONE, mMain.findViewById(R.id.NotificationLayout).getVisibility());
    }

    @Test
    public void actionsDoNothingWithoutTheirPrecondition() throws Exception {
        // The notice retries only after a failure: after a load, a tap keeps the joke.
        String joke = text(R.id.joke);
        click(R.id.NotificationLayout);
        assertEquals(joke, text(R.id.joke));

        showCategoryThatFailsToLoad();
        // With no joke loaded, share, copy and favorite must do nothing: no started activity, no
        // clip, no toast, and the count unchanged.
        click(R.id.ic_share);
        click(R.id.ic_copy);
        click(R.id.ic_favorite);
        assertNull(shadowOf(mMain).getNextStartedActivity());
        assertFalse(((ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Favoritos (0)", text(R.id.favorites));

        // A drawer tap is ignored until the adapter has its callbacks.
        ListAdapter adapter = new NavigationDrawerListAdapter(mMain,
                CacheManager.getInstance().getCategoriesCached().getCategories());
        // A null parent suffices for getView here. The tap reaches no callback, so the notice from
        // the failed load stays.
        adapter.getView(0, null, null).performClick();
        assertEquals(ERROR_NOTICE, text(R.id.NotificationText));
    }
}
