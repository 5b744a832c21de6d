/*
 * Plain record of one student as shown in the scanner list, with public fields alongside getters
 * and setters. The adapter reads name, department, code and photo for display and uses StudentID
 * as the key of its confirmed set.
 */
package com.belmeRa.qrcodescanner.Model;

public class Student {

    public String Photo;
    public String StudentCode;
    public String Name;
    public String Department;
    /**
     * Kept as an int and boxed to Integer when added to or looked up in the adapter's set.
     */
    public int StudentID;

    // constructor
    public Student(String photo, String stdCode, String studName, String department, int stdId) {
        Photo = photo;
        StudentCode = stdCode;
        Name = studName;
        Department = department;
        StudentID = stdId;
    }

    public int getStudentID() {
        return StudentID;
    }

    public void setStudentID(int studentID) {
        StudentID = studentID;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getStudentCode() {
        return StudentCode;
    }

    public void setStudentCode(String studentCode) {
        StudentCode = studentCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }
}
