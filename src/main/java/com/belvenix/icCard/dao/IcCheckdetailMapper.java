/*
 * Data-access interface for IcCheckdetail rows. Its only behaviour is inherited from BaseMapper,
 * which puts it in OrderApplication's mapper scan.
 */
package com.belvenix.icCard.dao;

import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.core.mapper.BaseMapper;

public interface IcCheckdetailMapper extends BaseMapper<IcCheckdetail> {
}
