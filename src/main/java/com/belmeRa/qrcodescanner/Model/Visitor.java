/*
 * Holds one visitor pass record as ten string fields: name, mobile number, photo, a from and to
 * time, reason, host name, confirmation status, source and pass number. The constructor sets every
 * field, and each field has a getter and a setter, so a record can be built whole or changed field
 * by field.
 */
package com.belmeRa.qrcodescanner.Model;

public class Visitor {
    private String VisitorName;

    private String MobileNumber;

    private String Photo;

    /**
     * Times are plain strings, so no format or from-before-to ordering is checked here.
     */
    private String FromTime ;

    private String ToTime;

    private String Reason;

    private String HostName;

    /**
     * Stored exactly as given; no set of allowed status values is enforced here.
     */
    private String ConfirmationStatus;

    private String Source;
    private String VisitorPassNo;


    // constructor
    public Visitor(String visitorName,String mobileNo,String photo,String fromTime,String toTime,String reason,String hostName,String confirmStatus,String source,String visitorPassNo) {

        // Arguments map to fields in declaration order, mobileNo to MobileNumber and confirmStatus
        // to ConfirmationStatus; because all ten are Strings, swapping two at a call site still
        // compiles.
        VisitorName = visitorName;
        MobileNumber = mobileNo;
        Photo = photo;
        FromTime = fromTime;
        ToTime = toTime;
        Reason = reason;
        HostName = hostName;
        ConfirmationStatus = confirmStatus;
        Source = source;
        VisitorPassNo = visitorPassNo;

    }
    public String getVisitorPassNo() {
        return VisitorPassNo;
    }

    public void setVisitorPassNo(String  visitorPassNo) {
        VisitorPassNo = visitorPassNo;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String visitorName) {
        VisitorName = visitorName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNo) {
        MobileNumber = mobileNo;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getFromTime() {
        return FromTime;
    }

    public void setFromTime(String fromTime) {
        FromTime = fromTime;
    }

    public String getToTime() {
        return ToTime;
    }

    public void setToTime(String toTime) {
        ToTime = toTime;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String hostName) {
        HostName = hostName;
    }

    public String getConfirmationStatus() {
        return ConfirmationStatus;
    }

    public void setConfirmationStatus(String confirmationStatus) {
        ConfirmationStatus = confirmationStatus;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

}
