// Stand-in for the Estimote SDK's Region (the SDK is not served on the package registry): the
// beacons an app watches for, by proximity UUID and, when given, major and minor. A null part
// matches any value.
package com.estimote.sdk;

import java.util.UUID;

public class Region {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /** whether the beacon belongs to this region */
    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major.intValue() == beacon.getMajor())
                && (minor == null || minor.intValue() == beacon.getMinor());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }
        Region other = (Region) o;
        return same(identifier, other.identifier) && same(proximityUUID, other.proximityUUID)
                && same(major, other.major) && same(minor, other.minor);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = identifier == null ? 0 : identifier.hashCode();
        h = 31 * h + (proximityUUID == null ? 0 : proximityUUID.hashCode());
        h = 31 * h + (major == null ? 0 : major.hashCode());
        return 31 * h + (minor == null ? 0 : minor.hashCode());
    }

    @Override
    public String toString() {
        return "Region{" + identifier + ", " + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
