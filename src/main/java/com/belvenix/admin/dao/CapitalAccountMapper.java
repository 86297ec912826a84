/*
 * Adds addLeftValue, which adds to LEFT_VALUE inside one UPDATE statement so concurrent credits
 * cannot overwrite each other. A NULL balance is treated as 0.
 */
package com.belvenix.admin.dao;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import com.belvenix.admin.entity.CapitalAccount;
import com.belvenix.core.mapper.BaseMapper;

public interface CapitalAccountMapper extends BaseMapper<CapitalAccount> {

    /** 备用金余额原子加款 */
    @Update("UPDATE CAPITAL_ACCOUNT SET LEFT_VALUE = IFNULL(LEFT_VALUE, 0) + #{value} WHERE ID = #{id}")
    int addLeftValue(@Param("id") Long id, @Param("value") BigDecimal value);
}
