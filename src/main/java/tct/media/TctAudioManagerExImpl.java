/*
 * Sets a stream's volume through the audio service, but turns some music-stream volume increases
 * into a request to show a safe-volume warning instead. The threshold index is read once when the
 * class loads. setStreamVolume works out the stream type and its output devices, and it checks the
 * calling class and package. It then either applies the volume through realSetStreamVolume or
 * hands the request to the service's warning. Both paths use one audio service proxy, which is
 * fetched on first use and kept in a static field.
 */
package tct.media;

import android.content.Context;
import android.media.AudioSystem;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class TctAudioManagerExImpl extends TctAudioManagerEx {
    private static final String TAG = "TctAudioManagerExImpl";
    private static int SAFE_VOLUME_MUSIC = 11;
    private static boolean mmitest = false;

    static {
        // These run once at class load, so changes to either property made later are not seen
        // until the process restarts.
        SAFE_VOLUME_MUSIC = getVolume("ro.audio.safety.music.value", SAFE_VOLUME_MUSIC);
        mmitest = SystemProperties.getBoolean("ro.mmitest", false);
    }

    /**
     * Reads an integer system property and falls back to def when it is missing or outside 0 to
     * 15; for example, a property value of 20 gives 11 with the default shown.
     */
    private static int getVolume(String key, int def) {
        int length = key.length();
        if (length > Integer.MAX_VALUE) {
            Log.e(TAG,"The length of system property " + key +" is greater than "+Integer.MAX_VALUE);
            return def;
        }
        int value = SystemProperties.getInt(key, def);
        if(value < 0 || value > 15){
            value = def;
        }

        return value;
    }

    @Override
    public void setStreamVolume(int streamType, int index, int flags, Context context) {
        Log.e(TAG, " setStreamVolume() index = " + index
                + ", flags = " + flags);
        try {
            IAudioService sService = getService();
            boolean isGTS = false;
            int oldindex  = -1;
            // A stream type outside 0 to getNumStreamTypes()-1 is replaced by the active stream
            // type that the service reports for it.
            if(streamType < 0 || streamType > AudioSystem.getNumStreamTypes()-1)
                streamType = sService.publicgetActiveStreamType(streamType);
            int outDev = 0;
            outDev = getDevicesForStream(streamType);
            // Only the class name at index 3 of the current stack trace is tested; the length
            // check prevents an out-of-bounds read on a shorter stack.
            StackTraceElement[] ste = (Thread.currentThread()).getStackTrace();
            if(ste.length >= 4){
                String callStack = ste[3].getClassName();
                if (callStack.startsWith("com.google.android.xts")){
                    isGTS = true;
                    Log.e(TAG, "volume safe: isGTS = true;");
                }
            }
            String callingPackages = context.getOpPackageName();
            // This writes to the static field, so after one matching call every later call in the
            // process skips the warning as well.
            if (callingPackages != null && callingPackages.equals("com.jrdcom.mmitest")) {
                mmitest = true;
            }
            Log.d(TAG, "volume safe: outDev = "+outDev +"streamType = "+streamType);
            // 0x400010c: output devices for which the music safe-volume warning applies
            if(((outDev & 0x400010c) == 0)||(streamType != AudioSystem.STREAM_MUSIC) || (isGTS == true) || mmitest) {
                Log.e(TAG, "volume safe: set stream voluem normally.");
                realSetStreamVolume(streamType, index, flags, context);
            }else{
                // The new index is compared with the last audible volume: a lower index is applied
                // at once, and an equal index makes no call at all.
                oldindex = sService.getLastAudibleStreamVolume(streamType);
                int diff = -100;
                if(oldindex < index){
                    diff = 1;
                }else if(oldindex > index){
                    diff = -1;
                }else if(oldindex == index){
                    diff = 0;
                }
                if(diff == 1){
                    // Example: with a threshold of 11, going from 9 to 12 while the service's
                    // notify flag is false stores flags through setVolumeFlag and then asks for
                    // the warning with index 120, since the index is multiplied by 10.
                    if(index >= SAFE_VOLUME_MUSIC && (sService.getNotifyFlag() == false)){
                        sService.setVolumeFlag(flags);
                        Log.e(TAG, "volume safe: setStreamVolume() service.setVolumeFlag flags = " + flags);
                        sService.toDisplaySafeVolumeWarning(streamType, index * 10, flags, outDev);
                    }else{
                        realSetStreamVolume(streamType, index, flags, context);
                    }
                }else if(diff == -1){
                    realSetStreamVolume(streamType, index, flags, context);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Dead object in setStreamVolume", e);
            // A RemoteException from any service call is turned into the runtime exception that
            // rethrowFromSystemServer returns.
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Applies the volume unconditionally, passing the caller's op package name to the service.
     */
    private static void realSetStreamVolume(int streamType, int index, int flags, Context context) {
        IAudioService sService = getService();
        Log.d(TAG, "setStreamVolume: StreamType = "+streamType +", index = "+index );
        try {
            sService.setStreamVolume(streamType, index, flags, context.getOpPackageName());
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    private static IAudioService sService;
    private static IAudioService getService() {
        if (sService != null) {
            return sService;
        }
        IBinder b = ServiceManager.getService(Context.AUDIO_SERVICE);
        sService = IAudioService.Stub.asInterface(b);
        return sService;
    }

    /**
     * Only the listed stream types are passed to AudioSystem; any other type returns 0, which
     * fails the device-mask test and sends the volume down the normal path.
     */
    private static int getDevicesForStream(int streamType) {
        switch (streamType) {
            case AudioSystem.STREAM_VOICE_CALL:
            case AudioSystem.STREAM_SYSTEM:
            case AudioSystem.STREAM_RING:
            case AudioSystem.STREAM_MUSIC:
            case AudioSystem.STREAM_ALARM:
            case AudioSystem.STREAM_NOTIFICATION:
            case AudioSystem.STREAM_DTMF:
            case AudioSystem.STREAM_ACCESSIBILITY:
                return AudioSystem.getDevicesForStream(streamType);
            default:
                return 0;
        }
    }
}
