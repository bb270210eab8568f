/*
 * Stand-in for the Play licensing library's checker: its server can't be had here, so every
 * check is refused.
 */
package unnamed;

import android.content.Context;

public class LicenseChecker
{
    private final Context context;

    private final DeviceIdentityWrapper identity;

    private final String publicKey;

    public LicenseChecker(Context context, DeviceIdentityWrapper identity, String publicKey)
    {
        this.context = context;
        this.identity = identity;
        this.publicKey = publicKey;
    }

    public void checkAccess(LicenseResultCallback callback)
    {
        // The reason is the server's "not licensed" answer.
        callback.dontAllow(0x0231);
    }

    public void onDestroy()
    {
    }
}
