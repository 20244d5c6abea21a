/*
 * Stand-in for the SOAP client library's KvmSerializable: an object sent as an element whose
 * children are its indexed properties.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	/** Value of the property at index. */
	Object getProperty( int index );

	int getPropertyCount();

	void setProperty( int index, Object value );

	/** Fills info (at least its name) for the property at index; properties is not used here. */
	void getPropertyInfo( int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info );
}
