/*
 * Registering under the "media" authority on construction means a test only needs to create one
 * before opening a screen to capture its media store deletes. Each delete is stored as one string,
 * while query, getType and insert give null and update gives 0.
 */
package melmerel.tools.melmerel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the media store's provider and records each row delete that reaches it. */
class MediaStoreRecorder extends ContentProvider {

    /**
     * Entries read "uri where args", the args joined by commas, for example the images URI, then
     * "_data=?", then a file path.
     */
    final List<String> deleted = new ArrayList<>();

    MediaStoreRecorder() {
        ShadowContentResolver.registerProviderInternal("media", this);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        deleted.add(uri + " " + where + " " + String.join(",", args));
        // Reports one row deleted on every call, whatever the where clause matches.
        return 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }
}
