package com.belvenix.sys.msg.biz;

import org.springframework.stereotype.Service;

import com.belvenix.sys.msg.dao.SysNotifyQueueMapper;
import com.belvenix.sys.msg.entity.SysNotifyQueue;
import com.belvenix.core.biz.BaseBiz;

/**
 * 消息通知队列
 */
@Service
public class SysNotifyQueueBiz extends BaseBiz<SysNotifyQueueMapper, SysNotifyQueue, Long> {
}
