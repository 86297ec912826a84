/*
 * Stand-in for the ZYB ("智游宝") outside ticket platform: the bean behind OrderToZYBService,
 * which the order code injects without calling any method.
 */
package com.belvenix.gate.api;

import org.springframework.stereotype.Service;

@Service
public class OrderToZYBServiceStub implements OrderToZYBService {
}
