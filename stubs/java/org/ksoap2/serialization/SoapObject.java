/*
 * Stand-in for the SOAP client library's SoapObject: an element with named properties; in a
 * reply, a child element with children is a SoapObject and a text-only one a String.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub a text-only child of a reply is a plain String, whereas ksoap2 gives a
 * SoapPrimitive.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject( String namespace, String name ) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty( PropertyInfo property ) {
		properties.add(property);
		return this;
	}

	/** Value of the first property so named; throws when there is none. */
	public Object getProperty( String name ) {
		PropertyInfo property = find(name);
		if (property == null)
			throw new RuntimeException("illegal property: " + name);
		return property.value;
	}

	public boolean hasProperty( String name ) {
		return find(name) != null;
	}

	/** Text of the property; "" when it is an element with children. Throws when there is none. */
	public String getPrimitivePropertyAsString( String name ) {
		Object value = getProperty(name);
		return value instanceof String ? (String) value : "";
	}

	/** As getPrimitivePropertyAsString, but "" when there is no such property. */
	public String getPrimitivePropertySafelyAsString( String name ) {
		return hasProperty(name) ? getPrimitivePropertyAsString(name) : "";
	}

	/** The property as text, or "" when there is no such property. */
	public String getPropertySafelyAsString( String name ) {
		return hasProperty(name) ? String.valueOf(getProperty(name)) : "";
	}

	private PropertyInfo find( String name ) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(name))
				return property;
		}
		return null;
	}
}
