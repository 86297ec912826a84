/*
 * Checks the contact and traveller details of a member order before it is placed, and fetches
 * member orders by number. The full check covers the contact's name, ID card and mobile number;
 * the traveller count; duplicate traveller IDs or names; and open unplayed orders for each
 * traveller ID. The app check covers only the contact's name and mobile number plus a phone
 * blacklist. Each failed rule throws a BusinessException with a user message, so the first failing
 * rule stops the rest.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.SysDataFilterBiz;
import com.belvenix.admin.entity.SysDataFilter;
import com.belvenix.common.util.StringUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderInfoVipMapper;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.entity.OrderInfoVip;
import com.xiaoleilu.hutool.util.IdcardUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Description: [会员订单biz]<br>
 */
@Service
public class OrderInfoVipBiz extends BaseBiz<OrderInfoVipMapper,OrderInfoVip, Long> {

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private SysDataFilterBiz sysDataFilterBiz;

    /**
     * 校验联系人信息是否合法<br>
     *
     * @param preOrderManDTO
     */
    public void validLinkMans(PreOrderManDTO preOrderManDTO, long amount) {
        if (preOrderManDTO == null) {
            throw new BusinessException("下单联系人信息不能为空");
        }
        if (preOrderManDTO.getRealNameMap().isEmpty()) {
            throw new BusinessException("游客信息不能为空");
        }

        LinManDTO linManDTO = preOrderManDTO.getLinManDTO();
        if (linManDTO.getLinkMan() == null || linManDTO.getLinkMan().equals("")) {
            throw new BusinessException("请填写联系人姓名");
        }
        if (linManDTO.getIdNo() == null || linManDTO.getIdNo().equals("")) {
            throw new BusinessException("请填写联系人证件号");
        }
        if (linManDTO.getTelephone() == null || linManDTO.getTelephone().equals("")) {
            throw new BusinessException("请填写联系人电话号码");
        }
        // An ID number must pass the ID card check and must not end in a lowercase x; each
        // traveller below is held to the same two rules.
        if (!IdcardUtil.isValidCard(linManDTO.getIdNo())) {
            throw new BusinessException("身份证[" + linManDTO.getIdNo() + "]格式有误！");
        }
        if (linManDTO.getIdNo().endsWith("x")) {
            throw new BusinessException("身份证[" + linManDTO.getIdNo() + "]格式有误！");
        }
        //电话号码校验
        if (!(StringUtil.isMobileNO(linManDTO.getTelephone()))) {
            throw new BusinessException("手机号【"+ linManDTO.getTelephone()+"】格式有误！");
        }

        //旅客校验
        int touristNum = 0;
        // Travellers arrive grouped in a map of lists, so the group sizes are summed and the lists
        // flattened into one. Groups of 2 and 1 give 3, which must equal amount.
        List<RealNameDTO> realNameDTOS = new ArrayList<>();
        for (Map.Entry<String,List<RealNameDTO>> entry: preOrderManDTO.getRealNameMap().entrySet()) {
            touristNum += entry.getValue().size();
            realNameDTOS.addAll(entry.getValue());
        }
        if (touristNum != amount) {
            throw new BusinessException("游客信息和预定数量不一致");
        }

        //校验是否重复
        //默认证件类型为身份证,号码没有重复的
        Boolean idcardFlag = true;
        //默认姓名没有重复的
        Boolean nameFlag = true;
        //游客是否冲突
        for (int h = 0; h < realNameDTOS.size(); h++) {
            // Each pair is compared once, j always starting after h. Every tourist's ID is
            // validated, including the last one.
            String tempIdNo = realNameDTOS.get(h).getIdNo();
            String tempName = realNameDTOS.get(h).getName();
            if (!IdcardUtil.isValidCard(tempIdNo)) {
                throw new BusinessException("身份证[" + tempIdNo + "]格式有误！");
            }
            if (tempIdNo.endsWith("x")) {
                throw new BusinessException("身份证[" + tempIdNo + "]格式有误！");
            }
            for (int j = (h + 1); j < (realNameDTOS.size()); j++) {
                // Within a pair the ID is compared before the name, and the inner loop stops at
                // the first match. A pair that shares both values therefore sets only the ID flag.
                if (tempIdNo.equals(realNameDTOS.get(j).getIdNo())) {
                    System.out.println("第" + (h + 1) + "个跟第" + (j + 1) + "个重复，值是：" + tempIdNo);
                    idcardFlag = false;
                    break;
                }
                if (tempName.equals(realNameDTOS.get(j).getName())) {
                    System.out.println("第" + (h + 1) + "个跟第" + (j + 1) + "个重复，值是：" + tempName);
                    nameFlag = false;
                    break;
                }
            }
        }
        // Both flags are collected over all pairs and checked only afterwards, so a duplicate ID
        // is reported ahead of a duplicate name whichever was found first.
        if (!idcardFlag){
            throw new BusinessException("证件号码不能重复");
        }
        if (!nameFlag){
            throw new BusinessException("姓名不能重复");
        }

        //判断是否有未游玩的订单
        for (RealNameDTO realNameDTO : realNameDTOS) {
            // The unplayed-order lookup runs once per traveller, and only after every format and
            // duplicate check has passed.
            Boolean boo = orderDetailModelBiz.getNoPlayOrder(realNameDTO.getIdNo());
            if (boo) {
                throw new BusinessException("抱歉,证件号【"+ realNameDTO.getIdNo() + "】还有未游玩的订单");
            }
        }
    }


    /**
     * 校验联系人信息是否合法(APP版)<br>
     *
     * @param preOrderManDTO
     */
    public void validAppLinkMans(PreOrderManDTO preOrderManDTO) {
        // Unlike validLinkMans, this check asks for no ID number and no traveller list.
        if (preOrderManDTO == null) {
            throw new BusinessException("下单联系人信息不能为空");
        }
        LinManDTO linManDTO = preOrderManDTO.getLinManDTO();
        if (linManDTO.getLinkMan() == null || linManDTO.getLinkMan().equals("")) {
            throw new BusinessException("请填写联系人姓名");
        }
        if (linManDTO.getTelephone() == null || linManDTO.getTelephone().equals("")) {
            throw new BusinessException("请填写联系人电话号码");
        }
        //电话号码校验
        if (!(StringUtil.isMobileNO(linManDTO.getTelephone()))) {
            throw new BusinessException("手机号【"+ linManDTO.getTelephone()+"】格式有误！");
        }

        //判断联系人是否为黑名单用户
        SysDataFilter sysDataFilter = new SysDataFilter();
        // The blacklist lookup matches the phone number against the filter value; any row found
        // blocks the order.
        sysDataFilter.setFilterValue(linManDTO.getTelephone());
        SysDataFilter selectDataFilter = sysDataFilterBiz.selectOne(sysDataFilter);
        if (selectDataFilter != null) {
            throw new BusinessException("抱歉,手机号【"+ linManDTO.getTelephone() + "】为黑名单用户，无法下单");
        }
    }

    /**
     * 通过订单号查询会员订单<br>
     *
     * @param orderNo
     * @return
     */
    public OrderInfoVip getByOrderNo(String orderNo) {
        // A null or empty order number returns null without a query.
        if(StrUtil.isEmpty(orderNo)){
            return null;
        }
        OrderInfoVip filter=new OrderInfoVip();
        filter.setOrderNo(orderNo);
        return selectOne(filter);
    }
}
