/*
 * Data-access interface for TktWebFaceInfo, inheriting every operation from BaseMapper and
 * declaring none itself.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktWebFaceInfo;

public interface TktWebFaceInfoMapper extends BaseMapper<TktWebFaceInfo> {
}
