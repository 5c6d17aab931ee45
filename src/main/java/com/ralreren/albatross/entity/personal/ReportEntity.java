/*
 * An outgoing report: who reports, the moment, its publisher, a type and a reason. All five are
 * set through setters, but only type has a getter.
 */
package com.ralreren.albatross.entity.personal;

public class ReportEntity {
    private String reportUserId;
    private String momentId;
    private String publishUserId;
    private String type;
    private String reason;

    public void setReportUserId(String reportUserId) {
        this.reportUserId = reportUserId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setPublishUserId(String publishUserId) {
        this.publishUserId = publishUserId;
    }

    /**
     * type is the only field that can be read back, so code that branches on the kind of report
     * works from this value.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
