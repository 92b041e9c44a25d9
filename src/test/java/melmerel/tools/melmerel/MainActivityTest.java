package melmerel.tools.melmerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    @Test
    public void eachButtonOpensItsScreenOnItsFolder() {
        MainActivity main = launch();
        // The request made in onCreate must ask for read and then write storage, in that order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // The three arrays run in parallel; images and videos both open PhotosActivity and differ
        // only in the folder they pass.
        int[] buttons = {R.id.images, R.id.videos, R.id.audio};
        List<Class<? extends Activity>> screens =
                Arrays.asList(PhotosActivity.class, PhotosActivity.class, AudioActivity.class);
        String[] folders = {MainActivity.imagesPath, MainActivity.videoPath,
                MainActivity.audioPath};
        for (int i = 0; i < buttons.length; i++) {
            // click() already checks that the started intent names the expected screen; this adds
            // the folder check.
            assertEquals(folders[i], click(main, buttons[i], screens.get(i)).getStringExtra("PATH"));
        }
    }
}
