/*
 * Root response message, binding transaction name, code, description and batch number as child
 * elements beside the result attribute inherited from the base class.
 */
package com.belvenix.order.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "PWBResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class PWBResponse extends BaseXml {

	private static final long serialVersionUID = -3219093123568878496L;
	private String transactionName;
	private String code;
	private String description;
	private String retreatBatchNo;
}
