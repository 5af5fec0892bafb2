/*
 * Plain holder for one field name and its value as strings, with a getter and a setter for each.
 */
package com.p4g.VICFires;

public class VicDetailLine {
	private String dlField;
	private String dlValue;

	public String getDlField() {
		return dlField;
	}
	public void setDlField(String dlField) {
		this.dlField = dlField;
	}
	public String getDlValue() {
		return dlValue;
	}
	public void setDlValue(String dlValue) {
		this.dlValue = dlValue;
	}
}
