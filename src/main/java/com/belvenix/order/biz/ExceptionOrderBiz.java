/*
 * Pages exception orders and sends SMS alerts about them. pageVo forces a newest-first sort on
 * createTime and runs a paged query filtered by the fields of the given value object. sendMessage
 * looks up the users listed under the NOTIFY_USER system parameter and sends each of them one SMS
 * carrying the order's remark.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.message.pattern.SMSProvider;
import com.belvenix.order.dao.ExceptionOrderMapper;
import com.belvenix.order.entity.ExceptionOrder;
import com.belvenix.order.vo.ExceptionOrderVo;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.sys.param.vo.SysParamVo;

import java.net.ConnectException;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExceptionOrderBiz extends BaseBiz<ExceptionOrderMapper, ExceptionOrder,Long> {

	@Autowired
	private UserHelper userContext;

	@Autowired
	private OrderInfoBiz orderInfoBiz;



	@Autowired
	private SMSProvider smsProvider;

	@Autowired
	private SysParamBiz sysParamBiz;

	public DataGrid<ExceptionOrder> pageVo(ExceptionOrderVo exceptionOrderVo, Page page) {
		OnlineUser onlineUser = userContext.getOnlineUser();
		UserSupplier temp = new UserSupplier();
		temp.setCorpCode(onlineUser.getCorpCode());
		// Replaces any sort the caller set, so results always come newest first.
		page.setSort("createTime");
		page.setOrder("desc");
		return selectPage(getMethodName(), Params.create().add(exceptionOrderVo), page);
	}


	/**
	 *@Description :  发送短信提醒
	 */
	public void sendMessage(ExceptionOrder exceptionOrder){
		// Each parameter's value is used as a recipient; an empty list sends nothing.
		List<SysParamVo> notifyUsers = sysParamBiz.changeList(SysParamEnum.NOTIFY_USER.getKey());
		for (SysParamVo user: notifyUsers
			 ) {
			//构建消息内容
			MsgSendDto msg = new MsgSendDto(
					"订单异常",
					exceptionOrder.getRemark(),
					user.getValue(),
					Long.valueOf(1L),
					new Date(),
					Long.valueOf(Long.parseLong(exceptionOrder.getOrderId())),
					"0000",
					"0000");
			msg.setMsgType(MsgEnum.SMS.getValue());
			// A ConnectException for one recipient is only printed, and the loop goes on to the
			// next recipient. Other exceptions from sendMsg end the loop, and so does a
			// NumberFormatException when the order id is not numeric, since that id is parsed
			// while the message is built.
			try {
				smsProvider.sendMsg(msg);
			} catch (ConnectException e) {
				e.printStackTrace();
			}
		}
	}
}
