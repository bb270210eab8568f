/*
 * Stand-in for the Play licensing library's obfuscator: it only keeps the salt, package and device id.
 */
package unnamed;

public class DeviceFingerprint
{
    private final byte[] salt;

    private final String packageName;

    private final String deviceId;

    public DeviceFingerprint(byte[] salt, String packageName, String deviceId)
    {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
