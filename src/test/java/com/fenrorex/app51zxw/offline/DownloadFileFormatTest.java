/*
 * Builds a file in the download format by hand and checks that the app's decoder gives back the
 * original bytes. The key is derived as the class comment states. The file is written as head,
 * type byte, both key blocks, padding and XOR body. It is read back in the order the player's
 * cache thread uses: the 7-byte head checked by FileDecodeSecretKey, one type byte read, then
 * FileDecodeHandle decoding the rest into a second file that must equal the plain data.
 */
package com.fenrorex.app51zxw.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.fenrorex.app51zxw.model.decode.FileDecodeHandle;
import com.fenrorex.app51zxw.model.decode.FileDecodeSecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

/** The downloaded-video file format: "51zxw00", the type byte, 8 + 8 key bytes, 32 padding bytes, the XOR body. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileFormatTest {

    @Test
    public void decoderGivesBackThePlainBytesOfAFileInTheFormat() throws Exception {
        // A fixed seed makes the data, blocks and key the same on every run.
        Random random = new Random(7);
        byte[] plain = new byte[1_000_000]; // more than the decoder's 819,200-byte chunk
        random.nextBytes(plain);
        byte[] head = new byte[8], last = new byte[8];
        random.nextBytes(head);
        random.nextBytes(last);
        int type = 3;
        // the key: MD5 of the two blocks as hex (bytes reversed, upper case); 10 bytes from offset 3/5/8/10/15 by type
        StringBuilder hex = new StringBuilder();
        for (byte[] block : new byte[][]{head, last}) {
            // Each block is appended in reverse byte order as two upper-case hex digits per byte,
            // so the 8 + 8 bytes give a 32-character string.
            for (int i = block.length - 1; i >= 0; i--) hex.append(String.format("%02X", block[i] & 0xff));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(hex.toString().getBytes(StandardCharsets.US_ASCII));
        byte[] key = new byte[10];
        // The table is indexed by type - 1, so type 3 starts at offset 8: the key is digest[8..15]
        // followed by digest[0] and digest[1], wrapping modulo 16.
        for (int i = 0; i < 10; i++) key[i] = digest[(new int[]{3, 5, 8, 10, 15}[type - 1] + i) % 16];
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("51zxw".getBytes(StandardCharsets.US_ASCII));
        // After the 5-character prefix, two more bytes finish the 7-byte head, and the third byte
        // is the type the decoder reads next.
        file.write(new byte[]{0, 0, (byte) type});
        file.write(head);
        file.write(last);
        // 32 zero padding bytes, so the body starts at offset 5 + 3 + 16 + 32 = 56.
        file.write(new byte[32]);
        // Body byte i is XORed with key[i % 10], so the 10-byte key repeats through the whole
        // body.
        for (int i = 0; i < plain.length; i++) file.write(plain[i] ^ key[i % 10]);
        File encoded = File.createTempFile("lesson", ".flv");
        Files.write(encoded.toPath(), file.toByteArray());

        // read as download.OfflineCacheThread does
        File decoded = File.createTempFile("cache", ".flv");
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(encoded));
        FileOutputStream save = new FileOutputStream(decoded);
        BufferedOutputStream out = new BufferedOutputStream(save);
        byte[] headBytes = new byte[7];
        in.read(headBytes);
        FileDecodeSecretKey secretKey = FileDecodeSecretKey.getInstance();
        // The head check must accept the 7 bytes read; the stream is now at the type byte.
        assertTrue(secretKey.CallEncodeHead(headBytes));
        int enctype = in.read();
        // The input is now positioned at the 16 key bytes, and the head and type read above go
        // along to the decoder with both the buffered output and the file's channel.
        new FileDecodeHandle().exeDecode(null, null, secretKey.getEnctype(102), in, out, save.getChannel(), headBytes, enctype);
        // Closing the buffered stream flushes it before the decoded file is read back.
        out.close();
        in.close();
        assertArrayEquals(plain, Files.readAllBytes(decoded.toPath()));
    }
}
