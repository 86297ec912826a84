/*
 * Root request message: JAXB binds its fields directly, nesting header, identityInfo and
 * mediumRequest as child elements, while the result attribute comes from the base class.
 */
package com.belvenix.order.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "PWBRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class PWBRequest extends BaseXml {

	
	private static final long serialVersionUID = 6909671538937556409L;
	private String transactionName;
	private PWBHeader header;
	private PWBIdentityInfo identityInfo;
	private MediumRequest mediumRequest;
}
