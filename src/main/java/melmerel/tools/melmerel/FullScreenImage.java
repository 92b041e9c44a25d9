package melmerel.tools.melmerel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Shows full size the image at "Position" in the "MediaObjects" list of paths that the Images
 * screen hands over.
 */
public class FullScreenImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("MediaObjects");
        int position = getIntent().getIntExtra("Position", 0);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        imageLoader.displayImage("file://" + paths.get(position),
                (ImageView) findViewById(R.id.fullImageView));
    }
}
