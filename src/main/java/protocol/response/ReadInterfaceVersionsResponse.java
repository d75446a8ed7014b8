/*
 * Decoded interface-version reply: an array of major/minor interface versions plus the device's
 * unique id and a major and minor number.
 */
package protocol.response;

public class ReadInterfaceVersionsResponse implements DeviceMessage {
    /**
     * The array is kept as passed, not copied.
     */
    public final InterfaceVersion[] versions;
    public final long uniqueId;
    public final int major;
    public final int minor;

    /**
     * Only versions, uniqueId, major and minor (which name the CDF file) are stored; the other arguments are ignored.
     */
    public ReadInterfaceVersionsResponse(int versionCount, InterfaceVersion[] versions, long deviceType, long deviceVersion, long deviceSubVersion, long uniqueId, int major, int minor, int[] deviceIdentification) {
        this.versions = versions;
        this.uniqueId = uniqueId;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String getName() {
        return "ReadInterfaceVersionsResponse";
    }

    /**
     * One interface's version as a major and minor pair.
     */
    public static class InterfaceVersion {
        public final int majorVersion;
        public final int minorVersion;

        public InterfaceVersion(int majorVersion, int minorVersion) {
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }
    }
}
