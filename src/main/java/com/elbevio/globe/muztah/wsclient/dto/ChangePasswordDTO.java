/*
 * Carries the three strings of a changePassword request in the form ksoap2 serializes. Each
 * property is reached by its index, 0 to 2. getPropertyInfo gives the element name and type for an
 * index, and getProperty gives its value. The index-to-field mapping must match in getProperty,
 * getPropertyInfo and setProperty.
 */
package com.elbevio.globe.muztah.wsclient.dto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Parameter of the password service's changePassword; the passwords arrive already encrypted.
 */
public class ChangePasswordDTO implements KvmSerializable {

    private String oldPassword;
    private String newPassword;
    private String username;

    public ChangePasswordDTO(String oldPassword, String newPassword, String username) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.username = username;
    }

    @Override
    public Object getProperty(int property) {
        switch (property) {
            case 0:
                return this.oldPassword;
            case 1:
                return this.newPassword;
            case 2:
                return this.username;
        }

        // An index outside 0 to 2 has no value.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each of the three switches.
        return 3;
    }

    @Override
    public void getPropertyInfo(int property, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo params) {
        switch (property) {
            case 0:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "oldPassword";
                break;
            case 1:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "newPassword";
                break;
            case 2:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "username";
                // An unknown index leaves params unchanged.
                break;
        }
    }

    @Override
    public void setProperty(int property, Object arg1) {
        switch (property) {
            case 0:
                // toString is called on the value, so a null value throws a NullPointerException.
                this.oldPassword = arg1.toString();
                break;
            case 1:
                this.newPassword = arg1.toString();
                break;
            case 2:
                this.username = arg1.toString();
                break;
        }
    }
}
