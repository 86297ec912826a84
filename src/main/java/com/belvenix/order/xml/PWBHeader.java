/*
 * Header element holding the application name and request time as strings.
 */
package com.belvenix.order.xml;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "header")
@Data
public class PWBHeader {

	private String application;
	private String requestTime;
}
