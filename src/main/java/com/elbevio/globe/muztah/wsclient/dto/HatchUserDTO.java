/*
 * Exposes an email and a username to ksoap2 as two string properties, indexed 0 and 1. The element
 * name for slot 1 comes from a field rather than a literal.
 */
package com.elbevio.globe.muztah.wsclient.dto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class HatchUserDTO implements KvmSerializable {

    private String email;
    private String username;
    private String parrotIdParamName;
    
    public HatchUserDTO(String email, String username) {
    	// Set to "username" here and not changed anywhere else in the class, so slot 1 is always
    	// sent as "username".
    	this.parrotIdParamName = "username";
        this.email = email;
        this.username = username;
    }

    @Override
    public Object getProperty(int property) {
        switch (property) {
            case 0:
                return this.email;
            case 1:
                return this.username;
        }

        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int property, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo params) {

        switch (property) {
            case 0:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = "email";
                break;
            case 1:
                params.type = PropertyInfo.STRING_CLASS;
                params.name = parrotIdParamName;
                break;
        }
    }

    @Override
    public void setProperty(int property, Object arg1) {
        // A null arg1 throws NullPointerException on toString for either slot.
        switch (property) {
            case 0:
                this.email = arg1.toString();
                break;
            case 1:
                this.username = arg1.toString();
                break;
        }
    }
}
