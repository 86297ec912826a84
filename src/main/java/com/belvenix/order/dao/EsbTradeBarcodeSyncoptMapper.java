/*
 * Gives MyBatis access to EsbTradeBarcodeSyncopt rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbTradeBarcodeSyncopt;

public interface EsbTradeBarcodeSyncoptMapper extends BaseMapper<EsbTradeBarcodeSyncopt> {

}
