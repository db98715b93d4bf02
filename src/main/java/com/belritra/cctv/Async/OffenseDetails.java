/*
 * Holds the details of one reported offence as a plain mutable record: text fields, a
 * latitude/longitude pair and a list of OffenseHistory entries, each read and written through a
 * matching getter and setter with no checks or conversion. Nothing here validates, parses or
 * derives a value, so whatever a caller stores comes back unchanged. The fields are
 * package-private, so other classes in this package can also read or write them directly without
 * going through the accessors.
 */
package com.belritra.cctv.Async;

import java.util.ArrayList;

/**
 * Every String field starts as null and stays null until its setter runs or a same-package class
 * assigns it, so callers must null-check before using any of them, for example before comparing
 * status.
 */
public class OffenseDetails {
    /**
     * All textual values, including status, sla, action_at, survey_date and is_forward, are kept
     * as raw strings; no field here is parsed into a number, date or boolean, so any comparison or
     * formatting is left to the caller.
     */
    String status, message, rc_number, report_number, offences, circle_name, address, manual_address, action, department_name, action_comment,
            comment, other_offence, ward_name, mobile, name, resolved_by_name, resolved_by_mobile, action_at, resolved_by_designation, feedback, sla_timeline, sla,
            resolved_audio_path, resolved_video_path, audio_path, resolved_photo_path, imageUri, videoUri, latLng, is_forward, survey_date, reopen_comment;
    /**
     * Both coordinates default to 0.0 when never set, which cannot be told apart from a real 0.0;
     * latLng in the field list above is a separate string and is never computed from these two.
     */
    double latitude;
    double longitude;
    /**
     * Null until setOffenseHistory is called; the getter hands back this same list object, so
     * changes a caller makes to it are seen by every other holder of this record.
     */
    ArrayList<OffenseHistory> offenseHistory;

    public String getReopen_comment() {
        return reopen_comment;
    }

    public void setReopen_comment(String reopen_comment) {
        this.reopen_comment = reopen_comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRc_number() {
        return rc_number;
    }

    public void setRc_number(String rc_number) {
        this.rc_number = rc_number;
    }

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getOffences() {
        return offences;
    }

    public void setOffences(String offences) {
        this.offences = offences;
    }

    /**
     * Returns the stored value as-is; there is no range check, so values outside -90..90 pass
     * through unchanged.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public String getResolved_photo_path() {
        return resolved_photo_path;
    }

    public void setResolved_photo_path(String resolved_photo_path) {
        this.resolved_photo_path = resolved_photo_path;
    }

    public String getResolved_video_path() {
        return resolved_video_path;
    }

    public void setResolved_video_path(String resolved_video_path) {
        this.resolved_video_path = resolved_video_path;
    }

    public String getResolved_audio_path() {
        return resolved_audio_path;
    }

    public void setResolved_audio_path(String resolved_audio_path) {
        this.resolved_audio_path = resolved_audio_path;
    }

    public String getManual_address() {
        return manual_address;
    }

    public void setManual_address(String manual_address) {
        this.manual_address = manual_address;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getAction_comment() {
        return action_comment;
    }

    public void setAction_comment(String action_comment) {
        this.action_comment = action_comment;
    }

    /**
     * Returns the string held in latLng, which setLatitude and setLongitude do not update, so the
     * two representations can disagree if only one is written.
     */
    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public String getSurvey_date() {
        return survey_date;
    }

    public void setSurvey_date(String survey_date) {
        this.survey_date = survey_date;
    }

    /**
     * Held as text rather than a boolean, so callers compare its string value themselves.
     */
    public String getIs_forward() {
        return is_forward;
    }

    public void setIs_forward(String is_forward) {
        this.is_forward = is_forward;
    }

    public String getOther_offence() {
        return other_offence;
    }

    public void setOther_offence(String other_offence) {
        this.other_offence = other_offence;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResolved_by_name() {
        return resolved_by_name;
    }

    public void setResolved_by_name(String resolved_by_name) {
        this.resolved_by_name = resolved_by_name;
    }

    public String getResolved_by_mobile() {
        return resolved_by_mobile;
    }

    public void setResolved_by_mobile(String resolved_by_mobile) {
        this.resolved_by_mobile = resolved_by_mobile;
    }

    public String getAction_at() {
        return action_at;
    }

    public void setAction_at(String action_at) {
        this.action_at = action_at;
    }

    public String getResolved_by_designation() {
        return resolved_by_designation;
    }

    public void setResolved_by_designation(String resolved_by_designation) {
        this.resolved_by_designation = resolved_by_designation;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * sla and sla_timeline are two independent strings; neither is derived from the other here.
     */
    public String getSla_timeline() {
        return sla_timeline;
    }

    public void setSla_timeline(String sla_timeline) {
        this.sla_timeline = sla_timeline;
    }

    public String getSla() {
        return sla;
    }

    public void setSla(String sla) {
        this.sla = sla;
    }

    public ArrayList<OffenseHistory> getOffenseHistory() {
        return offenseHistory;
    }

    /**
     * Stores the given list reference itself, not a copy; passing null makes getOffenseHistory
     * return null again.
     */
    public void setOffenseHistory(ArrayList<OffenseHistory> offenseHistory) {
        this.offenseHistory = offenseHistory;
    }
}
