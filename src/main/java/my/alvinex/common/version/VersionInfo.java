/*
 * Holds a local version, a new version and a backdown flag, and converts them to and from a JSON
 * text with the keys localVersion, newVersion and useBackdownFile.
 */
package my.alvinex.common.version;

import org.json.JSONException;
import org.json.JSONObject;

import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.Logger;

public class VersionInfo {
    public String localVersion = "";
    public String newVersion = "";
    public boolean useBackdown = false;

    public VersionInfo() {
    }

    public VersionInfo(String jsonVersion) {
        // Missing keys keep the empty or false defaults; a parse error is logged and leaves the
        // fields as they stood at that point.
        try {
            JSONObject json = new JSONObject(jsonVersion);
            if (json.has("localVersion")) {
                localVersion = json.getString("localVersion");
            }
            if (json.has("newVersion")) {
                newVersion = json.getString("newVersion");
            }

            if (json.has("useBackdownFile")) {
                String str = json.getString("useBackdownFile");
                if (!str.isEmpty()) {
                    // The flag is kept as a string, so only the exact text "true" sets it and any
                    // other non-empty value clears it.
                    useBackdown = str.equals("true");
                }
            }
        } catch (JSONException je) {
            Logger.error("加载json异常\n" + jsonVersion, je);
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("localVersion", localVersion);
            json.put("newVersion", newVersion);
            // Written as the string "true" or "false", the form the constructor reads back.
            json.put("useBackdownFile", useBackdown ? "true" : "false");
        } catch (JSONException je) {
            Logger.error("json转string异常", je);
        }
        return json.toString();
    }

    /**
     * Makes both versions equal and drops the backdown flag.
     */
    public void setLocalVersion(String version) {
        localVersion = version;
        newVersion = version;
        useBackdown = false;
    }

    public boolean hasNewVersion() {
        // True only when the local version is below the new one.
        return CommonUtils.compareVersion(localVersion, newVersion) == -1;
    }

    @Override
    public String toString() {
        return "localVersion:" + localVersion + " newVersion" + newVersion;
    }
}
