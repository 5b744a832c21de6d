package com.belmeRa.qrcodescanner.Model;

/**
 * Visitor details kept as strings; no time or number parsing happens here.
 */
public class Visitor {
    private String VisitorName1;

    private String MobileNumber1;

    private String Photo1;

    private String FromTime1 ;

    private String ToTime1;

    private String Reason1;

    private String HostName1;

    private String ConfirmationStatus1;

    private String Source1;
    private String VisitorPassNo1;


    // constructor
    public Visitor(String visitorName,String mobileNo,String photo,String fromTime,String toTime,String reason,String hostName,String confirmStatus,String source,String visitorPassNo) {

        VisitorName1 = visitorName;
        MobileNumber1 = mobileNo;
        Photo1 = photo;
        FromTime1 = fromTime;
        ToTime1 = toTime;
        Reason1 = reason;
        HostName1 = hostName;
        ConfirmationStatus1 = confirmStatus;
        Source1 = source;
        VisitorPassNo1 = visitorPassNo;

    }
    public String getVisitorPassNo() {
        return VisitorPassNo1;
    }

    public void setVisitorPassNo(String  visitorPassNo1) {
        VisitorPassNo1 = visitorPassNo1;
    }

    public String getVisitorName() {
        return VisitorName1;
    }

    public void setVisitorName(String visitorName) {
        VisitorName1 = visitorName;
    }

    public String getMobileNumber() {
        return MobileNumber1;
    }

    public void setMobileNumber(String mobileNo) {
        MobileNumber1 = mobileNo;
    }

    public String getPhoto() {
        return Photo1;
    }

    public void setPhoto(String photo) {
        Photo1 = photo;
    }

    public String getFromTime() {
        return FromTime1;
    }

    public void setFromTime(String fromTime) {
        FromTime1 = fromTime;
    }

    public String getToTime() {
        return ToTime1;
    }

    public void setToTime(String toTime) {
        ToTime1 = toTime;
    }

    public String getReason() {
        return Reason1;
    }

    public void setReason(String reason) {
        Reason1 = reason;
    }

    public String getHostName() {
        return HostName1;
    }

    public void setHostName(String hostName) {
        HostName1 = hostName;
    }

    /**
     * Unlike the other accessors, this getter and setter keep the 1 suffix, as do those for
     * Source1.
     */
    public String getConfirmationStatus1() {
        return ConfirmationStatus1;
    }

    public void setConfirmationStatus1(String confirmationStatus1) {
        ConfirmationStatus1 = confirmationStatus1;
    }

    public String getSource1() {
        return Source1;
    }

    public void setSource1(String source1) {
        Source1 = source1;
    }

}
