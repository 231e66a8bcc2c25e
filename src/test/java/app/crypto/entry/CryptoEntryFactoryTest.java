/*
 * Checks that CryptoEntryFactory parses one stored entry into its protocol version, header fields
 * and trailing bytes. It also checks that a header byte changed after encoding makes parsing throw
 * InvalidHeaderException instead of returning an entry.
 */
package app.crypto.entry;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.crypto.entry.exception.InvalidHeaderException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptoEntryFactoryTest {
    /** The first of app.transmit.Transmitter's entries, as the code's string form carries it. */
    private static final String TRANSMITTER_ENTRY = "ADQAAAAATOesfwABJGpuaXNnbWFpbkBjb20udml2by5hbmFseXRpY3MuZXhhbXBsZQACBY5sWsBQT1iTbbJSECKPkonYZS3xn2KbdtOSHmPdJy1yZfF0Fh3xymk0C44yRxZoAmf9zszUC8i_BF5lSChK0Hs";

    /**
     * The string is URL-safe Base64 with no padding and no line breaks, so all three flags are
     * needed to read it, '_' characters included.
     */
    private static byte[] entryBytes() {
        return Base64.decode(TRANSMITTER_ENTRY, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    @Test
    public void entryOfTheTreeIsParsed() {
        CryptoEntry entry = CryptoEntryFactory.fromBytes(entryBytes(), true);
        assertEquals(1, entry.getProtocolVersion());
        assertEquals(2, entry.getHeader().getKeyVersion());
        assertEquals(5, entry.getHeader().getEncryptType());
        // The bytes after the parsed parts are returned separately; the expected count is written
        // as a difference, 116 - 52 = 64.
        assertEquals(116 - 52, entry.getExtraBytes().length);
    }

    @Test(expected = InvalidHeaderException.class)
    public void changedHeaderFailsItsCrc() {
        byte[] bytes = entryBytes();
        // Overwrites one byte inside the header, so the header no longer passes validation; the
        // test expects the exception and checks no value.
        bytes[13] = 'x';
        CryptoEntryFactory.fromBytes(bytes, true);
    }
}
