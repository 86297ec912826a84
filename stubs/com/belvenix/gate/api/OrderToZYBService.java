/*
 * Stand-in for the ZYB ("智游宝") outside ticket platform: the interface the order code injects.
 * The first commit's code injects it but calls none of its methods, so it declares none;
 * OrderToZYBServiceStub in this folder is its bean.
 */
package com.belvenix.gate.api;

/**
 * 智游宝平台订单接口
 */
public interface OrderToZYBService {
}
