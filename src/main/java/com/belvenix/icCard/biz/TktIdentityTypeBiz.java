/*
 * Saves identity records in batches and looks them up by barcode or ID number. Queries exclude
 * deleted rows with a raw SQL condition and sort by ascending id, so single-result methods return
 * the lowest matching id. getByCheckNos also drops rows whose barcode TktCheckParkBiz does not
 * allow in the given park.
 */
package com.belvenix.icCard.biz;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.icCard.dao.TktIdentityTypeMapper;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.vo.TktIdentityTypeInfoVo;
import com.belvenix.pwb.biz.TktCheckParkBiz;

import tk.mybatis.mapper.entity.Example;

/**
 * 身份特征：条码、身份证号与票的对应
 */
@Service
public class TktIdentityTypeBiz extends BaseBiz<TktIdentityTypeMapper, TktIdentityType, Long> {

    /** 可用标志 */
    private static final Long AVAILABLE = 1L;

    /** 未删除的条件 */
    private static final String NOT_DELETED = "(DELETED IS NULL OR DELETED <> '" + EnumBool.TRUE.value + "')";

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    /**
     * 批量保存身份特征
     */
    @Transactional(rollbackFor = Exception.class)
    public void saves(List<TktIdentityType> identityTypes) {
        // A null list is a no-op; the transaction means one failed insert undoes every earlier
        // insert in the batch.
        if (identityTypes == null) {
            return;
        }
        for (TktIdentityType identityType : identityTypes) {
            insert(identityType);
        }
    }

    /**
     * 按检票号（条码或身份证号）查询可用的身份特征，给出景点（区域）时只取条码可在该景点检票的
     */
    public List<TktIdentityType> getByCheckNos(String checkNo, Long parkZoneId) {
        List<TktIdentityType> result = new ArrayList<TktIdentityType>();
        // A null or empty number returns an empty list without querying.
        if (checkNo == null || checkNo.isEmpty()) {
            return result;
        }
        Example example = new Example(TktIdentityType.class);
        // The first group requires availableFalg equal to 1 and DELETED null or not TRUE, so a
        // null flag counts as not deleted. example.and() adds a second group joined by AND, whose
        // two or-conditions become (barCode = checkNo OR cardNum = checkNo).
        example.createCriteria().andEqualTo("availableFalg", AVAILABLE).andCondition(NOT_DELETED);
        example.and().orEqualTo("barCode", checkNo).orEqualTo("cardNum", checkNo);
        example.orderBy("id");
        for (TktIdentityType identityType : selectByExample(example)) {
            // A null park id keeps every row; otherwise each row costs one lookup in
            // TktCheckParkBiz.
            if (parkZoneId == null
                    || tktCheckParkBiz.getByBarIdAndParkId(identityType.getBarCode(), parkZoneId) != null) {
                result.add(identityType);
            }
        }
        return result;
    }

    /**
     * 按检票号（条码或身份证号）查询一条可用的身份特征，无则返回 null
     */
    public TktIdentityType getByCheckNo(String checkNo, Long parkZoneId) {
        List<TktIdentityType> identityTypes = getByCheckNos(checkNo, parkZoneId);
        // Because of the id ordering, this is the matching row with the lowest id that passes the
        // park filter.
        return identityTypes.isEmpty() ? null : identityTypes.get(0);
    }

    /**
     * 按条码和身份证号查询身份特征，无则返回 null
     */
    public TktIdentityType getByBarCode(String barCode, String cardNum) {
        Example example = new Example(TktIdentityType.class);
        // Unlike getByCheckNos, this ignores availableFalg and needs both values to match.
        example.createCriteria().andEqualTo("barCode", barCode).andEqualTo("cardNum", cardNum)
                .andCondition(NOT_DELETED);
        example.orderBy("id");
        List<TktIdentityType> identityTypes = selectByExample(example);
        return identityTypes.isEmpty() ? null : identityTypes.get(0);
    }

    /**
     * 按检票号（条码或身份证号）查询尚未绑定人脸的身份特征，无则返回 null
     */
    public TktIdentityType getByCheckNoNotBind(String checkNo) {
        Example example = new Example(TktIdentityType.class);
        // A null IS_BIND_FACE counts as not bound; availableFalg is not checked here.
        example.createCriteria().andCondition(NOT_DELETED)
                .andCondition("(IS_BIND_FACE IS NULL OR IS_BIND_FACE <> '" + EnumBool.TRUE.value + "')");
        example.and().orEqualTo("barCode", checkNo).orEqualTo("cardNum", checkNo);
        example.orderBy("id");
        List<TktIdentityType> identityTypes = selectByExample(example);
        return identityTypes.isEmpty() ? null : identityTypes.get(0);
    }

    /**
     * 订单下的身份特征信息
     */
    public List<TktIdentityTypeInfoVo> getIdentityTypeInfo(Long orderId) {
        List<TktIdentityTypeInfoVo> result = new ArrayList<TktIdentityTypeInfoVo>();
        if (orderId == null) {
            return result;
        }
        Example example = new Example(TktIdentityType.class);
        // Rows are matched by the iccardId column against the given orderId, and copyProperties
        // copies each same-named property into the view object.
        example.createCriteria().andEqualTo("iccardId", orderId).andCondition(NOT_DELETED);
        example.orderBy("id");
        for (TktIdentityType identityType : selectByExample(example)) {
            TktIdentityTypeInfoVo vo = new TktIdentityTypeInfoVo();
            BeanUtils.copyProperties(identityType, vo);
            result.add(vo);
        }
        return result;
    }
}
