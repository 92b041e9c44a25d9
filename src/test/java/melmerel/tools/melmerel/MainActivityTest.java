package melmerel.tools.melmerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    @Test
    public void eachButtonOpensItsScreenOnItsFolder() {
        MainActivity main = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        int[] buttons = {R.id.images, R.id.videos, R.id.audio};
        Class<?>[] screens = {PhotosActivity.class, PhotosActivity.class, AudioActivity.class};
        String[] folders = {MainActivity.imagesPath, MainActivity.videoPicPath,
                MainActivity.audioPicPath};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(folders[i], intent.getStringExtra("PATH"));
        }
    }
}
