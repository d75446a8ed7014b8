package protocol.response;

public class ReadInterfaceVersionsResponse implements DeviceMessage {
    public final InterfaceVersion[] versions;
    public final long serial;
    public final int flags;
    public final int count;

    /**
     * Only versions, serial, flags and count are stored; the other arguments are ignored.
     */
    public ReadInterfaceVersionsResponse(int type, InterfaceVersion[] versions, long offset, long length, long fraction, long serial, int flags, int count, int[] optionCards) {
        this.versions = versions;
        this.serial = serial;
        this.flags = flags;
        this.count = count;
    }

    @Override
    public String getName() {
        return "ReadInterfaceVersionsResponse";
    }

    public static class InterfaceVersion {
        public final int majorVersion;
        public final int minorVersion;

        public InterfaceVersion(int majorVersion, int minorVersion) {
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }
    }
}
