/*
 * Holds the login id, sub-user id, access token and nick name, and the birth date as separate
 * year, month and day strings, with a plain getter and setter for each. Every field but id starts
 * as "". The setters store what they are given, so a field can also be set to null.
 */
package cn.galridor.model;

/**
 * The account of the logged-in parent and the baby profile kept with it. A field the server has
 * not filled stays "", so a missing birth year reads as "".
 */
public class User {
    /**
     * id has no default, so getId returns null until setId is called, unlike the other fields.
     */
    private String id;
    private String loginId = "";
    private String subUserID = "";
    private String accessToken = "";
    private String nickName = "";
    /**
     * Year, month and day are kept as strings, and no setter checks that they hold numbers.
     */
    private String year = "";
    private String month = "";
    private String day = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getSubUserID() {
        return subUserID;
    }

    public void setSubUserID(String subUserID) {
        this.subUserID = subUserID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
