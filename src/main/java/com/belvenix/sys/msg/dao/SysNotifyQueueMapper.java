package com.belvenix.sys.msg.dao;

import com.belvenix.sys.msg.entity.SysNotifyQueue;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Mapper for SysNotifyQueue rows, adding nothing beyond BaseMapper.
 */
public interface SysNotifyQueueMapper extends BaseMapper<SysNotifyQueue> {
}
