/*
 * Serves encrypted local files to ExoPlayer. The factory gives each load a new source that shares
 * one key and IV. open positions the cipher's key stream at the requested byte, and read then
 * decrypts file bytes straight into the caller's buffer. The source keeps the file, cipher and
 * remaining count between open, read and close, so read needs a prior open.
 */
package com.evdevia.bambooplayer.helpers;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.evdevia.pvpclient.utils.PvpConstants;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the offline videos, which the download task writes encrypted (PvpConstants.CIPHER_MODE,
 * AES/CTR). In CTR mode every 16-byte block has its own counter (the IV plus the block number), so
 * a read can start anywhere in the file, as ExoPlayer's seeks need.
 */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {
    /**
     * The AES block size in bytes; counters, seeks and the skip in open all work in these units.
     */
    private static final int BLOCK = 16;

    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final TransferListener listener;

    public EncryptedFileDataSourceFactory(SecretKeySpec key, IvParameterSpec iv, TransferListener listener) {
        this.key = key;
        this.iv = iv;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        // Each call yields a separate source with its own file and cipher, so loads never share
        // stream state.
        EncryptedFileDataSource source = new EncryptedFileDataSource(key, iv);
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    static final class EncryptedFileDataSource extends BaseDataSource {
        private final SecretKeySpec key;
        private final IvParameterSpec iv;
        private RandomAccessFile file;
        private Cipher cipher;
        private Uri uri;
        private long bytesRemaining;
        /**
         * Reused ciphertext buffer; it only grows, to the largest read asked for so far.
         */
        private byte[] encrypted = new byte[0];
        /**
         * Set once transferStarted has run, so close reports transferEnded only after a matching
         * start.
         */
        private boolean opened;

        EncryptedFileDataSource(SecretKeySpec key, IvParameterSpec iv) {
            super(/* isNetwork= */ false);
            this.key = key;
            this.iv = iv;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            file = new RandomAccessFile(uri.getPath(), "r");
            // E.g. position 100 gives block 6, which starts at byte 96.
            long block = dataSpec.position / BLOCK;
            try {
                cipher = Cipher.getInstance(PvpConstants.CIPHER_MODE);
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(counter(iv.getIV(), block)));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            file.seek(block * BLOCK);
            // the bytes of the first block before the position only advance the key stream
            int skip = (int) (dataSpec.position % BLOCK);
            byte[] head = new byte[skip];
            file.readFully(head);
            cipher.update(head);

            long available = file.length() - dataSpec.position;
            if (available < 0) {
                throw new DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
            }
            // With a 1000-byte file and position 100, an unset length gives 900 and a length of
            // 500 gives 500.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? available : Math.min(dataSpec.length, available);
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // Capping at bytesRemaining keeps the read inside the range that open computed.
            int wanted = (int) Math.min(bytesRemaining, length);
            if (encrypted.length < wanted) {
                encrypted = new byte[wanted];
            }
            int read = file.read(encrypted, 0, wanted);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            try {
                // The cipher outputs one byte per input byte, so the returned count matches the
                // bytes read. The caller's buffer must have that much room from offset on.
                read = cipher.update(encrypted, 0, read, buffer, offset);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            bytesRemaining -= read;
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            // The finally block clears the fields and reports the end even if closing the file
            // throws.
            uri = null;
            try {
                if (file != null) {
                    file.close();
                }
            } finally {
                file = null;
                cipher = null;
                if (opened) {
                    opened = false;
                    transferEnded();
                }
            }
        }

        /** The CTR counter of a block: the IV read as a 128-bit number, plus the block number. */
        static byte[] counter(byte[] iv, long block) {
            // The IV is read as unsigned, so a high first byte is not taken as negative.
            // toByteArray may add a leading sign byte or give fewer than 16 bytes.
            byte[] sum = new BigInteger(1, iv).add(BigInteger.valueOf(block)).toByteArray();
            byte[] out = new byte[BLOCK];
            int n = Math.min(BLOCK, sum.length);
            // The low 16 bytes are copied right-aligned and a shorter sum is zero-padded on the
            // left, so a sum past 128 bits wraps around.
            System.arraycopy(sum, sum.length - n, out, BLOCK - n, n);
            return out;
        }
    }
}
