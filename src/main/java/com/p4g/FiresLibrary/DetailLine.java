/*
 * Mutable holder for one line of incident detail: a report date and the strings title, status,
 * vehicles, expected containment and size, plus a dlField and dlValue pair. Every accessor reads
 * or writes its field directly with no checks, so any value, null included, is stored as given.
 */
package com.p4g.FiresLibrary;

import java.util.Date;

public class DetailLine {


	private Date reportDate=null;
	private String title=null;
	private String status=null;
	private String vehicles=null;
	private String expectedContainment=null;
	private String size=null;
	/**
	 * Like the fields above, these two start out null; they just have no explicit initialiser.
	 */
	private String dlField;
	private String dlValue;

	public Date getReportDate() {
		return reportDate;
	}
	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVehicles() {
		return vehicles;
	}
	public void setVehicles(String vehicles) {
		this.vehicles = vehicles;
	}
	public String getExpectedContainment() {
		return expectedContainment;
	}
	public void setExpectedContainment(String expectedContainment) {
		this.expectedContainment = expectedContainment;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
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
