/*
 * Converts lists of fingerprint records (fingerprint id, user id, tag) to and from a JSON array
 * string using Android's streaming JsonWriter and JsonReader. encodeJson goes through
 * writeJsonStream, which writes one JSON object per record inside a single array; parseJson goes
 * through readJsonStream, which reads that array back into new records. Both public entry points
 * catch IOException, log it and return an empty string or empty list. A caller therefore cannot
 * tell a failed conversion from empty input.
 */
package tct.fingerprint;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class TctFingerprintUtils {
    public static final String TAG = "FingerprintService.json";
    public static final String DATA_NAME = "fingerprint_data";
    public static final String DATA_TAG = "fingerprint_temp_tag";
    private static final String DATA_INDENT = "  ";

    /**
     * One stored fingerprint entry with three int fields, which start at 0 when the no-argument
     * constructor is used. The static key names are the JSON property names shared by the writer
     * and reader below.
     */
    public static final class FingerprintData {

        static final String FINGERPRINT_IDS = "fingerprint_ids";
        static final String USER_ID = "user_id";
        static final String Fingerprint_TAG = "fingerprint_tag";

        private int fingerprintId;
        private int userId;
        private int tag;

        public FingerprintData(){}

        public FingerprintData(int fingerprintId) {
            this.fingerprintId = fingerprintId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getFingerprintId() {
            return fingerprintId;
        }

        public void setFingerprintId(int fingerprintId) {
            this.fingerprintId = fingerprintId;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        /**
         * Equality looks only at fingerprintId, so two records with the same id but different user
         * or tag are equal, and list lookups such as contains or remove match by id alone.
         */
        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(!(obj instanceof FingerprintData)){
                return false;
            }
            FingerprintData data = (FingerprintData) obj;
            return this.fingerprintId == data.fingerprintId;
        }

        @Override
        public int hashCode() {
            // Uses the id directly, which stays consistent with equals because both depend on
            // fingerprintId alone.
            return fingerprintId;
        }
    }

    /**
     * encode List<FingerprintData> into json
     */
    public static String encodeJson(List<FingerprintData> fingerprintDatas) {
        // Null and empty lists both give "", which parseJson turns back into an empty list, so an
        // empty list round-trips.
        if (fingerprintDatas == null || fingerprintDatas.size() == 0) {
            return "";
        }

        String jsonString = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeJsonStream(out, fingerprintDatas);
            // Runs only after writeJsonStream has closed its writer, which flushes the buffered
            // OutputStreamWriter into out; reading the bytes before that close could give
            // truncated JSON.
            jsonString = out.toString("UTF-8");
            out.close();
        } catch (IOException e) {
            Log.w(TAG, "fingerprint list to json error!");
        }
        return jsonString;
    }

    /**
     * parse string into ArrayList<FingerprintData>
     */
    public static ArrayList<FingerprintData> parseJson(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<FingerprintData> result = new ArrayList<>();
        try {
            InputStream inputStream = new ByteArrayInputStream(jsonString.getBytes("UTF-8"));
            result = readJsonStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "fingerprint list to json error!");
        }
        return result;
    }

    private static void writeJsonStream(OutputStream out, List<FingerprintData> fingerprintDatas) throws IOException {
        // The JSON is encoded as UTF-8 here and decoded as UTF-8 in encodeJson and readJsonStream,
        // so all three must agree.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        try {
            // Two-space indent only pretty-prints the output; the reader ignores whitespace, so
            // this does not affect parsing.
            writer.setIndent(DATA_INDENT);
            writeFingerprintDataArray(writer, fingerprintDatas);
        } finally {
            writer.close();
        }
    }

    private static void writeFingerprintDataArray(JsonWriter writer, List<FingerprintData> fingerprintDatas) throws IOException {
        writer.beginArray();
        for (FingerprintData fingerprintData : fingerprintDatas) {
            writeFingerprintData(writer, fingerprintData);
        }
        writer.endArray();
    }

    private static void writeFingerprintData(JsonWriter writer, FingerprintData fingerprintData) throws IOException {
        writer.beginObject();
        // Writes the keys in the order user, id, tag; for example id 5, user 0, tag 2 becomes
        // {"user_id": 0, "fingerprint_ids": 5, "fingerprint_tag": 2}. The "fingerprint_ids" key
        // holds a single int, not an array.
        writer.name(FingerprintData.USER_ID).value(fingerprintData.getUserId());
        writer.name(FingerprintData.FINGERPRINT_IDS).value(fingerprintData.getFingerprintId());
        writer.name(FingerprintData.Fingerprint_TAG).value(fingerprintData.getTag());
        writer.endObject();
    }

    private static ArrayList<FingerprintData> readJsonStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readFingerprintArray(reader);
        } finally {
            reader.close();
        }
    }

    private static ArrayList<FingerprintData> readFingerprintArray(JsonReader reader) throws IOException {
        ArrayList<FingerprintData> fingerprintDataList = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            fingerprintDataList.add(readFingerprintData(reader));
        }
        reader.endArray();
        return fingerprintDataList;
    }

    /**
     * Accepts the keys in any order. A key that is absent from the object leaves its field at 0.
     */
    private static FingerprintData readFingerprintData (JsonReader reader) throws IOException {
        FingerprintData fingerprintData = new FingerprintData();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals(FingerprintData.USER_ID)) {
                fingerprintData.setUserId(reader.nextInt());
                continue;
            }
            if (key.equals(FingerprintData.FINGERPRINT_IDS)){
                fingerprintData.setFingerprintId(reader.nextInt());
                continue;
            }
            if (key.equals(FingerprintData.Fingerprint_TAG)){
                fingerprintData.setTag(reader.nextInt());
            }
        }
        reader.endObject();
        return fingerprintData;
    }
}
