/*
 * Robolectric tests of the splash screen's first-launch download, with the server running or
 * stopped. Each test resets the singletons first. The first-time flag, the cached categories and
 * jokes, and the started activity then show what the download did. startSplash idles until the
 * splash either starts an activity or shows a dialog. It returns the started intent, or null after
 * a dialog.
 */
package com.elnorix.materialapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.elnorix.materialapplication.AppDriver;
import com.elnorix.materialapplication.service.CategoryData;
import com.elnorix.materialapplication.service.JokeData;
import com.elnorix.materialapplication.service.JokeListData;
import com.elnorix.materialapplication.utils.CacheManager;
import com.elnorix.materialapplication.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.restartSingletons();
    }

    private static Intent startSplash() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Either outcome ends the wait: an activity opened after a download, or the error dialog
        // after a failure. The wait times out after about 10 s if neither happens.
        AppDriver.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // getNextStartedActivity also consumes the intent, so a second call gives null unless
        // another start followed.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchCachesCategoriesAndOwnJokesThenOpensMain() throws Exception {
        AppDriver.startServer();

        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());

        assertFalse(PreferencesManager.getInstance().isFirstTime());
        List<CategoryData> categories = CacheManager.getInstance().getCategoriesCached().getCategories();
        // The data file's four categories in file order, with counts computed by the server: index
        // 2 is category 3, with "4" jokes.
        assertEquals(4, categories.size());
        assertEquals("Médicos", categories.get(1).getName());
        assertEquals("4", categories.get(2).getTotalJokes());
        // Only the own category "3" is fetched at first launch, and every joke in it must carry
        // that id.
        JokeListData jokes = CacheManager.getInstance().getJokesCached("3");
        assertEquals(4, jokes.getJokesList().size());
        for (JokeData joke : jokes.getJokesList()) {
            assertEquals("3", joke.getCategory());
        }
    }

    @Test
    public void firstLaunchWithServerDownShowsDialogAndDownloadsAgainNextStart() throws Exception {
        // Stopped explicitly, since sServer is static and a server left running by an earlier test
        // would otherwise answer.
        AppDriver.stopServer();

        // No activity is started and nothing is stored: the flag stays true and no categories are
        // cached.
        assertNull(startSplash());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verifique su conexión a Internet", shadowOf(dialog).getMessage().toString());
        assertTrue(PreferencesManager.getInstance().isFirstTime());
        assertNull(CacheManager.getInstance().getCategoriesCached());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> !dialog.isShowing());

        // With the flag still true, a new splash repeats the download, which now succeeds.
        AppDriver.startServer();
        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
        assertFalse(PreferencesManager.getInstance().isFirstTime());
    }

    @Test
    public void firstLaunchStoppedDuringDownloadOpensMainOnce() throws Exception {
        AppDriver.startServer();
        // Created and started but not resumed, so stop() can interrupt it while the download is
        // out.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).create().start();

        // Left and started again before the download comes back: the download starts over.
        splash.stop().start();

        AppDriver.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        // A further second of idling gives a duplicate start from the abandoned first download
        // time to arrive as well.
        AppDriver.idleFor(1000);
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // The second read finds nothing, so MainActivity was started exactly once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void laterLaunchOpensMainAtOnce() throws Exception {
        // Marks the download as done, so the splash skips it.
        PreferencesManager.getInstance().setFirstTime(false);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so it leaves the back stack.
        assertTrue(splash.isFinishing());
    }
}
