/*
 * Stand-in for the ZYB (智游宝) medium-code check of the "最美战役" medical-staff entry, served at the
 * zybCheckZmzyCodeUrl setting. It takes the signed form (sign, xmlMsg), checks the signature with
 * the shared secret key of the settings, and passes a medium code that is an ID card number
 * (17 digits and a digit or X); it answers a PWBResponse XML.
 */
package com.belvenix.gate.api;

import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.MD5;
import com.belvenix.order.util.XmlHelper;
import com.belvenix.order.xml.BaseXml;
import com.belvenix.order.xml.PWBRequest;
import com.belvenix.order.xml.PWBResponse;
import com.belvenix.sys.param.biz.SysParamBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ZybMediumCheckStub {

    @Autowired
    private SysParamBiz sysParamBiz;

    @PostMapping(value = "/zyb/medium/check", produces = "application/xml;charset=UTF-8")
    public String check(@RequestParam String sign, @RequestParam String xmlMsg) throws Exception {
        PWBResponse response = new PWBResponse();
        String key = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_SECRET_KEY.getKey());
        String code = XmlHelper.toObj(PWBRequest.class, xmlMsg).getMediumRequest().getMediumCode();
        if (!MD5.md5("xmlMsg=" + xmlMsg + key).equalsIgnoreCase(sign)) {
            response.setCode(BaseXml.ERROR);
            response.setDescription("签名错误");
        } else if (code == null || !code.matches("\\d{17}[\\dXx]")) {
            response.setCode(BaseXml.ERROR);
            response.setDescription("核验码" + code + "无效");
        } else {
            response.setCode(BaseXml.SUCCESS);
            response.setDescription("核验码" + code + "有效");
        }
        return XmlHelper.toXml(response);
    }
}
