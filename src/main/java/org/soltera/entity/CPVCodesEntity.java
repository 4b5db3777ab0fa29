/*
 * Maps one CPV code record as a JPA entity: the code, its description and its language, each a
 * String with accessors.
 */
package org.soltera.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class CPVCodesEntity {
	/**
	 * Generated by the persistence provider and exposed by no accessor here.
	 */
	@Id
	@GeneratedValue
	private Long id;

	private String CPVCODE;
	private String Description;
	private String Languagecpv;

	public String getCPVCODE() {
		return CPVCODE;
	}

	public void setCPVCODE(String CPVCODE) {
		this.CPVCODE = CPVCODE;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public String getLanguagecpv() {
		return Languagecpv;
	}

	public void setLanguagecpv(String Languagecpv) {
		this.Languagecpv = Languagecpv;
	}
}
