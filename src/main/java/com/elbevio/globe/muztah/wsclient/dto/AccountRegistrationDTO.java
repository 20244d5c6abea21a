/*
 * Carries the registration form as a ksoap2 KvmSerializable, so the serializer can walk it by
 * index. getPropertyCount gives the number of slots, getPropertyInfo names and types each slot,
 * and getProperty supplies its value. There are eleven slots, 0 to 10. The password appears twice,
 * as "password" and "confirmPassword", and both are backed by the one password field. The wire
 * order follows the indices and starts with username, not the constructor's argument order, which
 * starts with email.
 */
package com.elbevio.globe.muztah.wsclient.dto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AccountRegistrationDTO implements KvmSerializable {

    private String username;
    private String email;
    private String firstName;
    private String lastName;
    private String location;
    private String occupation;
    private String password;
    private String paymentType;
    private String secretQuestion;
    private String answer;
    
    /**
     * Arguments are stored as given. When RegisterAsyncTask builds this object, the password it
     * passes is already encrypted.
     */
    public AccountRegistrationDTO(String email, String username,
                                  String fname, String lname,
                                  String location, String occupation, String password,
                                  String paymentType, String secretQuestion,
                                  String answer) {
        this.email = email;
        this.username = username;
        this.firstName = fname;
        this.lastName = lname;
        this.location = location;
        this.occupation = occupation;
        this.password = password;
        this.paymentType = paymentType;
        this.secretQuestion = secretQuestion;
        this.answer = answer;
    }

    @Override
    public void getPropertyInfo(int property, @SuppressWarnings("rawtypes") Hashtable metadata, PropertyInfo params) {
        // Every slot is a string, and an index outside 0..10 leaves params unchanged. Names and
        // indices here must stay aligned with getProperty and setProperty, or values would go out
        // under the wrong element name.
        switch (property) {
            case 0:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "username";
                break;
            case 1:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "email";
                break;
            case 2:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "firstName";
                break;
            case 3:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "lastName";
                break;
            case 4:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "location";
                break;
            case 5:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "occupation";
                break;
            case 6:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "password";
                break;
            case 7:
                params.type = PropertyInfo.STRING_CLASS;
                // Slot 7 reuses the password field, so the confirmation always matches the
                // password sent in slot 6.
                params.name = "confirmPassword";
                break;
            case 8:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "paymentType";
                break;
            case 9:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "secretQuestion";
                break;
            case 10:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "answer";
                break;
        }
    }

    @Override
    public void setProperty(int property, Object arg1) {
        // arg1.toString() throws NullPointerException on a null value. Writing slot 6 or slot 7
        // sets the same password field, so the later write wins.
        switch (property) {
            case 0:
                this.username = arg1.toString();
                break;
            case 1:
                this.email = arg1.toString();
                break;
            case 2:
                this.firstName = arg1.toString();
                break;
            case 3:
                this.lastName = arg1.toString();
                break;
            case 4:
                this.location = arg1.toString();
                break;
            case 5:
                this.occupation = arg1.toString();
                break;
            case 6:
                this.password = arg1.toString();
                break;
            case 7:
                this.password = arg1.toString();
                break;
            case 8:
                this.paymentType = arg1.toString();
                break;
            case 9:
                this.secretQuestion = arg1.toString();
                break;
            case 10:
                this.answer = arg1.toString();
                break;
        }
    }

    @Override
    public Object getProperty(int property) {

        // Returns null for an index outside 0..10.
        switch (property) {
            case 0:
                return this.username;
            case 1:
                return this.email;
            case 2:
                return this.firstName;
            case 3:
                return this.lastName;
            case 4:
                return this.location;
            case 5:
                return this.occupation;
            case 6:
                return this.password;
            case 7:
                return this.password;
            case 8:
                return this.paymentType;
            case 9:
                return this.secretQuestion;
            case 10:
                return this.answer;
        }

        return null;
    }

    /**
     * Must equal the number of switch cases, 11. If it were raised without adding cases,
     * getProperty would return null for the extra slots.
     */
    @Override
    public int getPropertyCount() {
        return 11;
    }
}
