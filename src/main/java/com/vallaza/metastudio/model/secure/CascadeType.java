/*
 * Enumerates three cascade kinds with numeric codes 1 to 3; toString maps a code back to its
 * constant name and returns null for any other code.
 */
package com.vallaza.metastudio.model.secure;

public enum CascadeType {
	AUTO_CASCADE(1),
	VALUE_CASCADE(2),
	EXPRESSION_CASCADE(3);
	
	private Integer cascadeType;
	
	CascadeType(Integer _cascadeType) {
		cascadeType = _cascadeType;
	}
	
	public Integer getCascadeType() {
		return this.cascadeType;
	}
	
	public String toString() {
		if(cascadeType == 1)
			return "AUTO_CASCADE";
		else if(cascadeType == 2)
			return "VALUE_CASCADE";
		else if(cascadeType == 3)
			return "EXPRESSION_CASCADE";
		else
			return null;
	}
}
