/*
 * Tests the screen that lists the APK files on a removable card and hands a tapped one to the
 * package installer. It also covers the mount broadcast that opens that screen, and the case with
 * no APK on the card. Each test mounts a fake card with mountTfCard, then starts the activity or
 * sends the broadcast, and reads the started intents or toasts through Robolectric shadows.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TfcardActivityTest {

    /**
     * Creates a card folder in the cache directory, registers it with the shadow StorageManager as
     * a mounted removable volume, and puts an empty file on it for each name. mkdirs returns false
     * on an existing folder, so this can run only once per test.
     */
    private static File mountTfCard(String... files) throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tfcard");
        assertTrue(card.mkdirs());
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("tfcard", card, "TF", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        for (String name : files) {
            assertTrue(new File(card, name).createNewFile());
        }
        return card;
    }

    @Test
    public void listsTheApkFilesOfTheCardAndInstallsTheOneTapped() throws Exception {
        File card = mountTfCard("game.apk", "notes.txt", "story.apk");
        TfcardActivity activity = Robolectric.setupActivity(TfcardActivity.class);
        ListView list = activity.findViewById(R.id.lv_names);

        Set<String> rows = new HashSet<>();
        // Rows are built through the adapter's getView, so the numbered labels are read exactly as
        // the list would show them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
            rows.add(row.getText().toString());
        }
        String first = (String) list.getAdapter().getItem(0);
        // Of the three files, only the two ending in .apk are listed, numbered from 1. The order
        // of a folder listing is not fixed, so both orders pass.
        assertTrue(rows.equals(new HashSet<>(Arrays.asList("1. game.apk", "2. story.apk")))
                || rows.equals(new HashSet<>(Arrays.asList("1. story.apk", "2. game.apk"))));

        shadowOf(list).performItemClick(0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point at the file on the card named by the first adapter item.
        assertEquals(Uri.fromFile(new File(card, first)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aMountedCardOpensTheInstaller() throws Exception {
        mountTfCard("game.apk");
        // Robolectric registers the manifest's receivers by their actions alone, so no card path is sent
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TfcardActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutApkFilesItSaysSoAndCloses() throws Exception {
        mountTfCard("notes.txt");
        TfcardActivity activity = Robolectric.setupActivity(TfcardActivity.class);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.tip_tfcardnoapkfiles), ShadowToast.getTextOfLatestToast());
    }
}
