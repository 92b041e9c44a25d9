/*
 * Lists the plain files of a folder passed in the "PATH" intent extra, lets the user mark some of
 * them, and deletes the marked ones after a confirmation dialog. onCreate starts GetAudios, which
 * fills audioPaths in the background and then wraps that list in an AudioAdapter. The delete
 * button reads the adapter's marked paths, showDeleteDialog asks for confirmation, and removeFiles
 * deletes the files, requests a media rescan and finishes the activity. Marks are kept in the
 * adapter's SparseBooleanArray, keyed by list position, and the progress dialog is shared through
 * the loading field. An interstitial ad is loaded in onCreate, shown once loaded, and destroyed in
 * onDestroy.
 */
package melmerel.tools.melmerel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;

public class AudioActivity extends Activity {

    String pathExtra;
    ListView listview;
    AudioAdapter audioAdapter;
    /**
     * GetAudios clears and refills this list, then passes the same list object to the adapter as
     * mList, so the positions in the adapter's selection array index straight into it.
     */
    ArrayList<String> audioPaths = new ArrayList<String>();
    /**
     * Created in removeFiles.onPreExecute and read later by that task's onProgressUpdate and
     * onPostExecute.
     */
    ProgressDialog loading = null;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audios);
        // The "PATH" extra is required: GetAudios builds a File from pathExtra and calls equals on
        // it, so a missing extra leaves pathExtra null there.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            pathExtra = b.getString("PATH");
        }

        listview = findViewById(R.id.listview);
        deleteButton = findViewById(R.id.addImageButton);

        // The listing runs asynchronously, so the click listener below can fire while the adapter
        // is still unset.
        new GetAudios().execute();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // audioAdapter is only set in GetAudios.onPostExecute, so taps before the listing
                // finishes do nothing.
                if (audioAdapter != null) {
                    ArrayList<String> checkedPaths = audioAdapter.getCheckedItems();
                    if (checkedPaths.size() > 0) {
                        showDeleteDialog(checkedPaths);
                    } else {
                        Toast.makeText(AudioActivity.this, "Select at least one file.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        showAD();
    }

    ImageButton deleteButton;

    /**
     * Builds a full-width, titleless dialog from dialog_delete. A touch outside it does not close
     * it. Cancel only dismisses it; confirm dismisses it and then deletes checkedPaths.
     */
    public void showDeleteDialog(final ArrayList<String> checkedPaths) {

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_delete);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);

        TextView cancel = alertDialog.findViewById(R.id.cancel);
        TextView confirm = alertDialog.findViewById(R.id.ratenow);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The confirm dialog is dismissed first, so the progress dialog opened in
                // removeFiles.onPreExecute is the one left on screen.
                new removeFiles(checkedPaths).execute();
            }
        });
        alertDialog.show();
    }

    /**
     * Runs the folder scan off the main thread and builds the adapter on the main thread once the
     * scan is done.
     */
    public class GetAudios extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            //Files of the selected folder
            audioPaths.clear();
            File file = new File(pathExtra);
            // listFiles returns null when the path is not a readable directory, so a bad path
            // gives an empty list rather than an exception.
            File[] list = file.listFiles();
            if (list != null) {

                for (int i = 0; i < list.length; i++) {
                    File subfile = list[i];
                    // Only direct, non-directory children are listed: subfolders are skipped, not
                    // descended into, though every entry is still logged.
                    if (!subfile.isDirectory()) {
                        audioPaths.add(subfile.getPath());
                    }
                    Log.d("333", subfile.getPath());
                }
            }

            // For the folder equal to MainActivity.audioPath, files from the "Sent" path are
            // added too. The name is joined with no separator, so "/a/Audio/" gives
            // "/a/Audio/Sent" and "/a/Audio" gives "/a/AudioSent".
            if (pathExtra.equals(MainActivity.audioPath)) {
                //Files of the matching "Sent" folder
                File sentFolder = new File(pathExtra + "Sent");
                // A missing "Sent" folder also yields null here and adds nothing.
                File[] sentlist = sentFolder.listFiles();
                if (sentlist != null) {

                    for (int i = 0; i < sentlist.length; i++) {
                        File subfile = sentlist[i];
                        if (!subfile.isDirectory()) {
                            audioPaths.add(subfile.getPath());
                        }
                        Log.d("333", subfile.getPath());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The row resource passed here goes to ArrayAdapter, but getView inflates
            // list_item_audio itself.
            audioAdapter = new AudioAdapter(AudioActivity.this, R.layout.list_item_audio, audioPaths);
            listview.setAdapter(audioAdapter);
        }
    }

    public void showAD() {
        // The placement id comes from the fb_ad_native string resource.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_native));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            // The ad is shown as soon as it finishes loading, with no further user action.
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {

        // showAD always runs in onCreate, so this is set unless the activity is destroyed before
        // that point.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Selection is held per position in booleanArray. Positions that were never put read as false,
     * so a fresh adapter has nothing selected.
     */
    public class AudioAdapter extends ArrayAdapter<String> {
        LayoutInflater mInflater;
        Context mContext;
        SparseBooleanArray booleanArray;
        ArrayList<String> mList = new ArrayList<String>();

        public AudioAdapter(Context context, int resourceId, ArrayList<String> list) {
            super(context, resourceId, list);

            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            mList = list;
        }

        /**
         * Walks positions 0 to size-1 and collects the paths whose flag is true, so with [a, b, c]
         * and only position 1 set it returns [b]. With no marks it returns an empty list, which
         * makes the delete button show its toast.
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
         * The count starts at 1, not 0, so two marked rows return 3.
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

        /**
         * Counts marked rows from 0, so two marked rows return 2.
         */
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
         * Clears every flag and invalidates the list, so each row is rebound with the unmarked
         * background.
         */
        public void unselect() {
            booleanArray.clear();
            notifyDataSetInvalidated();
        }

        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder;

            // A row is inflated and its holder built only when no recycled view is given.
            // Otherwise the holder cached in the tag is reused and no lookup is needed.
            if (view == null) {
                // Inflate View
                view = mInflater.inflate(R.layout.list_item_audio, null);
                holder = new ViewHolder();
                // initialize your view holder elements
                holder.audiofilename = view.findViewById(R.id.audiofilename);
                holder.mCheckBox = view.findViewById(R.id.rememberMeCheckBox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // set your values
            final String path = mList.get(position);
            holder.audiofilename.setText(new File(path).getName());

            // The background is set on every bind, because a recycled row still shows the mark of
            // the position it last displayed.
            boolean checkState = booleanArray.get(position);


            if (checkState) {
                holder.mCheckBox.setBackgroundResource(R.drawable.circle);
            } else {
                holder.mCheckBox.setBackgroundResource(R.drawable.transcircle);
            }
            // The listener is replaced on each bind so that it captures the current position. It
            // flips that position's flag and swaps the background in place without rebinding the
            // list.
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean value = booleanArray.get(position);
                    if (value)
                        view.setBackgroundResource(R.drawable.transcircle);

                    if (!value)
                        view.setBackgroundResource(R.drawable.circle);

                    booleanArray.put(position, !value);
                    getCheckedCountForTextView().intValue();

                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    intent.setDataAndType(Uri.parse("file://" + path), "audio/*");
                    startActivityForResult(intent, 7);
                }
            });
            return view;
        }
    }

    static class ViewHolder {
        TextView audiofilename;
        ImageButton mCheckBox;
    }

    /**
     * Deletes the given paths off the main thread, reports progress in the shared dialog, and
     * closes the activity when it is done.
     */
    public class removeFiles extends AsyncTask<Void, String, Void> {

        ArrayList<String> checkedPaths = new ArrayList<String>();

        public removeFiles(ArrayList<String> checkedPaths) {
            this.checkedPaths = checkedPaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // loading is assigned before show, so later callbacks can still reach the dialog.
                loading = new ProgressDialog(AudioActivity.this);
                loading.setMessage("Deleting files... ");
                loading.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            int totalFilesToDelete = checkedPaths.size();
            int filesDeleted = 0;
            for (int i = 0; i < checkedPaths.size(); i++) {

                File file = new File(checkedPaths.get(i));
                // A failed delete is skipped entirely: its media store row is not removed, and it
                // is neither counted nor reported.
                boolean deleted = file.delete();
                if (deleted) {
                    try {
                        // Removes the media store audio row whose DATA column equals the deleted path.
                        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{file.getPath()});
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                    filesDeleted++;
                    // With three paths of which two are deleted, the messages are "1/3" and "2/3".
                    // onProgressUpdate prefixes them to the dialog text, for example "2/3 Deleting
                    // files... ".
                    publishProgress(filesDeleted + "/" + totalFilesToDelete);
                }
            }

            // On KitKat and later, a scan-file broadcast for the external storage root is sent.
            // Older releases get a media-mounted broadcast for the same root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            loading.setMessage(values[0] + " Deleting files... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed and the activity finished before the toast is shown. The
            // toast appears whatever number of files was actually deleted, including zero.
            super.onPostExecute(aVoid);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                finish();
            } catch (Exception e) {
            }
            Toast.makeText(AudioActivity.this, "Selected files deleted successfully.", Toast.LENGTH_LONG).show();
        }
    }

}
