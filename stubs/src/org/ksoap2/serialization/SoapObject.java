/* Small replacement for ksoap2 (not served here): the members the app calls, doing the real SOAP call over HTTP. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP element: its namespace, name and its children in order (text values or SoapObjects). */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		properties.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}
}
