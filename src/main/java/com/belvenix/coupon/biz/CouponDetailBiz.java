/*
 * Redeems coupons for orders and returns them. useCoupon finds the coupon through getByCouponCode
 * and runs its checks in a fixed order. It then marks the coupon used with a conditional update
 * and returns the face value. backCoupon finds the coupons an order has marked used and clears
 * them. Each call runs in one transaction, so any exception rolls back the whole call.
 */
package com.belvenix.coupon.biz;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.coupon.dao.CouponDetailMapper;
import com.belvenix.coupon.entity.CouponDetail;

import tk.mybatis.mapper.entity.Example;

/**
 * 优惠券：下单时使用，全部退单时返还
 */
@Service
public class CouponDetailBiz extends BaseBiz<CouponDetailMapper, CouponDetail, Long> {

    private static final Logger log = LoggerFactory.getLogger(CouponDetailBiz.class);

    /**
     * 订单使用优惠券：校验券号和校验码、未使用、在有效期内、适用于该产品类型和产品、订单金额达到最低金额，
     * 然后记为已被该订单使用。任何一项不符时抛出异常
     *
     * @return 优惠券面值
     */
    @Transactional(rollbackFor = Exception.class)
    public BigDecimal useCoupon(String orderNo, String productType, String modelCode, BigDecimal orderSum,
            String couponCode, String checkCode) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单号为空，无法使用优惠券");
        }
        // A blank code yields null here, so it fails with the same message as an unknown code.
        CouponDetail coupon = getByCouponCode(couponCode);
        if (coupon == null || !StringUtils.equals(coupon.getCheckCode(), checkCode)) {
            throw new BusinessException("优惠券不存在或校验码错误");
        }
        // Only a flag equal to TRUE counts as used; a null or any other value passes this check.
        if (EnumBool.TRUE.value.equals(coupon.getUseFlag())) {
            throw new BusinessException("优惠券已被使用");
        }
        Date now = new Date();
        // A null begin or end time leaves that side open; only a time strictly before begin or
        // strictly after end fails, so both boundary instants are valid.
        if ((coupon.getBeginTime() != null && now.before(coupon.getBeginTime()))
                || (coupon.getEndTime() != null && now.after(coupon.getEndTime()))) {
            throw new BusinessException("优惠券不在有效期内");
        }
        // A blank productType or modelCode on the coupon means no restriction; otherwise the
        // order's value must match exactly.
        if (StringUtils.isNotBlank(coupon.getProductType()) && !StringUtils.equals(coupon.getProductType(), productType)) {
            throw new BusinessException("优惠券不适用于该类产品");
        }
        if (StringUtils.isNotBlank(coupon.getModelCode()) && !StringUtils.equals(coupon.getModelCode(), modelCode)) {
            throw new BusinessException("优惠券不适用于该产品");
        }
        // With minSum 100 and orderSum 99.50, compareTo gives -1 and the call fails with a message
        // showing 100. An orderSum of 100.00 passes, because compareTo ignores scale. A null
        // orderSum fails whenever a minimum is set.
        if (coupon.getMinSum() != null && (orderSum == null || orderSum.compareTo(coupon.getMinSum()) < 0)) {
            throw new BusinessException(String.format("订单金额满%s才能使用该优惠券", coupon.getMinSum().toPlainString()));
        }
        // Only the fields set here are written, since updateByExampleSelective skips null
        // properties.
        CouponDetail used = new CouponDetail();
        used.setId(coupon.getId());
        used.setUseFlag(EnumBool.TRUE.value);
        used.setOrderNo(orderNo);
        used.setUseTime(now);
        // 只在仍未使用时改为已使用，防止同一张券被两个订单同时使用
        Example example = new Example(CouponDetail.class);
        Example.Criteria criteria = example.createCriteria().andEqualTo("id", coupon.getId());
        // The WHERE clause repeats the flag value read above. If another transaction marks the
        // coupon between that read and this update, zero rows match and the call fails instead of
        // using the coupon twice.
        if (coupon.getUseFlag() == null) {
            criteria.andIsNull("useFlag");
        } else {
            criteria.andEqualTo("useFlag", coupon.getUseFlag());
        }
        if (mapper.updateByExampleSelective(used, example) == 0) {
            throw new BusinessException("优惠券已被使用");
        }
        // A coupon with no face value gives a zero discount rather than null.
        return coupon.getFaceValue() == null ? BigDecimal.ZERO : coupon.getFaceValue();
    }

    /**
     * 返还订单使用的优惠券，使其可以再用。leaguerId 不为空时只返还该会员的券；couponCode 不为空时只返还该券，
     * 此时 checkCode 不为空须与券的校验码一致。
     *
     * @return 返还的张数
     */
    @Transactional(rollbackFor = Exception.class)
    public int backCoupon(String orderNo, Long leaguerId, String couponCode, String checkCode) {
        // A blank order number returns 0 without querying.
        if (StringUtils.isBlank(orderNo)) {
            return 0;
        }
        Example example = new Example(CouponDetail.class);
        Example.Criteria criteria = example.createCriteria().andEqualTo("orderNo", orderNo)
                .andEqualTo("useFlag", EnumBool.TRUE.value);
        if (leaguerId != null) {
            criteria.andEqualTo("leaguerId", leaguerId);
        }
        if (StringUtils.isNotBlank(couponCode)) {
            criteria.andEqualTo("couponCode", couponCode);
        }
        int count = 0;
        for (CouponDetail coupon : selectByExample(example)) {
            // A mismatch throws partway through the loop, and the transaction then undoes the
            // updates already made for earlier coupons.
            if (StringUtils.isNotBlank(checkCode) && !StringUtils.equals(checkCode, coupon.getCheckCode())) {
                throw new BusinessException("优惠券校验码错误");
            }
            coupon.setUseFlag(EnumBool.FALSE.value);
            coupon.setOrderNo(null);
            coupon.setUseTime(null);
            update(coupon);
            count++;
        }
        log.info("订单{}返还优惠券{}张", orderNo, count);
        return count;
    }

    private CouponDetail getByCouponCode(String couponCode) {
        if (StringUtils.isBlank(couponCode)) {
            return null;
        }
        Example example = new Example(CouponDetail.class);
        example.createCriteria().andEqualTo("couponCode", couponCode);
        // If several rows share a code, the one with the highest id wins.
        example.orderBy("id").desc();
        List<CouponDetail> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
