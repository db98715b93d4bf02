/*
 * Server addresses used by the app, all derived from a single base URL. The base comes from the
 * system property "cctv.base_url", falling back to a default. Interface fields are implicitly
 * static final, so every value is computed once when Const is first used; changing the property
 * afterwards has no effect. Endpoints sit under BASE_URL_API, while storage and offence images sit
 * directly under BASE_URL.
 */
package com.belritra.cctv.Utility;

public interface Const {
    String BASE_URL = System.getProperty("cctv.base_url", "http://complaints-portal.example/");
    String BASE_URL_API = BASE_URL + "api/";
    /**
     * Under the base itself, not under "api/".
     */
    String STORAGE_PATH = BASE_URL + "storage/";
    public String REGISTER_API = BASE_URL_API + "register";
    public String LOGIN_API = BASE_URL_API + "login";
    public String LOGOUT_API = BASE_URL_API + "app-logout";
    public String OTP_API = BASE_URL_API + "send-otp";
    public String FORGOT_PASSWORD_API = BASE_URL_API + "reset-password";
    public String MEMBER_LIST_API = BASE_URL_API + "members-list";
    public String USER_TYPE = BASE_URL_API + "user-type";
    public String DEPARTMENT_LIST_API = BASE_URL_API + "get-department";
    public String COUNT_API1 = BASE_URL_API + "complaint-status-count";
    public String COUNT_API = BASE_URL_API + "complaint-count-public";
    public String COMPLAINT_LIST_API = BASE_URL_API + "app-complaint-list";
    public String COMPLAINT_LIST_API1 = BASE_URL_API + "complaint-list";
    public String COMPLAINT_DETAIL_API = BASE_URL_API + "app-complaint-details";
    public String COMPLAINT_DETAIL_API1 = BASE_URL_API + "complaint-details";
    public String API_UPDATE_PERSONAL_INFO = BASE_URL_API + "update-profile";
    public String API_UPDATE_PERSONAL_INFO1 = BASE_URL_API + "app-update-profile";
    public String OFFENCE_LIST_API = BASE_URL_API + "offences";
    /**
     * DownloadService appends each offence's serverImagePath to this.
     */
    public String OFFENCE_IMAGE_PATH = BASE_URL + "offence/";
    public String CHANGE_PASSWORD = BASE_URL_API + "change-password";
    public String CREATE_COMPLAINT_API = BASE_URL_API + "app-create-complaint";
    public String CREATE_COMPLAINT_API1 = BASE_URL_API + "create-complaint";
    public String SUBMIT_RESOLVE_REPORT =  BASE_URL_API + "resolve-report";
    public String SUBMIT_DELETE_REPORT =  BASE_URL_API + "deleted-report";
    public String SUBMIT_UNRELATED_REPORT =  BASE_URL_API + "unrelated-report";
    public String SUBMIT_REJECT_REPORT = BASE_URL_API + "reject-report";
    /**
     * Ends in "/", like STORAGE_PATH and OFFENCE_IMAGE_PATH, so a further segment is appended
     * directly.
     */
    public String API_BASE_URL1 = BASE_URL_API + "report/";
    public String FORWARD_COMPLAIN_API = BASE_URL_API + "assign-report";
    public String ZONE = BASE_URL_API + "zone";
    /**
     * The state_code query parameter is fixed to DL inside the constant.
     */
    public String ACTIVE_STATE_LIST_API = BASE_URL_API + "active-state?state_code=DL";
    public String CREDIT_API = BASE_URL_API + "credit";
    public String OFFENCE_ANALYTICS_API = BASE_URL_API + "get-offence-analytics";
    public String GET_DEPARTMENT_ANALYTICS = BASE_URL_API + "get-department-analytics";
    public String COMPLAIN_FEEDBACK_API = BASE_URL_API + "public-feedback";
    public String REOPEN_API = BASE_URL_API + "reopen-report";
    public String REOPEN_COMPLAINT_OFFICER = BASE_URL_API + "reopen-complaint";
    public String CHECK_VERSION = BASE_URL_API + "check-version";

    public String DEPT_API = BASE_URL_API + "offence-department";
    public String FEEDBACK_API = BASE_URL_API + "app-feedback";
    public String FEEDBACK_LIST_API = BASE_URL_API + "app-feedback-list";


    public String LOGOUT_API1 = BASE_URL_API + "logout";

    public String CHECK_REFERENCE_NUMBER_API = BASE_URL_API + "check-refer-number";

}
