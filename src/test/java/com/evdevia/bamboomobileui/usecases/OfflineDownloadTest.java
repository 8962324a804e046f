/*
 * Starts the server and loads its config into the PvpHelper singleton that the use cases read,
 * then downloads one entry through DownloadVideoFileUseCase, whose callback saves the result and
 * raises a flag. The test spins the main looper until that flag is set, reads the saved rows back,
 * and decrypts the stored video to compare it with a fresh fetch of the same URL.
 */
package com.evdevia.bamboomobileui.usecases;

import android.content.Context;
import android.os.Looper;

import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpConfig;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.utils.PvpConstants;
import com.evdevia.pvpclient.utils.PvpKeyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pvpserver.PvpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download an entry (video encrypted on the way, then its thumbnail), record it, list it; the
 * stored video decrypts with the player's key and IV to what the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    /**
     * Base of the URLs this test builds; it must match where PvpServer answers.
     */
    private static final String BASE = "http://127.0.0.1:8089";

    @Before
    public void startServer() throws Exception {
        // The config passes through its JSON string and PvpConfig.parseFromString, the same
        // parsing the app uses on a response.
        String config = PvpServer.start().data().get("config").toString();
        PvpHelper_.getInstance_(RuntimeEnvironment.getApplication()).setConfig(PvpConfig.parseFromString(config));
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    @Test
    public void downloadedEntryIsListedAndDecryptsWithThePlayersKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The entry is built by hand; only the fields the download and the saved row need are set.
        PvpEntry entry = new PvpEntry();
        entry.id = "0_ftr00001";
        entry.name = "Big River";
        entry.duration = 600;
        entry.thumbnailUrl = BASE + "/api/entry/0_ftr00001/thumbnail";
        String videoUrl = BASE + "/p/100/sp/10000/playManifest/entryId/0_ftr00001/flavorParamId/0/format/url/protocol/https/video.mp4";

        // A one-element array so the lambda can raise the flag.
        boolean[] done = {false};
        // The callback gets the downloaded entry and the local paths of the video and the
        // thumbnail, and saves all three as one row.
        DownloadVideoFileUseCase download = new DownloadVideoFileUseCase((downloaded, videoPath, imagePath) -> {
            new SaveEntryToDatabaseUseCase(context).save(videoPath, imagePath, downloaded);
            done[0] = true;
        }, context);
        download.setVideoUrl(videoUrl);
        download.setPvpEntry(entry);
        download.downloadVideo();
        // Idles the main looper and sleeps 25 ms per try, so at most 400 × 25 ms = 10 s of sleep;
        // a timeout fails nothing here, and the assertions below decide.
        for (int i = 0; i < 400 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        List<DownloadedEntry> list = new FetchAllDownloadedVideosUseCase(context).fetchAllVideos();
        // One row for one download.
        assertEquals(1, list.size());
        DownloadedEntry stored = list.get(0);
        assertEquals("Big River", stored.getName());
        assertEquals(600, stored.getDuration());
        assertTrue(new File(stored.getThumbnailLocalPath()).length() > 0);

        byte[] sent;
        // Fetches the video again, unencrypted, as the reference bytes.
        try (InputStream in = new URL(videoUrl).openStream()) {
            sent = in.readAllBytes();
        }
        Cipher cipher = Cipher.getInstance(PvpConstants.CIPHER_MODE);
        // The key and IV come from the same PvpKeyUtils calls the offline player uses, so a match
        // shows the player can read the file.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SCHEME), "AES"),
                new IvParameterSpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SPEC)));
        assertArrayEquals(sent, cipher.doFinal(Files.readAllBytes(new File(stored.getVideoLocalPath()).toPath())));
    }
}
