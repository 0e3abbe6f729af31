/*
 * Checks PanoramaUtility's static helpers against real folders. Status listing keeps only recent
 * images and videos that are not yet saved, and saved listing keeps every saved file. Listing must
 * still work when a plain file blocks the Pictures path. The copy, exists and delete helpers are
 * checked in the saved folder, and the dp and pixel conversions at xxhdpi. The tests also check
 * the themed clickable backgrounds and the rotate-down transformer's geometry.
 */
package developer.dreamforloves.com.whatsappdownloader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;

import developer.dreamforloves.com.whatsappdownloader.PanoramaTestBase;
import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PanoramaUtilityTest extends PanoramaTestBase {

    @Test
    public void listFileTakesRecentUnsavedStatusesOrEverySavedFile() throws Exception {
        // old.png at 25 hours is too old and note.txt is neither image nor video. saved.jpg is
        // skipped because a file of that name is already in the saved folder. That leaves hour.jpg
        // at 1 hour and day.mp4 at 23 hours, in that order.
        write(statusDir(), "old.png", 25 * HOUR);
        write(statusDir(), "note.txt", 0);
        write(statusDir(), "day.mp4", 23 * HOUR);
        write(statusDir(), "hour.jpg", HOUR);
        write(statusDir(), "saved.jpg", 0);
        write(savedDir(), "saved.jpg", 30 * HOUR);
        ArrayList<PanoramaModelStatus> list = new ArrayList<>();

        PanoramaUtility.getListFile(PanoramaUtility.STATUS_WHATSAPP, list);
        assertEquals(2, list.size());
        assertEquals("hour.jpg", list.get(0).fileName);
        assertEquals(PanoramaUtility.FILE_TYPE_IMAGE, list.get(0).fileType);
        assertEquals("day.mp4", list.get(1).fileName);
        assertEquals(PanoramaUtility.FILE_TYPE_VIDEO, list.get(1).fileType);

        // The same list is passed again and ends with one entry, so the call replaces its contents
        // instead of appending; the 30-hour-old saved file is kept, so saved files have no age
        // limit.
        PanoramaUtility.getListFile(PanoramaUtility.STATUS_SAVED, list);
        assertEquals(1, list.size());
        assertEquals("saved.jpg", list.get(0).fileName);
    }

    @Test
    public void listFileKeepsStatusesWhenTheSavedFolderCannotBeMade() throws Exception {
        write(statusDir(), "a.jpg", 0);
        // A plain file named Pictures takes the path, so no directory can be made there or below
        // it, yet both status listings must still return a.jpg.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures").createNewFile());
        ArrayList<PanoramaModelStatus> statuses = new ArrayList<>();
        PanoramaUtility.getListFile(PanoramaUtility.STATUS_WHATSAPP, statuses);
        assertEquals(1, statuses.size());
        ArrayList<PanoramaModelSaved> saved = new ArrayList<>();
        PanoramaUtility.getListFileModelSaved(PanoramaUtility.STATUS_WHATSAPP, saved);
        assertEquals(1, saved.size());
    }

    @Test
    public void copyChecksAndDeletesInTheSavedFolder() throws Exception {
        File status = write(statusDir(), "a.jpg", 0);
        assertTrue(PanoramaUtility.copyFileInSavedDir(status.getPath()));
        assertTrue(PanoramaUtility.isFileExistInSavedDir("a.jpg"));
        // A missing source makes the copy return false and leaves nothing behind in the saved
        // folder.
        assertFalse(PanoramaUtility.copyFileInSavedDir(new File(statusDir(), "missing.jpg").getPath()));
        assertFalse(PanoramaUtility.isFileExistInSavedDir("missing.jpg"));

        assertTrue(PanoramaUtility.deleteFileInSavedDir(new File(savedDir(), "a.jpg").getPath()));
        assertFalse(PanoramaUtility.isFileExistInSavedDir("a.jpg"));
        // Deleting a file that is already gone still returns true.
        assertTrue(PanoramaUtility.deleteFileInSavedDir(new File(savedDir(), "a.jpg").getPath()));
        assertTrue(status.exists());

        File saved = savedDir();
        // The folder is captured before the call so that its absence can be checked after it is
        // removed.
        assertTrue(PanoramaUtility.deleteSavedDir());
        assertFalse(saved.exists());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndPixelsConvertAtTheScreenDensityTruncating() {
        Context context = RuntimeEnvironment.getApplication();
        // At xxhdpi the density is 3, so 10 dp gives 30 px, and 31 px gives 31 / 3 = 10.33,
        // truncated to 10 dp.
        assertEquals(30, PanoramaUtility.convertDpToPixel(10, context));
        assertEquals(10, PanoramaUtility.convertPixelsToDp(31, context));
    }

    @Test
    public void clickableBackgroundsComeFromTheAppTheme() {
        // The theme wrapper lets the theme attributes resolve; each helper must return a nonzero
        // resource id.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        assertNotEquals(0, PanoramaUtility.getClickableBG(context));
        assertNotEquals(0, PanoramaUtility.getClickableBGBorderLessIfGreaterThan21(context));
    }

    @Test
    public void rotateDownTurnsPagesAboutTheirBottomMiddle() {
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 100, 200);
        // On a 100 by 200 page at position -0.5, the rotation is -0.5 × 18.75 = -9.375 degrees.
        // The pivot is the bottom middle, (50, 200), and there is no sideways shift.
        new PanoramaRotateDownTransformer().transformPage(page, -0.5f);
        assertEquals(-9.375f, page.getRotation(), 0.001f);
        assertEquals(50f, page.getPivotX(), 0f);
        assertEquals(200f, page.getPivotY(), 0f);
        assertEquals(0f, page.getTranslationX(), 0f);
    }
}
