/*
 * Exposes an id and a password to ksoap2 as two string properties, with id at index 0 and password
 * at index 1.
 */
package com.elbevio.globe.muztah.wsclient.dto;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TwoStepLoginDTO implements KvmSerializable {

    String id;
    String password;

    public TwoStepLoginDTO(String id, String password) {
        this.id = id;
        this.password = password;
    }

    @Override
    public Object getProperty(int property) {
        switch (property) {
            case 0:
                return this.id;
            case 1:
                return this.password;
        }

        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int property, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo params) {
        // Any index other than 0 is named "password". For example, index 2 is named "password"
        // here while getProperty returns null for it.
        params.type = PropertyInfo.STRING_CLASS;
        params.name = property == 0 ? "id" : "password";
    }

    @Override
    public void setProperty(int property, Object arg1) {
        switch (property) {
            case 0:
                this.id = arg1.toString();
                break;
            case 1:
                this.password = arg1.toString();
                break;
        }
    }

}
