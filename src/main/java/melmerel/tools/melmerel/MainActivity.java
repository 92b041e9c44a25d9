package melmerel.tools.melmerel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

/**
 * The launcher: opens the Images, Videos or Audio screen on the chat app's media folder, passed as
 * the "PATH" extra. Each folder ends with "/", since the screens append "Sent" to name the Sent
 * subfolder.
 */
public class MainActivity extends Activity {

    public static String imagesPath =
            Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/";
    public static String videoPath =
            Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/";
    public static String audioPath =
            Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From API 23 on, the storage permissions that the manifest declares are granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        openOnClick(R.id.images, PhotosActivity.class, imagesPath);
        openOnClick(R.id.videos, PhotosActivity.class, videoPath);
        openOnClick(R.id.audio, AudioActivity.class, audioPath);
    }

    private void openOnClick(int buttonId, final Class<? extends Activity> screen, final String path) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen).putExtra("PATH", path));
            }
        });
    }
}
