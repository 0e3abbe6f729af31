/*
 * Exercises the saved-stories screen in three steps: listing, deleting and refreshing. It first
 * lists saved files newest first with a video marker. It then toggles delete mode so that a row
 * tap removes that file. A pull-to-refresh is checked in two halves: the held background task
 * clears the list, and the main-thread step fills it again. The test ends by opening the newest
 * file and leaving with the back button. A second test checks that an empty saved folder shows the
 * empty layout with real height.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import developer.dreamforloves.com.whatsappdownloader.PanoramaTestBase;
import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaSavedStoriesTest extends PanoramaTestBase {

    @Test
    public void listsDeletesRefreshesAndGoesBack() throws Exception {
        // Ages of 3, 2 and 1 hours give the order newer.jpg, video.mp4, older.png, which puts the
        // video at row 1.
        write(savedDir(), "older.png", 3 * HOUR);
        File video = write(savedDir(), "video.mp4", 2 * HOUR);
        write(savedDir(), "newer.jpg", HOUR);
        PanoramaSavedStories screen = Robolectric.buildActivity(PanoramaSavedStories.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewStatus);
        // Posted loading and layout work runs only when the main looper is idled, so the counts
        // below are read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(list.getHeight() > 0);
        // A child count of 3 means every row is actually laid out, not just known to the adapter.
        assertEquals(3, list.getChildCount());
        assertNotNull(screen.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, row(list, 1, R.id.imgVideo).getVisibility());

        ImageView delete = screen.findViewById(R.id.delete);
        // The first click enters delete mode and swaps in the abort icon; in this mode a row tap
        // deletes that file instead of opening it.
        delete.performClick();
        assertEquals(R.drawable.ic_menu_delete_abort, shadowOf(delete.getDrawable()).getCreatedFromResId());
        row(list, 1, 0).performClick();
        assertFalse(video.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // A second click leaves delete mode and restores the plain delete icon.
        delete.performClick();
        assertEquals(R.drawable.ic_menu_delete, shadowOf(delete.getDrawable()).getCreatedFromResId());

        write(savedDir(), "newest.jpg", 0);
        // Background work is held back here, so the refresh can be observed between its background
        // step and its main-thread step.
        List<Runnable> background = holdBackgroundWork();
        pull((SwipeRefreshLayout) screen.findViewById(R.id.swipeToRefresh));
        // Running the held task leaves the adapter at zero, so the list is cleared before the
        // reload is published.
        background.get(0).run();
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper publishes the reload: newest.jpg, newer.jpg and older.png.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0, 0).performClick();
        List<?> opened = (List<?>) shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra(PanoramaSavedDetails.EXTRA_LIST_MODEL_STATUS);
        assertEquals("newest.jpg", ((PanoramaModelSaved) opened.get(0)).fileName);

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        // Nothing is written to the saved folder, so the screen starts with no files.
        PanoramaSavedStories screen = Robolectric.buildActivity(PanoramaSavedStories.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View empty = screen.findViewById(R.id.layoutEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getHeight() > 0);
    }
}
