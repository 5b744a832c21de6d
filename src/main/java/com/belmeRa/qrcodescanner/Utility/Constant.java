/*
 * Holds five endpoint URL strings on one shared host as public static fields. They are not final,
 * so any code can reassign one at run time and every later reader sees the new value.
 */
package com.belmeRa.qrcodescanner.Utility;

public class Constant {

    public static String URL_Login = "https://api.scanner.example/api/QRCodeScanApp/ScanAppLogin";

    public static String URL_TabletHealth = "https://api.scanner.example/api/QRCodeScanApp/TabletHealth";

    public static String URL_EntryPass = "https://api.scanner.example/api/QRCodeScanApp/ScanningAppCreatePass";

    public static String URL_Scan = "https://api.scanner.example/api/QRCodeScanApp/ScanApp";

    public static String URL_DigitalDiaryBase64Upload = "https://api.scanner.example/api/MyAccount/ImageUpload";
}
