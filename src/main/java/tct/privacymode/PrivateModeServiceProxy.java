/*
 * Switches privacy mode by starting a fixed external service with a "changemode" command and the
 * target mode.
 */
package tct.privacymode;

import android.content.Context;
import android.content.Intent;

class PrivateModeServiceProxy {
    private enum  MODE{
        PRIVTE,NORMAL
    }

    public void enterPrivacyMode(Context context){
        startServiceAndEnterMode(context,MODE.PRIVTE);
    }
    public void enterNormalMode(Context context){
        startServiceAndEnterMode(context,MODE.NORMAL);
    }

    private void startServiceAndEnterMode(Context context, MODE mode){
        Intent intent = new Intent();
        intent.putExtra("command", "changemode");
        // The enum maps to the extra value "private" or "normal".
        intent.putExtra("param_modetype", mode == MODE.PRIVTE ? "private": "normal");
        intent.setClassName("com.ralsalia.privacymode", "com.ralsalia.privacymode.PrivacyModeService");
        context.startService(intent);
    }
}
