package app.crypto.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.crypto.entry.exception.InvalidHeaderException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptoEntryFactoryTest {

    @Test
    public void eachVersionRoundTrips() {
        for (int version = 1; version <= 2; version++) {
            CryptoEntry entry = CryptoEntryFactory.create(version, true);
            entry.setKeyToken("tök");
            entry.setKeyVersion(300);
            entry.setEncryptType(5);
            entry.setExtraBytes(new byte[]{9, 8, 7});
            byte[] bytes = entry.toBytes();

            CryptoEntry read = CryptoEntryFactory.fromBytes(bytes, true);
            assertEquals(version, read.getProtocolVersion());
            assertEquals("tök", read.getHeader().getKeyToken());
            assertEquals(300, read.getHeader().getKeyVersion());
            assertEquals(5, read.getHeader().getEncryptType());
            assertArrayEquals(new byte[]{9, 8, 7}, read.getExtraBytes());
        }
        CryptoEntry v2 = CryptoEntryFactory.create(2, false);
        v2.setKeyToken("abc");
        assertEquals(21, v2.toBytes().length);
        assertEquals(0xCA, v2.toBytes()[12] & 0xFF);
        assertNull(CryptoEntryFactory.fromBytes(v2.toBytes(), false).getExtraBytes());
    }

    @Test(expected = InvalidHeaderException.class)
    public void changedHeaderFailsItsCrc() {
        CryptoEntry entry = CryptoEntryFactory.create(1, true);
        entry.setKeyToken("abc");
        byte[] bytes = entry.toBytes().clone();
        bytes[13] = 'x';
        CryptoEntryFactory.fromBytes(bytes, true);
    }
}
