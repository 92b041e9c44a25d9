/*
 * Shows the files of one folder, named by the "PATH" intent extra, as a grid of selectable
 * thumbnails and deletes the ones the user picks. GetPhotos lists the folder on a background
 * thread into photosPaths, then builds the ImageAdapter on the UI thread. The adapter keeps a
 * check state for each position, which the delete button reads. After the custom dialog is
 * confirmed, removeFiles deletes each file, drops its MediaStore row, requests a media scan and
 * finishes the activity. An interstitial ad is loaded on create and shown as soon as it arrives.
 */
package melmerel.tools.melmerel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class PhotosActivity extends Activity {

  /**
   * Folder path taken from the intent, or null when no extras were passed. Comparing it with
   * MainActivity.videoPath picks Glide thumbnails and an external player; any other value picks
   * the image loader and FullScreenImage.
   */
  String pathExtra;
  GridView gridView;
  ImageButton deleteButton;
  ImageAdapter imageAdapter;
  InterstitialAd interstitialAd;
  /**
   * Filled by GetPhotos off the UI thread, then handed by reference to the adapter, so both share
   * one list.
   */
  ArrayList<String> photosPaths = new ArrayList<String>();
  /**
   * Stub and empty-URI images fall back to the launcher icon. RGB_565 stores two bytes per pixel
   * instead of four, and results are cached in memory and on disk.
   */
  private DisplayImageOptions options;
  /**
   * Created in removeFiles.onPreExecute and read later by its progress and post-execute callbacks.
   */
  ProgressDialog loading = null;
  ImageLoader imageLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photos);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      pathExtra = extras.getString("PATH");
    }

    imageLoader = ImageLoader.getInstance();
    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc()
            .build();
    gridView = findViewById(R.id.gridview);
    deleteButton = findViewById(R.id.addImageButton);
    // imageAdapter stays null until GetPhotos finishes, which is why the click handler below
    // checks it first; taps made before then do nothing.
    new GetPhotos().execute();
    deleteButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (imageAdapter != null) {
          ArrayList<String> checkedPaths = imageAdapter.getCheckedItems();
          if (checkedPaths.size() > 0) {
          showDeleteDialog(checkedPaths);
          } else {
            Toast.makeText(PhotosActivity.this, "Select at least one file.",
                Toast.LENGTH_LONG).show();
          }
        }
      }
    });
    showAD();
  }
  /**
   * Check state is kept by grid position rather than by path, so it only stays meaningful while
   * mList keeps its order.
   */
  public class ImageAdapter extends ArrayAdapter<String> {
    LayoutInflater mInflater;
    Context mContext;
    /**
     * Maps a position to its checked flag; positions never toggled read as false.
     */
    SparseBooleanArray booleanArray;
    ArrayList<String> mList = new ArrayList<String>();

    public ImageAdapter(Context context, int resourceId, ArrayList<String> list) {
      super(context, resourceId, list);
      mContext = context;
      mInflater = LayoutInflater.from(mContext);
      booleanArray = new SparseBooleanArray();
      mList = list;
    }

    /**
     * Walks positions in list order, so the result keeps the grid's order of files.
     */
    public ArrayList<String> getCheckedItems() {
      ArrayList<String> checkedPaths = new ArrayList<String>();

      for (int i = 0; i < mList.size(); i++) {
        if (booleanArray.get(i)) {
          checkedPaths.add(mList.get(i));
        }
      }

      return checkedPaths;
    }

    /**
     * Counts checked positions starting from 1, so with two checked items it returns 3.
     */
    public Integer getCheckedcounts() {
      Integer in = 1;
      for (int i = 0; i < mList.size(); i++) {
        if (booleanArray.get(i)) {
          in++;
        }
      }
      return in;
    }

    public Integer getCheckedCountForTextView() {
      Integer in = 0;
      for (int i = 0; i < mList.size(); i++) {
        if (booleanArray.get(i)) {
          in++;
        }
      }
      return in;
    }

    /**
     * Clears every flag, then invalidates the data set so visible cells redraw unchecked.
     */
    public void unselect() {

      booleanArray.clear();
      notifyDataSetInvalidated();
    }

    @Override public int getCount() {
      return mList.size();
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(final int position, View convertView,
        ViewGroup parent) {
      ViewHolder holder;

      // Inflates and caches the child views only for new cells; recycled cells reuse the holder
      // stored in their tag.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.imagegrid, null);
        holder = new ViewHolder();
        holder.thumbnailImageView =
            convertView.findViewById(R.id.thumbnailImageView);
        holder.playImageView =
            convertView.findViewById(R.id.play);
        holder.mCheckBox =
            convertView.findViewById(R.id.rememberMeCheckBox);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final String path = mList.get(position);
      try {
        if(pathExtra.equals(MainActivity.videoPath)) {
          Glide.with(PhotosActivity.this)
              .load(path)
              .into(holder.thumbnailImageView);
          holder.playImageView.setVisibility(View.VISIBLE);
        }else {
          imageLoader.displayImage("file://" + path, holder.thumbnailImageView, options);
          holder.playImageView.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }



      // Because cells are recycled, both the checkbox background and the tint have to be set on
      // every bind, or a reused cell would show the previous item's state.
      boolean checkState = booleanArray.get(position);
      if (checkState) {
        holder.mCheckBox.setBackgroundResource(R.drawable.circle);
        holder.thumbnailImageView.setColorFilter(getResources().getColor(R.color.transblack));
      } else {
        holder.mCheckBox.setBackgroundResource(R.drawable.transcircle);
        holder.thumbnailImageView.setColorFilter(Color.TRANSPARENT);
      }
      // Flips this position's flag and updates the visuals directly, without rebinding the cell.
      // The two ifs below test opposite conditions, so exactly one of them runs.
      holder.mCheckBox.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          boolean value = booleanArray.get(position);
          if (value) {
            v.setBackgroundResource(R.drawable.transcircle);
            holder.thumbnailImageView.setColorFilter(Color.TRANSPARENT);
          }if (!value) {
            v.setBackgroundResource(R.drawable.circle);
            holder.thumbnailImageView.setColorFilter(getResources().getColor(R.color.transblack));
          }
          booleanArray.put(position, value ? false : true);
          getCheckedCountForTextView();
        }
      });

      convertView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View view) {
          if (pathExtra.equals(MainActivity.videoPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            intent.setDataAndType(Uri.parse("file://" + path), "video/*");
            startActivityForResult(intent, 7);
          } else {
            Intent image_view_intent =
                new Intent(mContext, FullScreenImage.class);
            // Passes the whole list plus the tapped index, so the full-screen viewer can start at
            // that item among all of them.
            image_view_intent.putExtra("MediaObjects", mList);
            image_view_intent.putExtra("Position", position);
            startActivityForResult(image_view_intent, 1);
          }
        }
      });
      return convertView;
    }
  }

  static class ViewHolder {
    ImageView thumbnailImageView;
    ImageButton mCheckBox;
    ImageView playImageView;
  }

  public class GetPhotos extends AsyncTask<Void, Void, Void> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected Void doInBackground(Void... params) {
      // Clearing first keeps entries from an earlier run out of the list.
      photosPaths.clear();
      final File dirFile = new File(pathExtra);
      // listFiles returns null when the path is not a readable directory, which leaves the list
      // empty. Subdirectories are skipped, and the order is whatever listFiles returns.
      final File[] list = dirFile.listFiles();
      if (list != null) {
        for (int i = 0; i < list.length; i++) {
          final File subfile = list[i];
          if (!subfile.isDirectory()) {
            photosPaths.add(subfile.getPath());
          }
          Log.d("333", subfile.getPath());
        }
      }

      if(pathExtra.equals(MainActivity.imagesPath) || pathExtra.equals(MainActivity.videoPath)) {
        // "Sent" is appended straight to the path string with no separator added, and it is
        // scanned only for the two MainActivity folders.
        File sentFolder = new File(pathExtra + "Sent");
        final File[] sentlist = sentFolder.listFiles();
        if (sentlist != null) {
          for (int i = 0; i < sentlist.length; i++) {
            final File subfile = sentlist[i];
            if (!subfile.isDirectory()) {
              photosPaths.add(subfile.getPath());
            }
            Log.d("333", subfile.getPath());
          }
        }
      }
      return null;
    }

    @Override protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // Runs on the UI thread, so the adapter and grid can be touched safely here.
      imageAdapter =
          new ImageAdapter(PhotosActivity.this, R.layout.imagegrid,
              photosPaths);
      gridView.setAdapter(imageAdapter);
    }
  }



  public class removeFiles extends AsyncTask<Void, String, Void> {
    ArrayList<String> checkedPaths;

    /**
     * Takes the list built by getCheckedItems, a separate list from the adapter's own.
     */
    public removeFiles(ArrayList<String> checkedPaths) {
      this.checkedPaths = checkedPaths;
    }
    @Override protected void onPreExecute() {
      super.onPreExecute();
     
      try {
        loading = new ProgressDialog(PhotosActivity.this);
        loading.setMessage("Deleting files... ");
        loading.show();
      } catch (Exception e) {

      }
    }

    @Override protected Void doInBackground(Void... arg0) {

      // The total counts every selected path, but progress only advances on successful deletes.
      // With three files selected and one failing, the last message reads "2/3".
      int totalFilesToDelete = checkedPaths.size();
      int filesDeleted = 0;

      for (int i = 0; i < checkedPaths.size(); i++) {
        File file = new File(checkedPaths.get(i));
        // A failed delete is skipped without a message, and its MediaStore row is left in place.
        boolean deleted = file.delete();
        if (deleted) {
          
          try {
            // Drops the matching row from the MediaStore Video table on the videos folder, else
            // the Images table, by file path, so galleries stop listing the deleted file.
            getContentResolver().delete(pathExtra.equals(MainActivity.videoPath)
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
          } catch (Exception e) {
            e.printStackTrace();
          }
          
          filesDeleted++;
          publishProgress(filesDeleted + "/" + totalFilesToDelete);
        }
      }

      // From KitKat on, a scan request is sent for the external storage root. Older versions get a
      // media-mounted broadcast for the same root instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
        mediaScanIntent.setData(contentUri);
        PhotosActivity.this.sendBroadcast(mediaScanIntent);

      } else {
        PhotosActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                  + Environment.
                  getExternalStorageDirectory())));

      }

      return null;
    }

    @Override protected void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      // Produces messages such as "1/3 Deleting files... ".
      loading.setMessage(values[0] + " Deleting files... ");
    }

    @Override protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      
      try {
        if (loading.isShowing()) {
          loading.dismiss();
        }
        // The activity finishes instead of reloading the grid, so the caller sees the folder after
        // deletion.
        finish();
      } catch (Exception e) {

      }
      // The success toast is shown even when some deletes failed, since the task does not track
      // that.
      Toast.makeText(PhotosActivity.this, "Selected files deleted successfully.",
          Toast.LENGTH_LONG).show();
    }
  }


  /**
   * Builds a borderless full-width dialog from dialog_delete. Deletion starts only from its
   * confirm button, the view with id ratenow.
   */
  public void showDeleteDialog(final ArrayList<String> checkedPaths) {
    final Dialog alertDialog = new Dialog(PhotosActivity.this);
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.setContentView(R.layout.dialog_delete);
    alertDialog.getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Touches outside the dialog don't close it, so it ends only through its two buttons.
    alertDialog.setCanceledOnTouchOutside(false);
    TextView cancel = alertDialog.findViewById(R.id.cancel);
    TextView confirm = alertDialog.findViewById(R.id.ratenow);
    cancel.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        if (alertDialog.isShowing()) {
          alertDialog.dismiss();
        }
      }
    });

    confirm.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        if (alertDialog.isShowing()) {
          alertDialog.dismiss();
        }
        // The dialog is dismissed before the task starts, so the task's progress dialog is the
        // only one showing.
        new removeFiles(checkedPaths).execute();
      }
    });
    alertDialog.show();
  }

  public void showAD() {
    // instantiate Interstitial Ad objects
    interstitialAd = new InterstitialAd(PhotosActivity.this, getString(R.string.fb_ad_native));

    interstitialAd.setAdListener(new InterstitialAdListener() {
      @Override public void onInterstitialDismissed(Ad ad) {
      }

      @Override public void onError(Ad ad, AdError adError) {
      }

      @Override public void onAdLoaded(Ad ad) {
        // The ad is shown as soon as it loads, whatever the user is doing in the grid.
        interstitialAd.show();
      }

      @Override public void onAdClicked(Ad ad) {
      }

      @Override public void onInterstitialDisplayed(Ad ad) { }
    });
    interstitialAd.loadAd();
  }

  @Override protected void onDestroy() {
    // The null check covers a destroy that comes before showAD has created the ad.
    if(interstitialAd != null) {
      interstitialAd.destroy();
    }
    super.onDestroy();
  }
}
