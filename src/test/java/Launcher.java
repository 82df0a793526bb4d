import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsalia.Apps;
import com.ralsalia.appclone.PackageCloneFragment;
import com.ralsalia.fullscreen.FullscreenActivity;
import com.ralsalia.fullscreen.NotchActivity;
import com.ralsalia.fullscreen.NotchShortcutActivity;
import com.ralsalia.fullscreen.RestartConfirmActivity;
import com.ralsalia.lowstorage.LowStorageActivity;
import com.ralsalia.onehandmode.OneHandedModeSettings;
import com.ralsalia.ssv.SsvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.ClonePackageManagerShadow;
import standin.ProfilesUserManagerShadow;
import standin.StandIns;
import tct.fullscreen.FullScreenManager;

/**
 * Starts one screen as Android would and writes target/screens/NAME.png:
 * mvn -q test -Dtest=Launcher -Dscreen=NAME (fullscreen, notch, notch_shortcut, restart_confirm,
 * low_storage, ssv, one_hand, dual_apps).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ClonePackageManagerShadow.class, ProfilesUserManagerShadow.class})
public class Launcher {
    // The device's user apps: package, label and screen flag.
    private static final Object[][] APPS = {
        {"com.facebook.katana", "Facebook", FullScreenManager.FLAG_16_9_PARSE},
        {"com.instagram.android", "Instagram",
                FullScreenManager.FLAG_16_9_PARSE | FullScreenManager.FLAG_16_9_SETTING},
        {"com.example.notes", "Notes", FullScreenManager.FLAG_SHOW_NOTCH},
    };

    @Test
    public void launch() throws Exception {
        // The name comes from the system property given on the command line, with fullscreen used
        // when none is set; an unknown name ends in IllegalArgumentException before any file is
        // written.
        String name = System.getProperty("screen", "fullscreen");
        // Must come before the installs, because Apps.install stores each screen flag in
        // StandIns.fullScreen.
        StandIns.registerAll();
        for (Object[] app : APPS) {
            Apps.install((String) app[0], (String) app[1], (int) app[2], 0);
        }
        View view;
        switch (name) {
            case "fullscreen": view = start(FullscreenActivity.class, new Intent()); break;
            case "notch": view = start(NotchActivity.class, new Intent()); break;
            case "notch_shortcut": view = start(NotchShortcutActivity.class, new Intent()); break;
            case "ssv": view = start(SsvActivity.class, new Intent()); break;
            case "restart_confirm":
                // The activity is started only for the dialog it shows; its extras name the Notes
                // app, which has the show-notch flag, and user 0.
                start(RestartConfirmActivity.class, new Intent()
                        .putExtra(Intent.EXTRA_PACKAGE_NAME, "com.example.notes")
                        .putExtra(Intent.EXTRA_USER_HANDLE, 0));
                view = dialogView();
                break;
            case "low_storage":
                // 150 MB usable of 4 GB, against thresholds of 500, 200 and 100 MB: level 2.
                int block = ShadowStatFs.BLOCK_SIZE;
                // Sizes become block counts by dividing by the shadow's block size; the last two
                // arguments set free and available blocks alike, so both read as 150 MB.
                ShadowStatFs.registerStats(Environment.getDataDirectory(),
                        (int) (4096L * 1024 * 1024 / block), (int) (150L * 1024 * 1024 / block),
                        (int) (150L * 1024 * 1024 / block));
                // A shift by 20 multiplies by 1,048,576, so 500L << 20 is 500 MB in bytes.
                StandIns.lowStorage.setThresholds(500L << 20, 200L << 20, 100L << 20);
                start(LowStorageActivity.class, new Intent()
                        .putExtra("oldlevel", 1).putExtra("newlevel", 2));
                view = dialogView();
                break;
            case "one_hand": view = host(new OneHandedModeSettings()); break;
            case "dual_apps": view = host(new PackageCloneFragment()); break;
            default: throw new IllegalArgumentException("unknown screen " + name);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        // With the w360dp-h640dp-xhdpi qualifier one dp is two pixels, so a decor view that fills
        // the screen gives a 720 by 1280 bitmap; the size is read from the laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Painting white first keeps any area the view leaves transparent from coming out
        // transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + " -> " + png.getPath());
        printTexts(view);
    }

    private static View start(Class<? extends Activity> cls, Intent intent) {
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out when it is returned.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private static View host(Fragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private static View dialogView() {
        // Takes the last dialog shown anywhere in the test, so this must run after starting the
        // activity that shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getWindow().getDecorView();
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped along with all their children; visible views print
        // their non-empty texts depth first, indented by two spaces.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
