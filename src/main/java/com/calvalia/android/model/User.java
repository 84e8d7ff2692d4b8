/*
 * A plain holder filled through setters: every string starts null, and the two numbers start at
 * the unknown marker -1 rather than 0.
 */
package com.calvalia.android.model;

/**
 * Account data from the login/register reply or the register form. birthYear and sex stay -1
 * when unknown (the value AnalitycsBl treats as never stored); sex is 1 male, 2 female.
 */
public class User {

    private String email;
    private String username;
    private String password;
    private String firstname;
    private String lastname;
    private String zip;
    /**
     * facebookToken has a getter but no setter, so getFacebookToken returns null on every
     * instance.
     */
    private String facebookToken;
    /**
     * -1 rather than the default 0 marks the year as unknown, so a check for -1 tells whether it
     * was ever set.
     */
    private int birthYear = -1;
    /**
     * -1 likewise marks sex as unknown, and setSex does not check that the value is 1 or 2.
     */
    private int sex = -1;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
