/*
 * Holds one step in an offence's history, as kept in the list inside OffenseDetails: the action
 * taken, who took it, whom it was assigned to and their email, the department, a comment, when it
 * happened and the resulting status. All of these are plain strings set and read through accessors
 * with no checks.
 */
package com.belritra.cctv.Async;

public class OffenseHistory {
    /**
     * Each field is null until its setter runs; actionAt is kept as text and is not parsed as a
     * time.
     */
    String action, actionBy, assignedTo,assignedEmail, dept, action_comment, actionAt, status;

    public String getAction_comment() {
        return action_comment;
    }

    public void setAction_comment(String action_comment) {
        this.action_comment = action_comment;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionBy() {
        return actionBy;
    }

    public void setActionBy(String actionBy) {
        this.actionBy = actionBy;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getActionAt() {
        return actionAt;
    }

    public void setActionAt(String actionAt) {
        this.actionAt = actionAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAssignedEmail() {
        return assignedEmail;
    }

    public void setAssignedEmail(String assignedEmail) {
        this.assignedEmail = assignedEmail;
    }
}
