/*
 * Stand-in for the SOAP client library's PropertyInfo: name, type and value of one property of a
 * request or reply.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<String> STRING_CLASS = String.class;

	/** Element name of the property. */
	public String name;

	/** Type of the value; kept for callers, the value is written as its text. */
	public Object type;

	/** A String, a SoapObject or a KvmSerializable. */
	Object value;

	public void setName( String name ) {
		this.name = name;
	}

	public void setType( Object type ) {
		this.type = type;
	}

	public void setValue( Object value ) {
		this.value = value;
	}
}
