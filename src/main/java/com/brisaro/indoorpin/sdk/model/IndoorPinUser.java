/*
 * Holds the user's profile as seven strings, each set once by the constructor and read back
 * through a getter. There are no setters, so changing a value means building a new instance. Every
 * field is a String, including the id, sex and date of birth, so nothing is parsed or checked here
 * and nulls pass through unchanged.
 */
package com.brisaro.indoorpin.sdk.model;

/**
 * The app's user as handed to IndoorPinSDK.init. Named as IndoorPinCustomer's fields, but the id
 * is a String.
 */
public class IndoorPinUser {

    private String customer_id;
    private String customer_name;
    private String customer_surname;
    private String customer_image;
    private String customer_email;
    private String customer_sex;
    private String customer_date_of_birth;

    /**
     * The parameters are all Strings, so swapping two of them, such as name and surname, still
     * compiles but stores each value in the other field.
     */
    public IndoorPinUser(String customer_id, String customer_name, String customer_surname, String customer_image,
            String customer_email, String customer_sex, String customer_date_of_birth) {
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.customer_surname = customer_surname;
        this.customer_image = customer_image;
        this.customer_email = customer_email;
        this.customer_sex = customer_sex;
        this.customer_date_of_birth = customer_date_of_birth;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_surname() {
        return customer_surname;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }

    public String getCustomer_date_of_birth() {
        return customer_date_of_birth;
    }
}
