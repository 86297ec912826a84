package com.belvenix.order.service.impl;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.entity.TktStoBillDtl;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;

    /**
     * 检验机内发票数量
     */
    public void validStoDtlCount(Integer num, Long handleId) {
        // Asks for up to num invoice records for this handleId. A null num throws
        // NullPointerException when it is unboxed.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(handleId, Long.valueOf(num));
        // Fails the whole operation if fewer records come back than requested.
        if (stos.size() < num) {
            throw new BusinessException("机内发票不足");
        }
    }

    /**
     * 标记未核验的实名制信息为已核验，返回需要更新的记录
     */
    public List<OrderDetailModel> updOrderModel(List<OrderDetailModel> models, StringBuffer sb) {
        List<OrderDetailModel> doUpdateModel = new ArrayList<OrderDetailModel>();
        for (OrderDetailModel modelTemp : models) {
            OrderDetailModel model =
                    orderDetailModelBiz.getByOrdernoMainno(modelTemp.getOrderNo(), modelTemp.getMainIdcard());
            // Only records still unchecked are changed. Missing or already-checked records are
            // skipped, so a repeated call returns nothing for them.
            if (model != null && RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(model.getChecked())) {
                log.info("[散客职工取票接口] orderNo:{} ,修改实名制信息", model.getOrderNo());
                model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
                model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
                // The full price is copied into explainSum.
                model.setExplainSum(model.getPrice());
                model.setConfirmFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
                doUpdateModel.add(model);
            }
        }
        // The models are only changed in memory here. The caller must save the returned list.
        return doUpdateModel;
    }
}
