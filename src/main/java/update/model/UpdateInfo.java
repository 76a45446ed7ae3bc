package update.model;

/**
 * The app's own update as update_config.json describes it: filled by CheckUpdateTask, stored by
 * AppVersion.saveAppInfo.
 */
public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String downloadUri;
    public String digest;
    public boolean forceUpdate;
    public String updateLog;
    public int size;

    @Override
    public String toString() {
        return "UpdateInfo [versionCode=" + versionCode + ", versionName=" + versionName
                + ", downloadUri=" + downloadUri + ", size=" + size + ", forceUpdate="
                + forceUpdate + "]";
    }
}
