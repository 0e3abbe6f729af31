/*
 * Robolectric tests of the status page: which files it lists and in what order, and how a refresh
 * drops saved files at once and picks up new ones after its background load. They also check that
 * the list still fills when the saved folder cannot be made. The Open and Share buttons are tested
 * with and without a com.whatsapp activity registered in the shadow package manager.
 */
package developer.dreamforloves.com.whatsappdownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import developer.dreamforloves.com.whatsappdownloader.PanoramaTestBase;
import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaMainActivity;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanoramaFragmentStatusTest extends PanoramaTestBase {

    private PanoramaMainActivity activity;

    /**
     * Builds the main screen and returns its status fragment; the test fails if the pager made
     * none.
     */
    private PanoramaFragmentStatus start() {
        activity = Robolectric.buildActivity(PanoramaMainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PanoramaFragmentStatus) return (PanoramaFragmentStatus) fragment;
        }
        throw new AssertionError("no status page");
    }

    @Test
    public void listsRecentUnsavedMediaNewestFirstAndRefreshes() throws Exception {
        // Of the six status files, old.jpg (25 hours), note.txt (not media) and kept.jpg (already
        // saved) are left out. The rest come newest first: b.mp4 at 1 hour, a.jpg at 2 and c.png
        // at 3.
        write(statusDir(), "old.jpg", 25 * HOUR);
        write(statusDir(), "note.txt", 0);
        write(statusDir(), "kept.jpg", 0);
        write(savedDir(), "kept.jpg", 0);
        write(statusDir(), "b.mp4", HOUR);
        write(statusDir(), "a.jpg", 2 * HOUR);
        write(statusDir(), "c.png", 3 * HOUR);
        PanoramaFragmentStatus page = start();
        RecyclerView list = page.getView().findViewById(R.id.recyclerViewStatus);

        assertEquals("[b.mp4, a.jpg, c.png]", names(page));
        assertEquals(View.VISIBLE, row(list, 0, R.id.imgVideo).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.imgVideo).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.layoutEmpty).getVisibility());

        // Saving a.jpg and then refreshing drops it from the list straight away, before the held
        // background load has run.
        PanoramaUtility.copyFileInSavedDir(new File(statusDir(), "a.jpg").getPath());
        List<Runnable> background = holdBackgroundWork();
        pull((SwipeRefreshLayout) page.getView().findViewById(R.id.swipeToRefresh));
        assertEquals("[b.mp4, c.png]", names(page));
        // d.jpg is written after the pull but before the load runs, so the load sees it. Being
        // newest, it comes first once the main looper delivers the result.
        write(statusDir(), "d.jpg", 0);
        background.get(0).run();
        assertEquals("[b.mp4, c.png]", names(page));
        ShadowLooper.idleMainLooper();
        assertEquals("[d.jpg, b.mp4, c.png]", names(page));
    }

    @Test
    public void listsStatusesWhenTheSavedFolderCannotBeMade() throws Exception {
        write(statusDir(), "a.jpg", 0);
        // A plain file named Pictures at the storage root keeps the saved folder from being made,
        // yet the status list still fills.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures").createNewFile());
        assertEquals("[a.jpg]", names(start()));
    }

    @Test
    public void emptyFolderShowsOpenWhatsAppWhichLaunchesIt() {
        View view = start().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutEmpty).getVisibility());

        // With no launcher activity from com.whatsapp registered, the button toasts instead of
        // starting anything.
        view.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());

        ComponentName messenger = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Once a launcher activity is registered for that package, the same click starts it.
        packageManager().addActivityIfNotPresent(messenger);
        packageManager().addIntentFilterForActivity(messenger, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        view.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void rowShareSendsTheFileToWhatsAppOrToasts() throws Exception {
        File status = write(statusDir(), "a.mp4", 0);
        RecyclerView list = start().getView().findViewById(R.id.recyclerViewStatus);
        // checkActivities makes Robolectric reject intents that no registered activity resolves,
        // so the first share cannot quietly succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        row(list, 0, R.id.txtBtnShare).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());

        ComponentName messenger = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        packageManager().addActivityIfNotPresent(messenger);
        IntentFilter send = filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        packageManager().addIntentFilterForActivity(messenger, send);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        row(list, 0, R.id.txtBtnShare).performClick();
        // The send goes straight to the com.whatsapp package, with the mp4's type and file URI,
        // and not through a chooser.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.fromFile(status), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String names(PanoramaFragmentStatus page) {
        StringBuilder names = new StringBuilder();
        // Joins the file names in list order, in the style of List.toString.
        for (PanoramaModelStatus model : page.list) names.append(names.length() == 0 ? "" : ", ").append(model.fileName);
        return "[" + names + "]";
    }

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }
}
