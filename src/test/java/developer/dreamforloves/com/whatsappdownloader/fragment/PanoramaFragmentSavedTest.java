/*
 * Robolectric tests of the saved page inside PanoramaMainActivity and of the saved viewer. They
 * use files written into the saved and status folders through PanoramaTestBase. They cover delete
 * mode from the menu down to the last row, refreshing around the background load, the filter
 * behind the status list, delete mode ending when the user leaves the page, and sharing from a row
 * and from the viewer.
 */
package developer.dreamforloves.com.whatsappdownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import developer.dreamforloves.com.whatsappdownloader.PanoramaTestBase;
import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.adapter.PanoramaSaveAdapter;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaMainActivity;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaSavedDetails;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaSavedStories;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PanoramaFragmentSavedTest extends PanoramaTestBase {

    private PanoramaMainActivity activity;
    private View page;
    private RecyclerView list;

    /**
     * Opens the main screen, moves the pager to the saved page and takes PanoramaFragmentSaved
     * from the fragment manager. It then waits for the expected row count, because loading
     * finishes on a background thread.
     */
    private void showSavedPage(int count) throws Exception {
        activity = Robolectric.buildActivity(PanoramaMainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pagerMain)).setCurrentItem(1);
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PanoramaFragmentSaved) page = fragment.getView();
        }
        list = page.findViewById(R.id.recyclerViewStatus);
        awaitCount(list, count);
    }

    @Test
    public void deleteModeDeletesTappedRowsAndEndsWithTheLastOne() throws Exception {
        // Rows are newest first, so row 0 is newer.jpg and the first delete tap removes it;
        // older.mp4 then moves to row 0 for the second tap.
        File older = write(savedDir(), "older.mp4", 2 * HOUR);
        File newer = write(savedDir(), "newer.jpg", HOUR);
        showSavedPage(2);
        assertEquals(View.GONE, page.findViewById(R.id.layoutEmpty).getVisibility());

        // Entering delete mode swaps the menu icon to the abort drawable and shows the delete mark
        // on the rows.
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        assertEquals(R.drawable.ic_menu_delete_abort, shadowOf(PanoramaFragmentSaved.menuDelete.getIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(list, 0, R.id.imgDelete).getVisibility());
        row(list, 0, 0).performClick();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0, 0).performClick();
        assertFalse(older.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting the last row ends delete mode, which the plain delete icon shows again.
        assertEquals(R.drawable.ic_menu_delete, shadowOf(PanoramaFragmentSaved.menuDelete.getIcon()).getCreatedFromResId());

        pull((SwipeRefreshLayout) page.findViewById(R.id.swipeToRefresh));
        awaitCount(list, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutEmpty).getVisibility());

        write(savedDir(), "new.jpg", 0);
        // From here on, the refresh's background work runs only when the test calls it, so the two
        // halves of a load can be checked apart.
        List<Runnable> background = holdBackgroundWork();
        pull((SwipeRefreshLayout) page.findViewById(R.id.swipeToRefresh));
        background.get(0).run();
        // Running the background work alone adds nothing; the new row appears only once the main
        // looper idles and the results are delivered.
        assertEquals(0, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void statusFiveListsRecentStatusesThatAreNotSaved() throws Exception {
        // new.jpg is fresh, old.jpg is 25 hours old, and kept.jpg also sits in the saved folder,
        // so only new.jpg is expected.
        write(statusDir(), "new.jpg", 0);
        write(statusDir(), "old.jpg", 25 * HOUR);
        write(statusDir(), "kept.jpg", 0);
        write(savedDir(), "kept.jpg", 0);
        ArrayList<PanoramaModelSaved> statuses = new ArrayList<>();
        // getListFile in both classes gives the same answer; reusing the same list, the second
        // call still yields one entry.
        assertEquals(1, PanoramaFragmentSaved.getListFile(PanoramaUtility.STATUS_WHATSAPP, statuses).size());
        assertEquals("new.jpg", statuses.get(0).fileName);
        assertEquals(1, PanoramaSavedStories.getListFile(PanoramaUtility.STATUS_WHATSAPP, statuses).size());
        assertEquals("new.jpg", statuses.get(0).fileName);
    }

    @Test
    public void leavingThePageEndsDeleteMode() throws Exception {
        write(savedDir(), "a.jpg", 0);
        showSavedPage(1);
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        assertTrue(((PanoramaSaveAdapter) list.getAdapter()).isDeleteMode());

        ((ViewPager) activity.findViewById(R.id.pagerMain)).setCurrentItem(0);
        // Lets the page change settle on the main looper before the flag is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(((PanoramaSaveAdapter) list.getAdapter()).isDeleteMode());
    }

    @Test
    public void tapOpensTheSavedViewerWhoseButtonShares() throws Exception {
        // b.mp4 is an hour older than a.jpg, so it sits at row 1.
        File video = write(savedDir(), "b.mp4", HOUR);
        write(savedDir(), "a.jpg", 0);
        showSavedPage(2);
        // The row's share button starts the send at once, with the video's file URI as the stream.
        row(list, 1, R.id.txtBtnShare).performClick();
        assertEquals(Uri.fromFile(video), shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(list, 1, 0).performClick();

        // Builds the viewer from the intent that the row tap started.
        PanoramaSavedDetails viewer = Robolectric.buildActivity(PanoramaSavedDetails.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImageView button = viewer.findViewById(R.id.fabDownloadStatus);
        assertEquals(R.drawable.share_big_select, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        assertEquals(Uri.fromFile(video), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
