package melmerel.tools.melmerel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Starts the app as the launcher does and opens its screens through MainActivity's buttons. */
abstract class ScreenTest {

    @Before
    public void emptyMediaFolders() throws IOException {
        // The screens' AsyncTasks then run in step with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The folders are static, so they outlive a test: each starts from empty ones.
        Path media = new File(MainActivity.imagesPath).getParentFile().toPath();
        if (Files.exists(media)) {
            try (Stream<Path> paths = Files.walk(media)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("melmerel.tools.melmerel");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Clicks a MainActivity button and returns the intent it starts, which must name screen. */
    static Intent click(MainActivity main, int buttonId, Class<? extends Activity> screen) {
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks a MainActivity button and starts the screen it asks for. */
    static <T extends Activity> T open(int buttonId, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, click(launch(), buttonId, screen)).setup().get();
        idle();
        return activity;
    }

    /** The file at path was handed to other apps to view as the given type. */
    static void assertHandedOn(Activity activity, String type, String path) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals("file://" + path, view.getData().toString());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File file(String folder, String name) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** A real PNG as wide as given, to tell which file a view shows. */
    static File image(String folder, String name, int width) throws IOException {
        File file = file(folder, name);
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Waits for the image loader's threads until the view shows the image of that width. */
    static void awaitImage(ImageView view, int width) throws InterruptedException {
        for (int i = 0; i < 100 && widthShown(view) != width; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(width, widthShown(view));
    }

    private static int widthShown(ImageView view) {
        BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
        return shown == null ? 0 : shown.getBitmap().getWidth();
    }

    static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
