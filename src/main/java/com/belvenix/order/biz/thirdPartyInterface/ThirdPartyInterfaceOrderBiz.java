/*
 * Answers date-range queries for trade records, for a second set of trade records from
 * mapper.getRetTradeInfo, and for gate check records, limited to the ticket models of one
 * configured group. Each public method first checks the range with vaildDateDuring and then loads
 * the group's ticket models through getTktTicketModelList. It passes the raw begin and end strings
 * plus that list to the mapper, then fills display names on the returned rows from lookup maps
 * built from the POS, ticket model and gate tables. Every validation or configuration failure is a
 * RuntimeException with a message.
 */
package com.belvenix.order.biz.thirdPartyInterface;

import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.pay.CorePayTypeEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.util.DateUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.entity.Entity;
import com.belvenix.order.dao.ThirdPartyInterfaceOrderMapper;
import com.belvenix.order.dto.ThirdPartyInterface.ThirdPartyInterfaceOrderDTO;
import com.belvenix.order.entity.thirdPartyInterface.ThirdPartyInterfaceOrder;
import com.belvenix.order.vo.thirdPartyInterface.ThirdPartyInterfaceCheckInfoVO;
import com.belvenix.order.vo.thirdPartyInterface.ThirdPartyInterfaceOrderVO;
import com.belvenix.pwb.biz.TktGroupBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktGroup;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.sys.param.biz.SysParamBiz;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThirdPartyInterfaceOrderBiz extends BaseBiz<ThirdPartyInterfaceOrderMapper,ThirdPartyInterfaceOrder,Long> {

    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private TktGroupBiz tktGroupBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private TktPosBiz tktPosBiz;

    @Autowired
    private TktParkGateBiz tktParkGateBiz;

    /**
     * Rows are filled in place: the POS name comes from the code map, the status and pay type
     * names from the enums, and the ticket model name from the rate code map.
     */
    public List<ThirdPartyInterfaceOrderVO> getTradeInfo(ThirdPartyInterfaceOrderDTO thirdPartyInterfaceOrderDTO) {

        this.vaildDateDuring(thirdPartyInterfaceOrderDTO);

        List<TktPos> tktPosList = tktPosBiz.list(new TktPos());

        // POS rows sharing a code keep the last name read. A null POS name is kept as null.
        Map<String,String> tktPosMap = tktPosList.stream().collect(HashMap::new, (m, p) -> m.put(p.getPosCode(), p.getPosName()), HashMap::putAll);

        List<TktTicketModel> tktTicketModelList = this.getTktTicketModelList();

        // Keyed by rate code; if two models share a code, the one later in the list wins.
        Map<String,TktTicketModel> tktTicketModelMap = tktTicketModelList.stream().collect(Collectors.toMap(TktTicketModel::getRateCode, tktTicketModel->tktTicketModel, (key1, key2) -> key2));

        // The mapper receives the DTO's unparsed date strings; the dates parsed during validation
        // are not passed on.
        List<ThirdPartyInterfaceOrderVO> thirdPartyInterfaceOrderVOList =
                mapper.getTradeInfo(thirdPartyInterfaceOrderDTO.getBeginDate(),thirdPartyInterfaceOrderDTO.getEndDate(),tktTicketModelList);


        for(ThirdPartyInterfaceOrderVO item : thirdPartyInterfaceOrderVOList){
            item.setPosName(tktPosMap.get(item.getPosCode()));
            item.setStatusName(OrderStatusEnum.getValue(item.getStatus()));
            // One core pay type gets a fixed label instead of a PayTypeEnum lookup;
            // getRetTradeInfo has no such branch.
            if(CorePayTypeEnum.ZHIYOUBAO.getKey().equals(item.getPayTypeCode())){
                item.setPayTypeName("智游宝支付");
            }else{
                item.setPayTypeName(PayTypeEnum.getValue(item.getPayTypeCode()));
            }
            item.setTicketModelName(tktTicketModelMap.get(item.getTicketModel()).getRateName());
        }

        return thirdPartyInterfaceOrderVOList;
    }

    /**
     * Follows the same steps as getTradeInfo against mapper.getRetTradeInfo, except that every pay
     * type name comes from PayTypeEnum.
     */
    public List<ThirdPartyInterfaceOrderVO> getRetTradeInfo(ThirdPartyInterfaceOrderDTO thirdPartyInterfaceOrderDTO) {

        this.vaildDateDuring(thirdPartyInterfaceOrderDTO);

        List<TktPos> tktPosList = tktPosBiz.list(new TktPos());

        Map<String,String> tktPosMap = tktPosList.stream().collect(HashMap::new, (m, p) -> m.put(p.getPosCode(), p.getPosName()), HashMap::putAll);

        List<TktTicketModel> tktTicketModelList = this.getTktTicketModelList();

        Map<String,TktTicketModel> tktTicketModelMap = tktTicketModelList.stream().collect(Collectors.toMap(TktTicketModel::getRateCode, tktTicketModel->tktTicketModel, (key1, key2) -> key2));

        List<ThirdPartyInterfaceOrderVO> thirdPartyInterfaceOrderVOList =
                mapper.getRetTradeInfo(thirdPartyInterfaceOrderDTO.getBeginDate(),thirdPartyInterfaceOrderDTO.getEndDate(),tktTicketModelList);

        for(ThirdPartyInterfaceOrderVO item : thirdPartyInterfaceOrderVOList){
            item.setPosName(tktPosMap.get(item.getPosCode()));
            item.setStatusName(OrderStatusEnum.getValue(item.getStatus()));
            item.setPayTypeName(PayTypeEnum.getValue(item.getPayTypeCode()));
            item.setTicketModelName(tktTicketModelMap.get(item.getTicketModel()).getRateName());
        }

        return thirdPartyInterfaceOrderVOList;
    }

    /**
     * Only gate names are filled in here; the ticket model list serves only to limit the query.
     */
    public List<ThirdPartyInterfaceCheckInfoVO> getCheckInfo(ThirdPartyInterfaceOrderDTO thirdPartyInterfaceOrderDTO) {

        this.vaildDateDuring(thirdPartyInterfaceOrderDTO);

        List<TktParkGate> tktParkGateList = tktParkGateBiz.list(new TktParkGate());

        // Unlike the collect used for POS names, Collectors.toMap throws NullPointerException on a
        // null gate name. Duplicate gate numbers keep the later name.
        Map<String,String> tktParkGateMap = tktParkGateList.stream().collect(Collectors.toMap(TktParkGate::getGateNo,TktParkGate::getGateName, (key1, key2) -> key2));;

        List<TktTicketModel> tktTicketModelList = this.getTktTicketModelList();

        List<ThirdPartyInterfaceCheckInfoVO> thirdPartyInterfaceCheckInfoList = mapper.getCheckInfo(thirdPartyInterfaceOrderDTO.getBeginDate(),thirdPartyInterfaceOrderDTO.getEndDate(),tktTicketModelList);

        for(ThirdPartyInterfaceCheckInfoVO item : thirdPartyInterfaceCheckInfoList){
            item.setGateName(tktParkGateMap.get(item.getGateNo()));
        }

        return thirdPartyInterfaceCheckInfoList;
    }

    /**
     * Both dates must be present and are parsed as yyyy-MM-dd. The range is rejected only when the
     * end falls after begin plus one day: with begin on day D, an end of D or D+1 passes, while
     * D+2 fails because D+1 is before it.
     */
    private void vaildDateDuring(ThirdPartyInterfaceOrderDTO thirdPartyInterfaceOrderDTO){
        if(null == thirdPartyInterfaceOrderDTO.getBeginDate()){
            throw new RuntimeException("开始时间不能为空");
        }
        if(null == thirdPartyInterfaceOrderDTO.getEndDate()){
            throw new RuntimeException("结束时间不能为空");
        }
        Date beginTime = DateUtil.parse(thirdPartyInterfaceOrderDTO.getBeginDate(), "yyyy-MM-dd");
        Date endTime = DateUtil.parse(thirdPartyInterfaceOrderDTO.getEndDate(), "yyyy-MM-dd");
        Date plusOneBeginTime = DateUtil.addDay(beginTime,1);
        if(plusOneBeginTime.before(endTime)){
            throw new RuntimeException("查询时间不能大于1天");
        }
    }

    /**
     * Resolves the ticket models through the interfaceGroupCode system parameter. A null or empty
     * value, no group with that code, or a group with no models each throws, so callers only ever
     * get a non-empty list.
     */
    private List<TktTicketModel> getTktTicketModelList(){
        String groupCode = sysParamBiz.getParamValue("interfaceGroupCode");
        if(null==groupCode||"".equals(groupCode)){
            throw new RuntimeException("请设置氦气球分组的系统参数");
        }else{
            TktGroup tktGroup = new TktGroup();
            tktGroup.setGroupCode(groupCode);
            List<TktGroup> tktGroups = tktGroupBiz.list(tktGroup);
            if(null==tktGroups||tktGroups.size()==0){
                throw new RuntimeException("氦气球票型分组不存在");
            }else{
                TktTicketModel tktTicketModel = new TktTicketModel();
                // If several groups share the code, only the first one returned is used.
                tktTicketModel.setGroupId(tktGroups.get(0).getId());
                List<TktTicketModel> tktTicketModelList = tktTicketModelBiz.list(tktTicketModel);
                if(null==tktTicketModelList||tktTicketModelList.size()==0){
                    throw new RuntimeException("氦气球票型分组下没有票型");
                }else{
                    return tktTicketModelList;
                }
            }
        }
    }

}
