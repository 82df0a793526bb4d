/*
 * Stand-in for the vendor's "tct_onehand" system service, which lives outside this code. Its
 * state lives in the persist.sys.onehanded* system properties that OneHandModeManager names:
 * enabled, right side and scale (default the middle size); disabling also leaves one-handed mode.
 */
package standin;

import android.os.SystemProperties;

import tct.onehandmode.IOneHandModeManager;
import tct.onehandmode.OneHandModeManager;

public class OneHandService extends IOneHandModeManager.Stub {
    @Override
    public void enable() {
        SystemProperties.set(OneHandModeManager.ONEHAND_MODE_ENABLED, "true");
    }

    @Override
    public void disable() {
        SystemProperties.set(OneHandModeManager.ONEHAND_MODE_ENABLED, "false");
        SystemProperties.set(OneHandModeManager.INONEHANDMODE, "false");
    }

    @Override
    public boolean isOneHandedEnabled() {
        return SystemProperties.getBoolean(OneHandModeManager.ONEHAND_MODE_ENABLED, false);
    }

    @Override
    public boolean isRightMode() {
        return SystemProperties.getBoolean(OneHandModeManager.ONEHAND_RIGHT_MODE, false);
    }

    @Override
    public void setRightMode(boolean isRight) {
        SystemProperties.set(OneHandModeManager.ONEHAND_RIGHT_MODE, String.valueOf(isRight));
    }

    @Override
    public float getScale() {
        String scale = SystemProperties.get(OneHandModeManager.ONEHAND_SCALE);
        return scale.isEmpty() ? OneHandModeManager.ONEHAND_MIDDLE_INCH : Float.parseFloat(scale);
    }

    @Override
    public void setScale(float scale) {
        SystemProperties.set(OneHandModeManager.ONEHAND_SCALE, String.valueOf(scale));
    }

    @Override
    public boolean whetherInOneHandedMode() {
        return SystemProperties.getBoolean(OneHandModeManager.INONEHANDMODE, false);
    }
}
