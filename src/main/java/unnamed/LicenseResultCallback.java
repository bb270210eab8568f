package unnamed;

import com.solravia.stoid.SToid;

/**
 * The app's answer to the licence check.
 */
public final class LicenseResultCallback
{
    private final SToid activity;

    public LicenseResultCallback(SToid activity, Object unused)
    {
        this.activity = activity;
    }

    /**
     * Refused: says so on the UI thread and ends emulation as the Exit menu's Quit does.
     */
    public final void dontAllow(int reason)
    {
        SToid.toastMessage = "Not licensed";
        this.activity.runOnUiThread(new ToastRunnable(this.activity));
        SToid.PauseEmu(0);
        SToid.emulatorRunning = false;
        SToid.clearSaveRequested = false;
        SToid.quit();
    }
}
