/*
 * Stand-in for the vendor's "tct_service_datahub" system service, which lives outside this code.
 * upload(Bundle) POSTs the file at the bundle's local path to the bundle's URL (the service's own
 * server URL when the bundle names none), with the file name and type as headers and the extra
 * parameters as the query.
 */
package standin;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import tct.datahub.DataHubManager;
import tct.datahub.IDataHubManager;

public class DataHubService extends IDataHubManager.Stub {
    private String mServerUrl;

    void clear() {
        mServerUrl = null;
    }

    /** The server the service sends to when a bundle names no URL. */
    public void setServerUrl(String url) {
        mServerUrl = url;
    }

    @Override
    public void upload(Bundle bundle) {
        File file = new File(bundle.getString(DataHubManager.EXTRA_UPLOAD_LOCALPATH));
        String url = bundle.getString(DataHubManager.EXTRA_UPLOAD_URL, mServerUrl);
        String params = bundle.getString(DataHubManager.EXTRA_UPLOAD_ADDPARAMS);
        String type = bundle.getString(DataHubManager.EXTRA_UPLOAD_FILETYPE,
                DataHubManager.FILE_TYPE_VALUE_JSON);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    params == null ? url : url + "?" + params).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/" + type);
            c.setRequestProperty("X-File-Name",
                    bundle.getString(DataHubManager.EXTRA_UPLOAD_FILENAME, file.getName()));
            try (OutputStream out = c.getOutputStream()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            if (c.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("upload of " + file + " failed", e);
        }
    }
}
