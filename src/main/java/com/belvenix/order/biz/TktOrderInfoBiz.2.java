package com.belvenix.order.biz;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.zyb.ZybConstant;
import com.belvenix.common.util.HttpUtils;
import com.belvenix.common.util.MD5;
import com.belvenix.common.util.UniqueOrderGenerate;
import com.belvenix.order.util.XmlHelper;
import com.belvenix.order.xml.MediumRequest;
import com.belvenix.order.xml.PWBHeader;
import com.belvenix.order.xml.PWBIdentityInfo;
import com.belvenix.order.xml.PWBRequest;
import com.belvenix.order.xml.PWBResponse;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TktOrderInfoBiz{
	private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);
	
	@Autowired
	private SysParamBiz sysParamBiz;

	/**
	 *	【智游宝】最美战役确认前，核验码有效性，给智游宝发送消息并接收返回结果。
	 */
	public Map zybZmzyCodeCheck(String certNos){
		// status starts false, so every return path except the success one reports failure.
		Map map = new HashMap();
		map.put("status", false);
		log.info("==================智游宝最美战役码检查:{}",certNos);
		
		// These settings are read again on every call, so parameter changes apply without a
		// restart.
		String url  = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_URL.getKey());
		String key  = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_SECRET_KEY.getKey());
		String corpCode = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_COMPANY_CODE.getKey());
		String userName = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_USER_NAME.getKey());
		
		try {
			log.info("发送智游宝检查最美战役码!");
			PWBRequest saveOrderRequest=new PWBRequest();
			saveOrderRequest.setTransactionName(ZybConstant.DX_TRANSACTIONNAME_MEDIUM_CODE_CHECK_REQ.getKey());
			PWBHeader header=new PWBHeader();
			PWBIdentityInfo identityInfo=new PWBIdentityInfo();
			header.setApplication(ZybConstant.REQUEST_CONSTANT_SENDCODE.getKey());
			header.setRequestTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			identityInfo.setCorpCode(corpCode);
			identityInfo.setUserName(userName);
			
			saveOrderRequest.setHeader(header);
			saveOrderRequest.setIdentityInfo(identityInfo);
			//请求内容
			MediumRequest mediumRequest = new MediumRequest();
			//请求流水(请求唯一标识)
			mediumRequest.setRequestCode(new UniqueOrderGenerate(0L, 0L).nextId()+"");
			//最美战役核验通道
			mediumRequest.setCheckChannel("zmzy");
			//核验码类型
			mediumRequest.setMediumType("1");			
			//核验码(码值)
			mediumRequest.setMediumCode(certNos);
			//硬件编号(允许设备识别)
			mediumRequest.setHardwareCode("");
			//扩展字段
			mediumRequest.setExtendFields("");
			
			saveOrderRequest.setMediumRequest(mediumRequest);
			String xmlMsg=XmlHelper.toXml(saveOrderRequest);
			//发送报文并获取返回结果
			Map<String, String> reultmap = new Hashtable<String, String>();
			//签名: md5("xmlMsg=" + 报文 + 密钥)
			String sign = MD5.md5("xmlMsg="+ xmlMsg + key);
			// The signature is MD5 over "xmlMsg=" plus the XML plus the secret key. The key is
			// never sent, and the digest goes out in lower case.
			reultmap.put("sign", sign.toLowerCase());
			reultmap.put("xmlMsg", xmlMsg);
			log.info("发送智游宝检查最美战役码消息:"+xmlMsg);
			// Hashtable rejects null values, so a null XML or signature throws here and ends in
			// the catch block.
			String result = HttpUtils.doPost(url, reultmap, "utf-8");
			log.info("发送智游宝检查最美战役码消息:"+result);
			PWBResponse pwbRespone = XmlHelper.toObj(PWBResponse.class, result);
			// Any response code other than the success constant leaves status false and passes the
			// remote description back as msg.
			if(null == pwbRespone || !pwbRespone.getCode().equals(ZybConstant.CODE_STATUS_SUCCESS.getKey())){
				map.put("msg", pwbRespone.getDescription());
				return map;
			}
			//verify success
			map.put("status", true);
			map.put("msg", pwbRespone.getDescription());
			return map;
		} catch (Exception e) {
			// Only failures thrown as exceptions add code "2" alongside the exception message.
			// Rejected codes add no code entry.
			map.put("code", "2");
			map.put("msg", e.getMessage());
			return map;
		}
	}
	
}
