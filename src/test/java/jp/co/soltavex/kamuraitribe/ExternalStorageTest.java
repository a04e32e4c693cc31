/*
 * Checks the external-storage key/value calls made through jni: strings and bytes round-trip, the
 * stored file does not hold the plain string, and missing, deleted or cleared keys return the
 * caller's default.
 */
package jp.co.soltavex.kamuraitribe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ExternalStorageTest extends GameTest {
    @Test
    public void stringIsStoredEncryptedAndBytesRoundTrip() throws Exception {
        start();
        jni("setStringForKeyExternalStorage", "save", "gold=12345");
        assertEquals("gold=12345", jni("getStringForKeyExternalStorage", "save", "none"));
        // Location of the file written for key "save" under the app's "-ext/.external" folder.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "-ext/.external/save");
        // The file must not contain the plain value, showing the stored bytes differ from the
        // string.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("gold=12345"));
        // Holds 0, newline, carriage return and 0xff, so any text or line-ending conversion would
        // break the round trip.
        byte[] data = {0, 1, 10, 13, (byte) 0xff};
        jni("setDataForKeyExternalStorage", "blob", data);
        assertArrayEquals(data, (byte[]) jni("getDataForKeyExternalStorage", "blob", null));
    }

    @Test
    public void missingDeletedAndClearedKeysGiveTheDefault() throws Exception {
        start();
        byte[] none = {9};
        assertEquals("def", jni("getStringForKeyExternalStorage", "missing", "def"));
        // assertSame requires the very default array object back, not a copy.
        assertSame(none, jni("getDataForKeyExternalStorage", "missing", none));
        jni("setStringForKeyExternalStorage", "gone", "x");
        jni("deleteForKeyExternalStorage", "gone");
        assertEquals("def", jni("getStringForKeyExternalStorage", "gone", "def"));
        jni("setStringForKeyExternalStorage", "a", "x");
        jni("setDataForKeyExternalStorage", "b", new byte[] {1});
        // exists must be true while keys are stored and false after clear; cleared keys then give
        // the defaults.
        assertTrue((Boolean) jni("existsExternalStorage"));
        jni("clearExternalStorage");
        assertFalse((Boolean) jni("existsExternalStorage"));
        assertEquals("def", jni("getStringForKeyExternalStorage", "a", "def"));
        assertSame(none, jni("getDataForKeyExternalStorage", "b", none));
    }
}
