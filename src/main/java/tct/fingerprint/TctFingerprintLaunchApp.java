/*
 * Turns a recognised fingerprint into a user-configured quick action and keeps contact-call
 * shortcuts in step with the contacts database. Each action lives in a system setting named by the
 * launch-num prefix plus a slot index. The setting holds colon-separated fields: the first is the
 * fingerprint id, the second a function key, and later fields depend on the function.
 * launchFingerprintApp finds the fingerprint's slot, then toggles the torch, sends a broadcast, or
 * builds an intent and starts it for the current user. dbChanged rereads call-a-contact slots and
 * rewrites or clears them from the contacts provider.
 */
package tct.fingerprint;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TctFingerprintLaunchApp {

    
    /**
     * Function keys stored as the second colon-separated field of a launch slot; each selects a
     * branch of the switch in launchFingerprintApp.
     */
    static final String FUNC_CALL_A_CONTACT = "func_call_a_contact";
    static final String FUNC_RECENT_CALLS = "func_recent_calls";
    static final String FUNC_SELFIE = "func_selfie";
    static final String FUNC_CAMERA = "func_camera";
    static final String FUNC_TORCH = "func_torch";
    static final String FUNC_START_SOUND_RECORD = "func_start_sound_record";
    static final String FUNC_SET_TIMER = "func_set_timer";
    static final String FUNC_CALCULATOR = "func_calculator";
    static final String FUNC_NAVIGATE_HOME = "func_navigate_home";
    static final String FUNC_START_MUSIC_PLAYLIST = "func_start_music_playlist";
    static final String FUNC_NEW_MESSAGE = "fp_launch_new_message";
    static final String FUNC_NEW_EMAIL = "fp_launch_new_email";
    static final String FUNC_ADD_CONTACT = "func_add_contact";
    static final String FUNC_ADD_AGENDA = "func_add_agenda";
    static final String FUNC_GOOGLE_VOICE_SEARCH = "func_google_voice_search";
    static final String FUNC_APPS = "func_apps";

    
    static final String FUNC_SET_TIMER_ACTION = "android.intent.action.SET_TIMER";
    static final String FUNC_SELFIE_ACTION = "com.ralsalia.camera.STARTFRONTCAMERA";
    static final String SOUND_RECORD_PACKAGE_NAME = "com.tcl.soundrecorder";
    static final String SOUND_RECORD_RECORDER_ACTIVITY = "com.ralsalia.soundrecorder.SoundRecorder";
    static final String CALCULATOR_PACKAGE_NAME = "com.tcl.calculator";
    static final String CALCULATOR_MAIN_ACTIVITY = "com.ralsalia.calculator.Calculator";

    static final int MSG_KEYGUARD_HIDE = 1000;

    /**
     * Separator between slot fields, as in "5:func_apps:com.example:com.example.Main".
     */
    static final String SPLIT_A = ":";
    static final String TAG = TctFingerprintLaunchApp.class.getSimpleName();


    /**
     * Created once and shared; the camera branch reuses this very object rather than building a
     * new intent.
     */
    static final Intent INSECURE_CAMERA_INTENT = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    /**
     * Fixed slot count scanned by queryFingerprintCallSettings; getFpAppSaveNum reads its bound
     * from a resource integer instead.
     */
    private static final int CONFIG_FINGERPRINTMAXTEMPLATESPERUSER = 5;
    private static final String FROM_FINGERPRINT_EXTRA = "from_fingerprint";
    private static final String GAPP_SOUND_RECORDER_ACTION = "com.android.soundrecorder.SoundRecorder";
    
    /**
     * Rebuilt on each launch that gets past the slot checks; being static, it keeps the last built
     * intent between calls.
     */
    private static Intent targetIntent; 
    /**
     * Created on the first launch with that call's context and reused for every later launch.
     */
    private static TctFlashlightControllerImpl mFlashlightController;
    /**
     * Reads the slot string for the fingerprint, or null when that setting has no value.
     */
    private static String getFingerprintLaunchInfo(Context context,int fpId){
    	String fpInfo = Settings.System.getString(context.getContentResolver(),
              TctFingerprintConstants.TCT_FINGERPRINT_LAUNCH_NUM + getFpAppSaveNum(context,fpId));
    	Log.d(TAG, "fpInfo:   " + fpInfo);
    	return fpInfo;
    }
    /**
     * Returns early in four cases: quick launch is off, the slot is empty, the slot has fewer than
     * two fields, or the function key is unknown. The torch and music branches act directly and
     * return; all other branches fall through to one startActivityAsUser call.
     */
    protected static void launchFingerprintApp(Context context,int fpId) {
       	if(mFlashlightController == null){
       		mFlashlightController = new TctFlashlightControllerImpl(context);

    		}
        // get the quick launch switch
        boolean allowQuickLaunch = Settings.System.getInt(context.getContentResolver(),
                TctFingerprintConstants.TCT_FINGERPRINT_QUICK_LAUNCH_FUNC, 1) == 1;
        if (!allowQuickLaunch) {
            Log.d(TAG, "QuickLaunch is off,do nothing");
            return;
        }

        // get the launch setting of this fingerprint
        String fpInfo = getFingerprintLaunchInfo(context, fpId);
        if (TextUtils.isEmpty(fpInfo)) {
            Log.d(TAG, "fpInfo is null,do nothing");
            return;
        }

        // For "5:func_apps:com.example:com.example.Main" this yields four fields: id, function,
        // package and class.
        String[] fpInfos = fpInfo.split(SPLIT_A);
        if (fpInfos.length >= 2) {
        	targetIntent = new Intent();
            String launchType = fpInfos[1];
            switch (launchType) {
                // Toggles the torch from its current state and returns without starting any
                // activity.
                case FUNC_TORCH:
                    if (mFlashlightController.hasFlashlight()) { // check if light is capable around
                    	mFlashlightController.setFlashlight(!mFlashlightController.isEnabled() ); // set torch status depends on current.
                    }
                    return;

                case FUNC_RECENT_CALLS:
                    targetIntent.setAction(Intent.ACTION_DIAL);
                    break;

                // Uses the sound recorder action only when some activity resolves it; otherwise
                // falls back to the platform record-sound action.
                case FUNC_START_SOUND_RECORD:
                	if(resolveGappSoundRecorder(context)) {
                        targetIntent.setAction(GAPP_SOUND_RECORDER_ACTION);
                	}else {
                        targetIntent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                	}
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetIntent.putExtra("dowhat","record");
                    break;

                case FUNC_SET_TIMER:
                    targetIntent.setAction(FUNC_SET_TIMER_ACTION);
                    break;
            
                case FUNC_SELFIE:
                	targetIntent.setAction(FUNC_SELFIE_ACTION);
                    break;
                    
                // Swaps the fresh intent for the shared static one, so the extra added below is
                // put on that shared instance.
                case FUNC_CAMERA:
                	targetIntent = INSECURE_CAMERA_INTENT;
                	break;
                
                case FUNC_CALCULATOR:
                    targetIntent.setClassName(CALCULATOR_PACKAGE_NAME, CALCULATOR_MAIN_ACTIVITY);
                    targetIntent.putExtra("showByLocked", true);
                    break;

                case FUNC_NAVIGATE_HOME:
                    int type = Settings.System.getInt(context.getContentResolver(),
                            TctFingerprintConstants.TCT_FINGERPRINT_NAVIGATE_TYPE, TctFingerprintConstants.NAVIGATE_TYPE_CAR);
                    String address = Settings.System.getString(context.getContentResolver(),
                            TctFingerprintConstants.TCT_FINGERPRINT_HOME_ADDRESS);
                    
                    // Car maps to mode=d, transit to mode=transit, biking to mode=b, and walk or
                    // any other value to mode=w.
                    String method = null;
                    if(type == TctFingerprintConstants.NAVIGATE_TYPE_CAR){
                    	method = "&mode=d";
                    }else if(type == TctFingerprintConstants.NAVIGATE_TYPE_TRANSIT){
                    	method = "&mode=transit";
                    }else if (type == TctFingerprintConstants.NAVIGATE_TYPE_BIKING){
                    	method = "&mode=b";
                    }else{
                    	method = "&mode=w";
                    }
                    // With address "1 Main St" and the default car type, the URI ends in
                    // q=1%20Main%20St&mode=d. With no stored address, targetIntent stays the blank
                    // intent built above and still reaches the start call, where any exception is
                    // logged.
                    if(address != null && !address.equals("")){
                        targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+ Uri.encode(address) + method));
                    }else{
                    	Log.e(TAG, "not any address to navigate");
                    }
                    break;
                    
                // Sent as a broadcast rather than an activity. It returns before the shared start
                // call, so it never gets the from-fingerprint extra.
                case FUNC_START_MUSIC_PLAYLIST:
                    targetIntent.setAction("com.ralsalia.mix.action.FUNCLOCKSCREEN");
                	targetIntent.putExtra("lockScreen", true);
                	context.sendBroadcast(targetIntent);
                	return;
                 	
                case FUNC_NEW_MESSAGE:{
                	// Opens a message compose screen with no recipient and an empty body.
                	Uri uri = Uri.parse("smsto:");
                    targetIntent =  new Intent (Intent.ACTION_SENDTO, uri);
                	targetIntent.putExtra("sms_body", ""); 
                }
                	break;

                case FUNC_NEW_EMAIL:{
                	Uri uri = Uri.parse("mailto:");
                    targetIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    	
               	}
               		break;
                    
                case FUNC_ADD_CONTACT:{
                	targetIntent.setAction(Intent.ACTION_INSERT);
                	targetIntent.setType("vnd.android.cursor.dir/person");
                	targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                	break;
                	
                // The second setAction replaces the first, so the intent carries the calendar edit
                // action and targets the named component.
                case FUNC_ADD_AGENDA:{
                	targetIntent.setAction(Intent.ACTION_INSERT);
                	targetIntent.setAction("com.google.android.calendar.EVENT_EDIT");
                	targetIntent.setClassName("com.google.android.calendar", "com.android.calendar.event.LaunchInfoActivity");
                	targetIntent.setType("vnd.android.cursor.item/event");
                	targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	targetIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }
                	break;
                	
                // Field 3 holds the phone number, which dbChanged keeps current;
                // "2:func_call_a_contact:<name>:555:17" dials 555.
                case FUNC_CALL_A_CONTACT:{
                	Uri number = Uri.parse("tel:"+fpInfos[3]);
                    targetIntent = new Intent(Intent.ACTION_CALL,number);
                }
                	break;
                	
                case FUNC_APPS:{
                	// Needs both the package and class fields; with four fields or fewer, the
                	// intent stays blank.
                	if(fpInfos.length > 3){
                		String pkgName = fpInfos[2];
                		String clsName = fpInfos[3];
                		ComponentName cn = new ComponentName(pkgName, clsName);
                		targetIntent.setComponent(cn);
                		targetIntent.setAction(Intent.ACTION_MAIN);
                		targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                		targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		targetIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                	}
                }
                	break;
                	
                case FUNC_GOOGLE_VOICE_SEARCH:
                	targetIntent.setAction(Intent.ACTION_VOICE_ASSIST);
                	break;
                	
                // Unknown function keys start nothing.
                default:
                	return;
            }
            
            // Every started intent is tagged from_fingerprint=1 and launched for the current user;
            // any failure is only logged.
            try {
            	targetIntent.putExtra(FROM_FINGERPRINT_EXTRA, 1);
            	context.startActivityAsUser(targetIntent, UserHandle.CURRENT);
            } catch (Exception e) {
                Log.d(TAG, "[launchFingerprintApp] error:   " + e.getMessage());
            }
        }
    }


	/**
	 * True only when some activity resolves the sound recorder action with MATCH_DEFAULT_ONLY. A
	 * null context, a null package manager or any exception gives false.
	 */
	private static boolean resolveGappSoundRecorder(Context context) {
		if(context == null) {
			return false;
		}
		ResolveInfo info = null;
		try {
        	PackageManager pm = context.getPackageManager();
        	if(pm != null) {
                Intent intent = new Intent();
                intent.setAction(GAPP_SOUND_RECORDER_ACTION);
                info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	}
           } catch (Exception e) {
               Log.e(TAG, "[launchFingerprintApp] error:   " + e.getMessage());
               return false;
        }
       
		return info != null;
	}
	
   /**
    * Finds the slot index for a fingerprint. It scans slots 0 to max-1, with max from a resource
    * integer, and stops at the first slot whose field 0 equals fpid. Otherwise it remembers the
    * last empty slot seen, and with no match and no empty slot it returns 0.
    */
   private static int getFpAppSaveNum(Context context,int fpid) {
        int result = 0;
        int max = context.getResources().getInteger(com.ralsalia.internal.R.integer.enrolled_fingerprint_permit_most_funcs);
        for (int i = 0; i < max; i++) {
            String funcNumString = TctFingerprintConstants.TCT_FINGERPRINT_LAUNCH_NUM + i;
            String fpInfo = Settings.System.getString(context.getContentResolver(), funcNumString);
            // Example with max 5 and slots 0 "3:…", 1 empty, 2 "7:…", 3 empty, 4 "8:…": fpid 7
            // gives 2. Fpid 9 gives 3, the last empty slot, so the launch reads an empty setting
            // and does nothing.
            if (fpInfo == null) {
                result = i;
            } else {
                String[] temp = fpInfo.split(SPLIT_A);
                if (temp.length >= 2 && temp[0].equals((fpid+""))) {
                    result = i;
                    break;
                }
            }
        }

        Log.d(TAG, "getFpAppSaveNum:" + result);
        return result;
    }

     /**
      * Maps slot index to the contact id stored as field 4 of each call-a-contact slot among the
      * first five slots. An exception, such as a non-numeric id, ends the scan, and the entries
      * gathered so far are returned.
      */
     static private Map<Integer, Long> queryFingerprintCallSettings(Context context) {
         Map<Integer, Long> result = new HashMap<Integer, Long>();
         try {
             for (int i = 0; i < CONFIG_FINGERPRINTMAXTEMPLATESPERUSER; i++) {
                 String funcNumString = TctFingerprintConstants.TCT_FINGERPRINT_LAUNCH_NUM + i;
                 String fpInfo = Settings.System.getString(context.getContentResolver(), funcNumString);
                 if (fpInfo != null) {
                     String[] temp = fpInfo.split(SPLIT_A);
                     if (temp.length >= 4 && temp[1].equals(FUNC_CALL_A_CONTACT)) {
                         result.put(i, Long.valueOf(temp[4]));
                     }
                 }
             }

             Log.d(TAG, "queryFingerprintCallSettings:" + result);
         } catch (Exception e) {
             Log.d(TAG, "queryFingerprintCallSettings error:" + e.getMessage());
         }
         return result;
     }

     /**
      * For each call-a-contact slot, looks up the stored contact id and rewrites the slot's name
      * and number fields, or clears the slot when the contact is gone. Any exception stops work on
      * the remaining slots and is logged.
      */
     public static void dbChanged(Context context) {
         try {
             Map<Integer, Long> launchSettings = queryFingerprintCallSettings(context);
             ContentResolver resolver = context.getContentResolver();
             for (Map.Entry<Integer, Long> entry : launchSettings.entrySet()) {
                 // Selects the rows for that contact id; only the first row's name (column 0) and
                 // number (column 2) are used.
                 Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER},
                         "contact_id = " + entry.getValue(), null, null);
                 if (phoneCursor != null) {
                     if (phoneCursor.moveToFirst()) {// found
                         String name = phoneCursor.getString(0);
                         String phone = phoneCursor.getString(2);
                         Log.d(TAG, "find changed name:" + name + "\n" + "phone:" + phone);

                         String info = Settings.System.getString(context.getContentResolver(),
                                 TctFingerprintConstants.TCT_FINGERPRINT_LAUNCH_NUM + entry.getKey());
                         String[] temp = info.split(SPLIT_A);
                         // Keeps fields 0, 1 and 4 and replaces fields 2 and 3. For example,
                         // "2:func_call_a_contact:OldName:555:17" becomes
                         // "2:func_call_a_contact:NewName:556:17".
                         if (temp[1].equals(FUNC_CALL_A_CONTACT) && temp.length >= 4) {
                             String update = temp[0] + SPLIT_A + temp[1] + SPLIT_A + name + SPLIT_A + phone + SPLIT_A + temp
                                     [4];
                             Settings.System.putString(context.getContentResolver(), TctFingerprintConstants
                                     .TCT_FINGERPRINT_LAUNCH_NUM
                                     + entry.getKey(), update);
                         }
                     } else {// not found
                         // Writing null clears the slot, so this fingerprint then launches
                         // nothing.
                         Log.d(TAG, "Not found reset fp call data");
                         Settings.System.putString(context.getContentResolver(), TctFingerprintConstants
                                 .TCT_FINGERPRINT_LAUNCH_NUM
                                 + entry.getKey(), null);
                     }
                     // Closed only on this branch; the null-cursor branch has nothing to close.
                     phoneCursor.close();
                 } else {// not found
                     // A null cursor is treated the same as a missing contact.
                     Log.d(TAG, "Not found phoneCursor =null ,reset fp call data");
                     Settings.System.putString(context.getContentResolver(), TctFingerprintConstants.TCT_FINGERPRINT_LAUNCH_NUM
                             + entry.getKey(), null);
                 }
             }
         } catch (Exception e) {
             Log.d(TAG, "Update fp launch call settings error");
             e.printStackTrace();
         }
     }

    
}
