/*
 * Flat record for one wireless accessory of the panel. It keeps all three name and ID pairs, and
 * devType says which pair is meant. The class never checks that the pair set matches devType.
 */
package com.tech.struct;

/**
 * 主机无线配件参数：devType 1-探测器(防区)，2-遥控器，3-开关
 */
public class StructMainPanelParaMux {
    private int devType;
    /**
     * Slot number of the accessory; no range is checked here.
     */
    private int position;
    /**
     * Meaning follows devType: the zone fields for 1, the remote fields for 2 and the switch
     * fields for 3; the other pairs may stay null.
     */
    private String zoneName, zoneID;
    private String remoteName, remoteID;
    private String switchName, switchID;

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneID() {
        return zoneID;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public String getSwitchID() {
        return switchID;
    }

    public void setSwitchID(String switchID) {
        this.switchID = switchID;
    }
}
