/*
 * Serializable base for the XML messages, holding one status string whose values the constants
 * below define.
 */
package com.belvenix.order.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

public class BaseXml implements Serializable {
	
	private static final long serialVersionUID = 5595459563125465843L;
	/**
	 * 失败
	 */
	public final static String ERROR = "1";
	/**
	 * 成功
	 */
	public final static String SUCCESS = "0";
	/**
	 * 异常
	 */
	public final static String EXCEPTION = "-1";
	private String result;
	
	/**
	 * Annotating the getter makes result an attribute of the root element, not a child element.
	 */
	@XmlAttribute
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
}
