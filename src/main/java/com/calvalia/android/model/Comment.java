/*
 * Fields are filled one by one through setters. CommentsAdapter displays userFormatted as it is,
 * rather than building the line from firstname, lastname and date.
 */
package com.calvalia.android.model;

/**
 * Comment of a node, as CommentsParser reads it: {id, text, created, user:{firstname, username,
 * lastname}}. userFormatted is the "<name> added comment <date>" line GetCommentsTask builds.
 */
public class Comment {

    private long id;
    private String text;
    /**
     * date holds the created value as the text it was given, unparsed.
     */
    private String date;
    private String firstname;
    private String lastname;
    /**
     * username can be set but has no getter here.
     */
    private String username;
    /**
     * Null until setUserFormatted is called, and a row then shows an empty author line.
     */
    private String userFormatted;

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserFormatted() {
        return userFormatted;
    }

    public void setUserFormatted(String userFormatted) {
        this.userFormatted = userFormatted;
    }
}
