/*
 * Handles ticket-order detail rows on top of BaseBiz. It offers a lookup by order number and model
 * type, and a paged API query that wraps each row in a one-entry map. It also has two mapper
 * updates that write an amount and a modify time for a row id. The save, update and insert
 * overrides only call the parent implementation unchanged.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.gate.api.OrderToDXService;
import com.belvenix.gate.api.OrderToZYBService;
import com.belvenix.hotel.xr.api.PmsService;
import com.belvenix.order.dao.TktOrderDetailMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.pwb.vo.TktOrderDetailVo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.springmvc.cache.UserHelper;
import com.xiaoleilu.hutool.lang.Assert;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 门票类订单明细表 服务实现类
 * </p>
 */
@Service
public class TktOrderDetailBiz extends BaseBiz<TktOrderDetailMapper, OrderDetail, Long> {

    @Autowired
    private OrderRefundBiz orderRefundBiz;

    @Autowired
    private RatecodeBiz ratecodeBiz;


    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private RatecodeBiz rateCodeBiz;

    @Autowired
    private ParkInfoBiz parkInfoBiz;

    @Autowired
    private OrderToDXService orderToDXService;

    @Autowired
    private UserHelper userContext;

    @Autowired
    private UserSupplierBiz userSupplierBiz;

    @Autowired
    private OrderCheckBiz orderCheckBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;


    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;

    @Autowired
    private HotelInfoBiz hotelInfoBiz;

    @Autowired
    private PmsService pmsService;

    @Autowired
    private OrderToZYBService orderToZYBService;

    @Autowired
    private RabbitLeaguerSender leaguerSender;


    @Override
    public OrderDetail save(OrderDetail entity) {
        return super.save(entity);

    }


    @Override
    public void update(OrderDetail entity) {
        super.update(entity);
    }

    @Override
    public void insert(OrderDetail entity) {
        super.insert(entity);
    }

    /**
     * 通过订单号与模型类型获取订单详情单
     *
     * @param orderNo
     * @param modelType
     * @return
     */
    public List<OrderDetail> listOrderDetail(String orderNo, String modelType) {
        // Hutool's Assert.notEmpty throws IllegalArgumentException on null or empty input, so both
        // keys are required before any query runs.
        Assert.notEmpty(orderNo);
        Assert.notEmpty(modelType);
        // Only orderNo and modelType are set on the probe entity passed to list.
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNo(orderNo);
        orderDetail.setModelType(modelType);
        return list(orderDetail);
    }





    /**
     * API接口
     * 
     * @param detailOrderNo
     * @param orderNo
     * @param staTransTime
     * @param endTransTime
     * @param gateway
     * @param operatorId
     * @param barCode
     * @param page
     * @return
     */
	public DataGrid<Map<String, Object>> listApiOrderDetail(String detailOrderNo, String orderNo, String staTransTime,
			String endTransTime, String gateway, Integer operatorId,String barCode, Page page) {
		// Every filter is added even when it is null; these keys are the names handed to the
		// listApiOrderDetail statement through selectPage.
		Params params = Params.create();
        params.add("detailOrderNo", detailOrderNo);
        params.add("orderNo", orderNo);
        params.add("staTransTime", staTransTime);
        params.add("endTransTime", endTransTime);
        params.add("operatorId", operatorId);
        params.add("gateway", gateway);
        params.add("barCode", barCode);
		return getMapDataGrid(page, params);
	}

    /**
     * Runs the paged query and wraps each TktOrderDetailVo under the key "info"; for example, 3
     * rows give 3 maps, each holding {"info": row}. Null or empty rows give an empty list rather
     * than null.
     */
    private DataGrid<Map<String, Object>> getMapDataGrid(Page page, Params params) {
    	DataGrid<TktOrderDetailVo> infoContentGrid = selectPage("listApiOrderDetail", params, page);
        List<TktOrderDetailVo> icvList = infoContentGrid.getRows();
        List<Map<String, Object>> maplist = new ArrayList<>();
        if (icvList != null && icvList.size() > 0) {
            for (TktOrderDetailVo infoContent : icvList) {
                Map<String, Object> map = new HashMap<>();
                map.put("info", infoContent);
                maplist.add(map);
            }
        }
        DataGrid<Map<String, Object>> mapGrid = new DataGrid<>();
        mapGrid.setRows(maplist);
        // Total and page count are copied from the source grid, so the paging figures describe the
        // underlying query and not the wrapped list.
        mapGrid.setTotal(infoContentGrid.getTotal());
        mapGrid.setPages(infoContentGrid.getPages());
        return mapGrid;
    }

	/**
	 * Passes id, amount and time to the mapper unchanged and returns the int the mapper reports.
	 */
	public int updateRefundAmount(Long id, Long refundAmount, Date modifyTime) {
		return mapper.updateRefundAmount(id,refundAmount,modifyTime);
	}
	
	/**
	 * Takes the same arguments as updateRefundAmount but runs the mapper's updateIfAdminAmount
	 * statement instead.
	 */
	public int updateIfAdminAmount(Long id, Long refundAmount, Date modifyTime) {
		return mapper.updateIfAdminAmount(id,refundAmount,modifyTime);
	}


}
