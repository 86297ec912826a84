/*
 * Holds the company code and user name that go into a request's identityInfo element.
 */
package com.belvenix.order.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

/**
 * 请求身份信息：企业编码和用户名，作为 identityInfo 子元素随请求发送
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class PWBIdentityInfo {

	/**
	 * Field access lets JAXB bind these private fields directly, so the element names follow the
	 * field names.
	 */
	private String corpCode;
	private String userName;
}
