/*
 * Encrypts 5000 seeded random bytes into a temp file the same way a downloaded video is written,
 * then reads the file back through EncryptedFileDataSourceFactory's data source from three start
 * positions. Each open reads to end of input in 700-byte chunks, and the result must equal the
 * plaintext from that position to the end.
 */
package com.evdevia.bambooplayer.helpers;

import android.net.Uri;

import com.evdevia.pvpclient.utils.PvpConstants;
import com.evdevia.pvpclient.utils.PvpKeyUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class EncryptedFileDataSourceFactoryTest {

    /** The offline player reads, from any position, what the download task wrote encrypted. */
    @Test
    public void readsTheDownloadedFileFromAnyPosition() throws Exception {
        // Key and IV come from the same PvpKeyUtils calls the player and the download use, so the
        // source can decrypt what was written.
        SecretKeySpec key = new SecretKeySpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SCHEME), "AES");
        IvParameterSpec iv = new IvParameterSpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SPEC));
        byte[] plain = new byte[5000];
        // Fixed seed 7, so every run writes the same bytes.
        new Random(7).nextBytes(plain);
        File file = File.createTempFile("offline", ".mp4");
        file.deleteOnExit();
        // as DownloadFileFromServerAsyncTask writes a video
        Cipher cipher = Cipher.getInstance(PvpConstants.CIPHER_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // Closing the CipherOutputStream calls doFinal, which writes the last block; reading
        // before the close would miss the tail.
        try (CipherOutputStream out = new CipherOutputStream(new FileOutputStream(file), cipher)) {
            out.write(plain);
        }

        // The same source is opened, read and closed once for each position.
        DataSource source = new EncryptedFileDataSourceFactory(key, iv, null).createDataSource();
        // 0 reads the whole file; 1234 = 77×16+2 and 4097 = 256×16+1 both start inside a 16-byte
        // AES block, so the source must decrypt from a point that is not on a block boundary.
        for (int position : new int[]{0, 1234, 4097}) {
            source.open(new DataSpec.Builder().setUri(Uri.parse(file.getAbsolutePath())).setPosition(position).build());
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[700];
            int n;
            // Expected lengths are 5000, 3766 and 903 bytes for the three positions.
            while ((n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                read.write(buffer, 0, n);
            }
            source.close();
            assertArrayEquals(Arrays.copyOfRange(plain, position, plain.length), read.toByteArray());
        }
    }
}
