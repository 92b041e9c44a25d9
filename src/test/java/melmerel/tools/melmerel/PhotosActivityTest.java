/*
 * Tests the grid screen that serves both the images and the videos folder: which paths it gathers
 * from a folder and its Sent subfolder, how cells differ between images and videos, how ticks
 * toggle and dim a cell, how deletion counts files and tells the media store, and where a clicked
 * cell is handed on. Real PNGs of chosen widths let a test tell which file a view shows, because
 * awaitImage compares the width of the bitmap shown.
 */
package melmerel.tools.melmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest extends ScreenTest {

    @Test
    public void imagesScreenShowsFolderAndSentFiles() throws Exception {
        // Both images are 7 wide, so cell 0 must show width 7 whichever file lands first.
        File own = image(MainActivity.imagesPath, "own.png", 7);
        File sent = image(MainActivity.imagesPath + "/Sent", "sent.png", 7);
        // A subfolder is made so the path check below proves folders are left out of photosPaths.
        new File(MainActivity.imagesPath, "Private").mkdirs();

        PhotosActivity photos = open(R.id.images, PhotosActivity.class);

        assertEquals(new HashSet<>(Arrays.asList(own.getPath(), sent.getPath())),
                new HashSet<>(photos.photosPaths));
        assertEquals(2, photos.gridView.getChildCount());
        View cell = photos.gridView.getChildAt(0);
        awaitImage((ImageView) cell.findViewById(R.id.thumbnailImageView), 7);
        // The play mark stays hidden for the images folder.
        assertEquals(View.GONE, cell.findViewById(R.id.play).getVisibility());
        assertNotNull(photos.interstitialAd);
    }

    @Test
    public void videosScreenShowsGlideThumbnailsWithPlayMark() throws Exception {
        // An empty file is enough: the test checks only that the thumbnail was handed to Glide,
        // not what it shows.
        file(MainActivity.videoPath, "clip.mp4");

        PhotosActivity videos = open(R.id.videos, PhotosActivity.class);

        View cell = videos.gridView.getChildAt(0);
        // Glide keeps its request as the view's tag, so a Request tag shows the video thumbnail
        // went through Glide.
        assertTrue(cell.findViewById(R.id.thumbnailImageView).getTag() instanceof Request);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.play).getVisibility());

        cell.performClick();
        assertHandedOn(videos, "video/*", videos.photosPaths.get(0));
    }

    @Test
    public void missingFolderGivesEmptyGrid() {
        // No files are made and emptyMediaFolders removed the folders, so the video folder is
        // missing and the adapter must hold no items.
        PhotosActivity photos = open(R.id.videos, PhotosActivity.class);
        assertEquals(0, photos.imageAdapter.getCount());
    }

    @Test
    public void tickMarkSwitchesAndDimsThumbnail() throws Exception {
        file(MainActivity.imagesPath, "a.jpg");
        PhotosActivity photos = open(R.id.images, PhotosActivity.class);
        View cell = photos.gridView.getChildAt(0);
        View tick = cell.findViewById(R.id.rememberMeCheckBox);
        ImageView thumbnail = cell.findViewById(R.id.thumbnailImageView);
        // assertEquals relies on PorterDuffColorFilter equality, which compares colour and mode.
        PorterDuffColorFilter dimmed = new PorterDuffColorFilter(
                photos.getResources().getColor(R.color.transblack), PorterDuff.Mode.SRC_ATOP);
        assertEquals(R.drawable.transcircle, backgroundOf(tick));

        tick.performClick();
        assertEquals(R.drawable.circle, backgroundOf(tick));
        assertEquals(dimmed, thumbnail.getColorFilter());
        // With a single file, ticking its one cell checks every path.
        assertEquals(photos.photosPaths, photos.imageAdapter.getCheckedItems());

        tick.performClick();
        assertEquals(R.drawable.transcircle, backgroundOf(tick));
        // Unticking sets a transparent filter with colour 0, not a null filter.
        assertEquals(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP), thumbnail.getColorFilter());
        assertTrue(photos.imageAdapter.getCheckedItems().isEmpty());
    }

    @Test
    public void deletesTickedFilesCountingOnlyThoseDeleted() throws Exception {
        File gone = file(MainActivity.imagesPath, "gone.jpg");
        File kept = file(MainActivity.imagesPath, "kept.jpg");
        File vanished = file(MainActivity.imagesPath + "/Sent", "vanished.jpg");
        MediaStoreRecorder mediaStore = new MediaStoreRecorder();
        PhotosActivity photos = open(R.id.images, PhotosActivity.class);
        // Ticks every cell except the kept file's, relying on cell i showing photosPaths index i.
        for (int i = 0; i < photos.photosPaths.size(); i++) {
            if (!photos.photosPaths.get(i).equals(kept.getPath())) {
                photos.gridView.getChildAt(i).findViewById(R.id.rememberMeCheckBox).performClick();
            }
        }
        // Removed after ticking, so deletion meets a ticked file that is no longer on disk.
        vanished.delete();

        photos.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ratenow).performClick();
        idle();

        assertFalse(gone.exists());
        assertTrue(kept.exists());
        // Two files were ticked but only gone.jpg was deleted, so the count reads one of two.
        assertEquals("1/2 Deleting files... ", shadowOf(photos.loading).getMessage().toString());
        // Exactly one media store row is deleted, by _data path, for gone.jpg; none for the
        // vanished or kept file.
        assertEquals(Arrays.asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=? "
                + gone.getPath()), mediaStore.deleted);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast sent is a media scanner request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertTrue(photos.isFinishing());
        assertEquals("Selected files deleted successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksForATickAndCancelKeepsFiles() throws Exception {
        File image = file(MainActivity.imagesPath, "a.jpg");
        PhotosActivity photos = open(R.id.images, PhotosActivity.class);

        photos.deleteButton.performClick();
        assertEquals("Select at least one file.", ShadowToast.getTextOfLatestToast());
        // No confirm dialog is built when nothing is ticked.
        assertNull(ShadowDialog.getLatestDialog());

        photos.gridView.getChildAt(0).findViewById(R.id.rememberMeCheckBox).performClick();
        photos.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave both the file and the screen in place.
        dialog.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(image.exists());
        assertFalse(photos.isFinishing());
    }

    @Test
    public void imageOpensInFullScreenViewer() throws Exception {
        // Widths 3 and 9 let the viewer's bitmap show which of the two files it loaded.
        image(MainActivity.imagesPath, "narrow.png", 3);
        image(MainActivity.imagesPath, "wide.png", 9);
        PhotosActivity photos = open(R.id.images, PhotosActivity.class);

        photos.gridView.getChildAt(1).performClick();
        Intent intent = shadowOf(photos).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), intent.getComponent().getClassName());
        // The extra is read back as Serializable since it travels as an ArrayList; it must hold
        // the whole list, with position 1.
        assertEquals(photos.photosPaths, intent.getSerializableExtra("MediaObjects"));
        assertEquals(1, intent.getIntExtra("Position", -1));

        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        // The expected width comes from the file at index 1 rather than a fixed 9, since grid
        // order is not fixed.
        awaitImage((ImageView) viewer.findViewById(R.id.fullImageView),
                ImageIO.read(new File(photos.photosPaths.get(1))).getWidth());
    }
}
