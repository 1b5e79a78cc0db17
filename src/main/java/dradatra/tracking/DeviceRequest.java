/*
 * Immutable value class for device and display options, compared and hashed on all six fields. The
 * two-argument constructor reads a bit mask and leaves the four other flags false.
 */
package dradatra.tracking;

public final class DeviceRequest {
    public final boolean showOnExternalDisplay;
    public final boolean clearLenses;
    public final int externalDisplayId;
    public final boolean imuLinkWorks;
    public final boolean windowOnly;
    public final boolean xrBuild;

    public DeviceRequest(int externalDisplayId, int mask) {
        // Bit 0 clear means showOnExternalDisplay is true, and bit 1 set replaces the id with −1.
        // Example: id 2 with mask 0 gives (true, 2); mask 3 gives (false, −1).
        this((mask & 1) == 0, (mask & 2) != 0 ? -1 : externalDisplayId, false, false, false, false);
    }

    public DeviceRequest(boolean showOnExternalDisplay, int externalDisplayId, boolean windowOnly, boolean imuLinkWorks, boolean clearLenses, boolean xrBuild) {
        this.showOnExternalDisplay = showOnExternalDisplay;
        this.externalDisplayId = externalDisplayId;
        this.windowOnly = windowOnly;
        this.imuLinkWorks = imuLinkWorks;
        this.clearLenses = clearLenses;
        this.xrBuild = xrBuild;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceRequest)) {
            return false;
        }
        DeviceRequest deviceRequest = (DeviceRequest) obj;
        return this.showOnExternalDisplay == deviceRequest.showOnExternalDisplay && this.externalDisplayId == deviceRequest.externalDisplayId && this.windowOnly == deviceRequest.windowOnly && this.imuLinkWorks == deviceRequest.imuLinkWorks && this.clearLenses == deviceRequest.clearLenses && this.xrBuild == deviceRequest.xrBuild;
    }

    @Override
    public final int hashCode() {
        // Combines the same six fields that equals compares, so equal requests always get equal
        // hash codes.
        return Boolean.hashCode(this.xrBuild) + hashing.HashCodes.mixBoolean(hashing.HashCodes.mixBoolean(hashing.HashCodes.mixBoolean(hashing.HashCodes.mixInt(this.externalDisplayId, Boolean.hashCode(this.showOnExternalDisplay) * 31, 31), 31, this.windowOnly), 31, this.imuLinkWorks), 31, this.clearLenses);
    }

    @Override
    public final String toString() {
        return "DeviceRequest(showOnExternalDisplay=" + this.showOnExternalDisplay + ", externalDisplayId=" + this.externalDisplayId + ", windowOnly=" + this.windowOnly + ", imuLinkWorks=" + this.imuLinkWorks + ", clearLenses=" + this.clearLenses + ", xrBuild=" + this.xrBuild + ")";
    }
}
