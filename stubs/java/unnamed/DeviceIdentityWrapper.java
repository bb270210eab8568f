/*
 * Stand-in for the Play licensing library's device identity policy: it only keeps what it is given.
 */
package unnamed;

import android.content.Context;

public class DeviceIdentityWrapper
{
    private final Context context;

    private final DeviceFingerprint fingerprint;

    public DeviceIdentityWrapper(Context context, DeviceFingerprint fingerprint)
    {
        this.context = context;
        this.fingerprint = fingerprint;
    }
}
