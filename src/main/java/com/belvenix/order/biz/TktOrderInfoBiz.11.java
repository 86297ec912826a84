package com.belvenix.order.biz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.order.ModelTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.pwb.CheckStatusEnum;
import com.belvenix.common.enums.pwb.EnumTicketStatus;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.StringUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.OrderDetailModelVo;
import com.belvenix.order.vo.TktWebOrderInfoVo;
import com.belvenix.pwb.biz.TktCheckStatusLogBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktStoStockCountBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckStatusLog;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktStoStockCount;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleCheck;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class TktOrderInfoBiz {

    private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);

        @Autowired
        private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
        @Autowired
        private TktStoStockCountBiz tktStoStockCountBiz;
    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private TktPosBiz tktPosBiz;
    @Autowired
    private TktCheckStatusLogBiz tktCheckStatusLogBiz;
    @Autowired
    private UserInfoBiz userInfoBiz;

    public DataGrid<TktWebOrderInfoVo> getTktOrder(String orderNo,String idCardNo, String checkCode, String phone, Integer currPage, Integer pageSize) {
        // Only one filter is used, in priority order: order number, then ID card, then phone.
        if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(orderNo) && StrUtil.isEmpty(checkCode) && StrUtil.isEmpty(phone)) {
            throw new BusinessException("查询条件不能为空！");
        }
        if ((null == currPage || null == pageSize)) {
            throw new BusinessException("分页参数有误！");
        }
        // The page is built with 0 and then moved to currPage, so the requested page number is the
        // one used.
        Page page = new Page(0, pageSize);
        page.setPage(currPage);
        DataGrid<TktWebOrderInfoVo> dg = new DataGrid();
        List<TktWebOrderInfoVo> list = new ArrayList<>();
        if (!StrUtil.isEmpty(orderNo)) {
            Params params = Params.create();
            params.add("orderNo", orderNo);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("未找到订单：" + orderNo);
            }
            // Paging totals come from the query result. The rows are then replaced by the
            // converted list below.
            BeanUtils.copyProperties(temp, dg);

            for (OrderInfo order : temp.getRows()) {
                // The derived free flag is set on the order before it is converted, so the value
                // built here is the one on the order at conversion.
                order.setIsFree(backIsFree(order));
                list.add(createModelsOrder(order));
                log.info("============================查到票种==============================={}",order.getTicketKind());
                // A single B kind order aborts the whole query, including orders already collected
                // in this page.
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }

            dg.setRows(list);
        } else if (!StrUtil.isEmpty(idCardNo)) { //实名制单
            Params params = Params.create();
            params.add("linkIdcard", idCardNo);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp.getRows().size() == 0 || temp.getRows() == null) { //零散人员未关联用户
                params.add("idCardNo", idCardNo);
                temp = orderInfoBiz.getOrderByNoRealName(params, page);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
                order.setIsFree(backIsFree(order));
                list.add(createModelsOrder(order));
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(phone)) {
            Params params = Params.create();
            params.add("linkMobile", phone);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
                order.setIsFree(backIsFree(order));

                list.add(createModelsOrder(order));
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        }
        return dg;
    }

    /**
     * Default is "1". A paid tourist order, a paid agent order and every employee order give "0".
     * A VIP order keeps its stored flag. An unpaid tourist order and any other account type stay
     * "1".
     */
    private String backIsFree(OrderInfo order) {
        String isFree = "1";
        if(OrderAccountTypeEnum.TOURIST.getKey().equals(order.getAccountType())
                && PayStatusEnum.PAID.getValue().equals(order.getPayStatus())){
            isFree="0";
        } else if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())){ //如果是分销用户，则判断订单是否支付成功
            if(PayStatusEnum.PAID.getValue().equals(order.getPayStatus())){
                isFree="0";
            } else {
                isFree="1";
            }
        } else if(OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())){
            isFree = order.getIsFree();
        } else if(OrderAccountTypeEnum.EMPLOY.getKey().equals(order.getAccountType())){
            isFree="0";
        }
        return isFree;
    }


    /**
     * 自助机取票：按证件号或手机号查询订单明细
     */
    public DataGrid<OrderDetailModelVo> getMachineTktOrder(String idCardNo, String phone,Long sellerId, Integer currPage, Integer pageSize) {
        if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(phone)) {
            throw new BusinessException("查询条件不能为空！");
        }
        if ((null == currPage || null == pageSize)) {
            throw new BusinessException("分页参数有误！");
        }
        Page page = new Page(0, pageSize);
        page.setPage(currPage);
        DataGrid<OrderDetailModelVo> dg = new DataGrid();
        List<OrderDetailModelVo> list = new ArrayList<>();
        if (!StrUtil.isEmpty(idCardNo)) {
            Params params = Params.create();
            params.add("idcardNo", idCardNo);
            params.add("sellerId",sellerId);
            dg = orderDetailModelBiz.getMachineOrderByParams(params, page);
        } else if (!StrUtil.isEmpty(phone)) {
            Params params = Params.create();
            params.add("phone", phone);
            params.add("sellerId",sellerId);
            dg = orderDetailModelBiz.getMachineOrderByParams(params, page);
        }
        // Special tickets are blocked only when this parameter equals BASE_STATUS_FALSE. Any row
        // whose model code matches the configured special code aborts the whole lookup.
        String param = sysParamBiz.getParamValue(SysParamEnum.TZP_IS_FOR_MACHINE.getKey());
        if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(param)){
            String tzTicketCode = sysParamBiz.getParamValue(SysParamEnum.TZ_TICKET_CODE.getKey());
            if(null!=dg && null!=dg.getRows()){
                List<OrderDetailModelVo> detailModelVos = dg.getRows();
                for(OrderDetailModelVo detailModelVo:detailModelVos){
                    String modelCode = detailModelVo.getModelCode();
                    log.info("当前取票票型编码{},特种票票型编码{}",modelCode,tzTicketCode);
                    if(tzTicketCode.equals(modelCode))
                        throw new BusinessException("特种优惠票目前无法在自助机取票,请前往窗口咨询办理!");
                }
            }
        }
        // Only the first row's ticket kind is checked. An empty or missing kind is rejected before
        // the B kind comparison.
        if(null!=dg.getRows()&& dg.getRows().size()>0){
            String ticketKind = dg.getRows().get(0).getTicketKind();
            if (TxtUtil.isEmpty(ticketKind)){
                throw new BusinessException("未知的票种,请前往窗口咨询办理!");
            }
            log.info("当前票种为{}",ticketKind);
            if(ticketKind.equals(TicketKindEnum.B_KIND.getValue())){
                throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
            }
        }
        return dg;
    }

        //验证发票信息
        public void validInvoice(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO){
                TktPos tktPos = tktPosBiz.getPosByCode(orderParamsDTO.getPosCode());
                Long sellerId = orderParamsDTO.getSellerId();
                UserInfo userInfo = userInfoBiz.get(sellerId);
                TktStoStockCount stockCount = tktStoStockCountBiz.getStockCount(userInfo.getCorpCode(),tktPos.getParkId(),orderParamsDTO.getInvoiceprefix());
                if(null == stockCount){
                        throw new BusinessException("该售票员没有分配发票");
                }
                if(stockCount.getLeftCount()<1) {
                        throw new BusinessException("发票剩余数量不足");
                }

                // The first invoice number must be in this seller's stock and still have the UNUSE
                // status before the count is compared with stock.
                TktStoBillDtl tktStoBillDtl   = tktStoBillDtlBiz.getWindowInvoice(userInfo.getCorpCode(),String.valueOf(orderParamsDTO.getSellerId()),orderParamsDTO.getInvoiceprefix(),orderParamsDTO.getFirstInvoice());
                if(null == tktStoBillDtl) throw new BusinessException("发票:"+orderParamsDTO.getInvoiceprefix()+orderParamsDTO.getFirstInvoice()+"不在售票员库存中");
                if(!EnumTicketStatus.UNUSE.value().equals(String.valueOf(tktStoBillDtl.getTicketStatus()))){
                   throw new BusinessException("该发票已销售或已作者废");
                }

                // Invoices needed: print type ONE adds its ticket amount, any other print type
                // adds one. For example, a ONE line of 3 tickets plus another line of 5 tickets
                // needs 3 + 1 = 4 invoices.
                Long invoAmount =0L;
                for(PreOrderModelAndManDTO modelAndManDTO :modelAndMans){
                        Long amount = 0L ;
                        if(ModelTypeEnum.ONE.getKey().equals(modelAndManDTO.getPrintType())){//散票
                                amount = modelAndManDTO.getAmount();
                        }else{
                                amount = 1L;//连票算一张
                        }
                        invoAmount += amount;
                }

                // The per-order total is checked only after the cheaper stock checks, which have
                // already rejected a missing stock record or zero left.
                if (invoAmount> stockCount.getLeftCount()) {
                        throw new BusinessException("该笔订单需要"+invoAmount+"张发票,但是目前剩余"+stockCount.getLeftCount()+"张发票");
                }
        }

    /**
     * 验证购票人个人信息
     */
    public void validateBuyer(LinManDTO linManDTO) {
        String mobile = linManDTO.getTelephone();
        String name = linManDTO.getLinkMan();
        // Blank checks run before format checks, so a missing value and a malformed value get
        // different messages.
        if (StringUtils.isBlank(mobile)) {
            throw new BusinessException("联系人电话不能为空！");
        }
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("联系人名称不能为空！");
        }
        if (!StringUtil.isMobileNO(mobile)) {
            throw new BusinessException("联系人电话不合法！");
        }
        if (!StringUtil.isName(name)) {
            throw new BusinessException("联系人名称不合法！");
        }
    }

    public Boolean isRealName(Ratecode rateCode){
        if(rateCode.getModelType().equals(ProductEnum.Primary.PARK.getValue())){
            TktTicketModel model = tktTicketModelBiz.getByRateCode(rateCode.getRateCode());
            String saleRegIdcard="";
            // A model with checkRegCert "1" maps to "T" and anything else to "F". The result is
            // true only for a PARK rate code whose mapped flag equals BASE_STATUS_TRUE.
            if("1".equals(model.getCheckRegCert())){
                saleRegIdcard="T";
            } else {
                saleRegIdcard="F";
            }
            if(saleRegIdcard.equals(SysParamEnum.BASE_STATUS_TRUE.getKey()))
                return true;
        }
        return false;
    }


    /**
     * 组装规则校验参数
     */
    public RuleCheck ruleCheckSetter(LinManDTO linManDTO, String travelDate, Long buyAmount, Ratecode ratecode, String ruleCode) {
        RuleCheck ruleCheck = new RuleCheck();
        ruleCheck.setRateCode(ratecode.getRateCode());
        ruleCheck.setRuleCode(ruleCode);
        // intValue keeps only the low 32 bits, so amounts beyond int range wrap.
        ruleCheck.setAmount(buyAmount.intValue());
        ruleCheck.setMobile(linManDTO.getTelephone());
        ruleCheck.setIdcard(linManDTO.getIdNo());
        // travelDate must be a string format that DateUtil.parse accepts.
        ruleCheck.setTravelDate(DateUtil.parse(travelDate));
        ruleCheck.setRateName(ratecode.getName());
        return ruleCheck;
    }

    /**
     * 窗口售票验证发票
     */
    public void validWindowInvoice(Long sellerId,int amount) {
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(sellerId,(long)amount);
        // An empty result asks for invoice activation. A shorter list than amount reports the
        // shortfall, for example 5 needed but 3 left.
        if(null == stos || stos.size()<1){
                throw new BusinessException("发票不足,请激活发票后重试");
        }
        if (stos.size() < amount) {
            throw new BusinessException("该笔订单需要"+amount+"张发票,但是目前剩余"+stos.size()+"张发票");
        }
    }

    /**
     * 复检未检票的检票记录
     */
    public void reCheckTicket() {
        Example example = new Example(TktCheckStatusLog.class);
        Example.Criteria criteria = example.createCriteria();
        // Only logs still in CHECK_STATUS_NO are resubmitted, each one through handleTlvCheck with
        // its own check number, bar, park, gate and type.
        criteria.andEqualTo("checkStatus",CheckStatusEnum.CHECK_STATUS_NO.getKey());
        criteria.andGreaterThanOrEqualTo("createTime",new Date());
        criteria.andLessThan("createTime",new Date());
        List<TktCheckStatusLog> list = tktCheckStatusLogBiz.selectByExample(example);
        if(null != list&&list.size()>0){
            log.info("=========查询到未检票数量,count:{}",list.size());
            list.stream().forEach(checkTicket -> {
                this.handleTlvCheck(checkTicket.getCheckNo(),checkTicket.getBarId(),checkTicket.getParkCode(),checkTicket.getCheckType(),checkTicket.getGateNo(),checkTicket.getGateIp(),null);
            });
        }else{
            log.info("=========查询到未检票数量,count:{},结束复检",0);
        }

    }

}
