/*
 * Holds a host's credential ID and employee name plus a flag field, which stays null until setFLG
 * because the constructor sets only the other two; toString prints all three.
 */
package com.belmeRa.qrcodescanner.Model;

public class Host {
    private String FLG;

    private String HostCredentialID;

    private String EmplyeeName;

    /**
     * The first argument becomes the credential ID and the second the employee name.
     */
    public Host(String tid, String sub){
        this.HostCredentialID = tid;
        this.EmplyeeName = sub;
    }

    public String getFLG() {
        return FLG;
    }

    public void setFLG(String FLG) {
        this.FLG = FLG;
    }

    public String getHostCredentialID() {
        return HostCredentialID;
    }

    public void setHostCredentialID(String HostCredentialID) {
        this.HostCredentialID = HostCredentialID;
    }

    public String getEmplyeeName() {
        return EmplyeeName;
    }

    public void setEmplyeeName(String EmplyeeName) {
        this.EmplyeeName = EmplyeeName;
    }

    @Override
    public String toString() {
        return "ClassPojo [FLG = " + FLG + ", HostCredentialID = " + HostCredentialID + ", EmplyeeName = " + EmplyeeName + "]";
    }
}
