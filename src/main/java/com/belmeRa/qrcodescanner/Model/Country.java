/*
 * Holds a country's ID and name, with a flag field that stays null until setFLG is called because
 * the constructor sets only the other two; toString prints all three.
 */
package com.belmeRa.qrcodescanner.Model;

public class Country {
    private String CountryName;

    private String FLG;

    private String CountryID;

    /**
     * The first argument becomes the ID and the second the name.
     */
    public Country(String tid, String sub){
        this.CountryID = tid;
        this.CountryName = sub;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String CountryName) {
        this.CountryName = CountryName;
    }

    public String getFLG() {
        return FLG;
    }

    public void setFLG(String FLG) {
        this.FLG = FLG;
    }

    public String getCountryID() {
        return CountryID;
    }

    public void setCountryID(String CountryID) {
        this.CountryID = CountryID;
    }

    @Override
    public String toString() {
        return "ClassPojo [CountryName = " + CountryName + ", FLG = " + FLG + ", CountryID = " + CountryID + "]";
    }
}
