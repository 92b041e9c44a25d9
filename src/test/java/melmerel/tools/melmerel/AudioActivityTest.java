/*
 * Checks the Audio screen as opened from the launcher's audio button: it must list files from both
 * the audio folder and its Sent subfolder, hand a clicked row to another app as audio, and delete
 * a ticked file only after the confirm dialog. Files are created before open() so they are already
 * on disk when the screen is built.
 */
package melmerel.tools.melmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest extends ScreenTest {

    @Test
    public void audioScreenListsFolderAndSentNamesAndHandsThemOn() throws Exception {
        file(MainActivity.audioPath, "voice.opus");
        // audioPath already ends with "/", and java.io.File collapses the doubled slash, so this
        // names the Sent subfolder.
        file(MainActivity.audioPath + "/Sent", "song.mp3");

        AudioActivity audio = open(R.id.audio, AudioActivity.class);

        // Names go into a set because the test fixes no row order, only that both files, one from
        // each folder, appear.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < audio.listview.getChildCount(); i++) {
            View row = audio.listview.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.audiofilename)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("voice.opus", "song.mp3")), names);
        assertNotNull(audio.interstitialAd);

        audio.listview.getChildAt(0).performClick();
        assertHandedOn(audio, "audio/*", audio.audioPaths.get(0));
    }

    @Test
    public void tickedAudioFileIsDeleted() throws Exception {
        File voice = file(MainActivity.audioPath, "voice.opus");
        AudioActivity audio = open(R.id.audio, AudioActivity.class);
        // With nothing ticked, delete only toasts and asks for a selection.
        audio.deleteButton.performClick();
        assertEquals("Select at least one file.", ShadowToast.getTextOfLatestToast());

        View tick = audio.listview.getChildAt(0).findViewById(R.id.rememberMeCheckBox);
        // Each click flips the tick: circle when ticked, transcircle when not, so three clicks
        // leave the file ticked.
        tick.performClick();
        assertEquals(R.drawable.circle, backgroundOf(tick));
        tick.performClick();
        assertEquals(R.drawable.transcircle, backgroundOf(tick));
        tick.performClick();
        audio.deleteButton.performClick();
        // ratenow is the dialog's go-ahead button; idle() then runs the deletion, since ScreenTest
        // makes AsyncTasks run on the main looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.ratenow).performClick();
        idle();

        assertFalse(voice.exists());
        // The message counts files actually deleted over files ticked, here one of one.
        assertEquals("1/1 Deleting files... ", shadowOf(audio.loading).getMessage().toString());
        assertTrue(audio.isFinishing());
        assertEquals("Selected files deleted successfully.", ShadowToast.getTextOfLatestToast());
    }
}
