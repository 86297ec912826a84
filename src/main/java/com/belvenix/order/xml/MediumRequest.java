/*
 * Medium part of a request: JAXB binds each field directly to a child element, and Lombok supplies
 * the accessors.
 */
package com.belvenix.order.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class MediumRequest {

	private String requestCode;
	private String mediumType;
	private String mediumCode;
	private String checkChannel;
	private String hardwareCode;
	private String extendFields;
}
