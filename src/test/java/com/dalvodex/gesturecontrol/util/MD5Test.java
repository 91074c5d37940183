/*
 * Writes a small file into a temporary folder and checks that MD5.checkMD5 accepts the digest the
 * test expects for it, in lower or upper case hex, and refuses a different digest and a file that
 * does not exist.
 */
package com.dalvodex.gesturecontrol.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** SetupTask keeps a device program only while its MD5 is the expected one. */
@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFileMatchesItsHashInEitherCaseAndNothingElse() throws Exception {
        File file = folder.newFile("gmdgetevent");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello\n".getBytes("UTF-8"));
        // The stream is closed before any check, so all six bytes are on disk when the file is
        // hashed.
        out.close();
        assertTrue(MD5.checkMD5("b1946ac92492d2347c6235b4d2611184", file));
        assertTrue(MD5.checkMD5("B1946AC92492D2347C6235B4D2611184", file));
        assertFalse(MD5.checkMD5("9ccb7aa18b0976a4979756f5348c735a", file));
        // A missing file must give false, because any exception here fails the test.
        assertFalse(MD5.checkMD5("b1946ac92492d2347c6235b4d2611184", new File(folder.getRoot(), "missing")));
    }
}
