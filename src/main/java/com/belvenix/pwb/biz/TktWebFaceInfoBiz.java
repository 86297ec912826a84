/*
 * Fetches the face-binding record of an online ticket by its check number, or null.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktWebFaceInfoMapper;
import com.belvenix.pwb.entity.TktWebFaceInfo;

import tk.mybatis.mapper.entity.Example;

/**
 * 网络票的人脸绑定次数
 */
@Service
public class TktWebFaceInfoBiz extends BaseBiz<TktWebFaceInfoMapper, TktWebFaceInfo, Long> {

    /**
     * 检票码的人脸绑定记录，没有时返回 null
     */
    public TktWebFaceInfo getByCheckNo(String checkNo) {
        // A blank check number returns null before any query runs.
        if (StringUtils.isBlank(checkNo)) {
            return null;
        }
        Example example = new Example(TktWebFaceInfo.class);
        example.createCriteria().andEqualTo("checkNo", checkNo);
        // If a check number was recorded more than once, the earliest row by id is returned and
        // later rows are ignored.
        example.orderBy("id").asc();
        List<TktWebFaceInfo> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
