/*
 * Forwards upload requests to the data hub system service over binder, each described by a Bundle
 * keyed by the upload.extra constants. The instance is a lazily built singleton whose constructor
 * looks the service up once. The proxy sits in a static field, and upload looks it up again while
 * it is still null.
 */
package tct.datahub;

import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

public class DataHubManager {
    public static final String TAG = "DataHubManager";
	public static final String	FILE_TYPE_VALUE_JSON			= "json";
	public static final String	FILE_TYPE_VALUE_ZIP				= "zip";
    public static final String EXTRA_UPLOAD_URL        = "upload.extra.url";

    /**
     * Keys for the upload Bundle; upload(String) sets only EXTRA_UPLOAD_LOCALPATH.
     */
    public static final String EXTRA_UPLOAD_LOCALPATH  = "upload.extra.localpath";
    public static final String EXTRA_UPLOAD_FILENAME   = "upload.extra.filename";     
    public static final String EXTRA_UPLOAD_FILETYPE   = "upload.extra.filetype";  // json, zip
    
    public static final String EXTRA_UPLOAD_ADDPARAMS  = "upload.extra.addparams";



	public static final String	DATA_HUB_SERVICE				= "tct_service_datahub";

	private static DataHubManager mInstance = null;
	private static final Object lock = new Object();
	private static IDataHubManager mService;

	private DataHubManager() {
		IBinder b = ServiceManager.getService(DATA_HUB_SERVICE);
		if (b != null) {
			mService = IDataHubManager.Stub.asInterface(b);
		}
	}

	private void initRemoteService() {
		if (mService == null) {
			IBinder b = ServiceManager.getService(DATA_HUB_SERVICE);
            mService = IDataHubManager.Stub.asInterface(b);
		}
	}

	/**
	 * Checked twice, the second time under lock, so concurrent first calls build one instance.
	 */
	public static DataHubManager getInstance() {
		if (null == mInstance) {
			synchronized (lock) {
				if (null == mInstance) {
					mInstance = new DataHubManager();
				}
			}
		}
		return mInstance;

	}
    public void upload(String localPath) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_UPLOAD_LOCALPATH, localPath);
            upload(bundle);
    }

	public void upload(Bundle bundle) {
		// Retries the lookup when the service was not registered at construction time.
		if (mService == null)
			initRemoteService(); 

		try {
			mService.upload(bundle);
		} catch (Exception e) {
			Log.e(TAG, "disableCloneFeature()," + "exception():" + e);
			e.printStackTrace();
		}

	}

}
