package com.vallaza.metastudio.util;

/**
 * Thrown by the table models' checkValues() when a mandatory field is left empty:
 * name is the field, type the kind of object it belongs to.
 */
public class EmptyMandatoryFieldException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String type;

	public EmptyMandatoryFieldException(String name, String type) {
		super("The " + name + " in " + type + " cannot be empty.");
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
