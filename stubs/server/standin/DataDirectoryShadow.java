/*
 * Robolectric shadow of android.os.Environment (Robolectric's own, plus the data directory): the
 * host has no /data, so a test names a folder to stand for the data partition.
 */
package standin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class DataDirectoryShadow extends ShadowEnvironment {
    public static File dataDirectory;

    @Implementation
    protected static File getDataDirectory() {
        // Null until a test sets dataDirectory, where the platform gives /data.
        return dataDirectory;
    }
}
