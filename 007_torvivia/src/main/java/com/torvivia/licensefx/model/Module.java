package com.torvivia.licensefx.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A module with a name and its associated set of licenses.
 */
@XmlRootElement
@XmlType(propOrder={ "name", "licenses" })
public class Module {
	
	/**
	 * Name of the module.
	 */
	private String name;
	
	/**
	 * The licenses available for the module.
	 */
	private ArrayList<License> licenses = new ArrayList<License>();
	
	@XmlAttribute
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	// Returns the backing list itself, which JAXB fills directly when unmarshalling the license
	// elements.
	@XmlElement(name = "license")
	public List<License> getLicenses() {
		return licenses;
	}
	
}
