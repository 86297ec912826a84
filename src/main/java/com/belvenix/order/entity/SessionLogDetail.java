/*
 * Maps one row of SESSION_LOG_DETAIL, which records a field name with its old and new value under
 * a session id and a main id, plus free operation text. Setters assign without checks, so any
 * field may be null.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "SESSION_LOG_DETAIL")
public class SessionLogDetail extends BaseEntity<Long> {
    private static final long serialVersionUID = 2917594954248955872L;


    @Column(name = "SESSION_ID")
    private Long sessionId;

    @Column(name = "MAIN_ID")
    private Long mainId;

    @Column(name = "OPT_INFO")
    private String optInfo;

    @Column(name = "FIELD_NAME")
    private String fieldName;

    @Column(name = "OLD_VALUE")
    private Long oldValue;

    @Column(name = "NEW_VALUE")
    private Long newValue;

    /**
     * Delegates to the inherited id accessor; the id is held by BaseEntity, not in this class.
     */
    public Long getId() {
        return super.getId();
    }
    public void setId(Long id) {
        super.setId(id);
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getMainId() {
        return mainId;
    }

    public void setMainId(Long mainId) {
        this.mainId = mainId;
    }

    public String getOptInfo() {
        return optInfo;
    }

    public void setOptInfo(String optInfo) {
        this.optInfo = optInfo;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Old and new values are Long, so only whole numbers fit. Text or decimal values of a changed
     * field cannot be recorded in these columns.
     */
    public Long getOldValue() {
        return oldValue;
    }

    public void setOldValue(Long oldValue) {
        this.oldValue = oldValue;
    }

    public Long getNewValue() {
        return newValue;
    }

    public void setNewValue(Long newValue) {
        this.newValue = newValue;
    }
}
