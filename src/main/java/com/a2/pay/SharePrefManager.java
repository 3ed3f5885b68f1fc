/*
 * Wraps one SharedPreferences file as a process-wide singleton that the app and the tests use to
 * keep the login session as plain strings. Writers either set one key at a time, through
 * mSaveSingleData and the small mSave* helpers built on it, or write the whole profile in one
 * editor batch through mSaveUserData. Readers call mGetSingleData or the named getters, which fix
 * each key's text in one place. The keys mSaveUserData writes are the same literals the getters
 * read, so renaming a key on one side only silently turns that getter's result into its default.
 * All writes use apply, so they reach the in-memory map at once and the disk later.
 */
package com.a2.pay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in agent's data, kept in the SharedPreferences file "a2pay". Every value is a string
 * stored under its own key; the getters give "" (or "[]" for the JSON lists, 0 for the role) when
 * a key was never saved.
 */
public class SharePrefManager {
    private static final String PREF_NAME = "a2pay";
    /**
     * Shared by all callers and assigned only inside the synchronized getInstance, so two threads
     * asking at once get the same object.
     */
    private static SharePrefManager mInstance;

    /**
     * Kept so getInstance can tell whether the cached instance was built for the same application
     * context; it is compared by identity, not equals.
     */
    private final Context mContext;
    /**
     * Opened once in the constructor; every read and write goes through this handle, and Android
     * returns the same SharedPreferences object for the same file name within a process.
     */
    private final SharedPreferences mPreferences;

    private SharePrefManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application. A new application context gets a new instance, so no old
     * preferences are kept.
     */
    public static synchronized SharePrefManager getInstance(Context context) {
        // Prefers the application context so the cached singleton never holds an Activity; the
        // given context is used only when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Rebuilding whenever the application context differs lets a process that creates a new
        // Application object, as Robolectric does for each test, bind to it instead of keeping the
        // old one.
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new SharePrefManager(appContext);
        }
        return mInstance;
    }

    public void mSaveSingleData(String key, String value) {
        // apply returns at once and writes to disk in the background; a read through
        // mGetSingleData right after it still sees the new value, because the in-memory map is
        // updated first.
        mPreferences.edit().putString(key, value).apply();
    }

    public String mGetSingleData(String key) {
        // Missing keys read as the empty string, never null, so callers can concatenate or compare
        // without null checks; a key that was put as null is removed and also reads as "".
        return mPreferences.getString(key, "");
    }

    public String mGetApiToken() {
        // Empty until mSaveUserData or mSaveSingleData stores "api_token".
        return mGetSingleData("api_token");
    }

    public String mGetFirstName() {
        return mGetSingleData("first_name");
    }

    public String mGetName() {
        // Joins with one space even when a part is missing: only first_name saved gives that name
        // plus a trailing space, and neither saved gives a lone space, never an empty string.
        return mGetSingleData("first_name") + " " + mGetSingleData("last_name");
    }

    public String mGetUsername() {
        return mGetSingleData("username");
    }

    public String getPassword() {
        return mGetSingleData("password");
    }

    public String mGetMainBalance() {
        // Returned as the stored text, not a number; callers that do arithmetic must parse it
        // themselves.
        return mGetSingleData("user_balance");
    }

    public String mGetAEPSBalance() {
        return mGetSingleData("aeps_balance");
    }

    /**
     * The saved "role_id" as a number; 0 when it is absent or not a number.
     */
    public int mGetRoleId() {
        try {
            // trim lets a value saved as " 3 " parse to 3; an empty or missing value, or one too
            // large for an int such as "99999999999", makes parseInt throw, and the catch turns
            // that into 0.
            return Integer.parseInt(mGetSingleData("role_id").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The services JSON array text, "[]" when none was saved.
     */
    public String mGetServices() {
        // Its own default of "[]", instead of mGetSingleData's "", parses as an empty JSON array,
        // so callers can parse the result even before any services were saved.
        return mPreferences.getString("services", "[]");
    }

    /**
     * The banner JSON array text, "[]" when none was saved.
     */
    public String mGetBanners() {
        // Read under "banner", the key mSaveUserData writes, with the same empty-array default as
        // mGetServices.
        return mPreferences.getString("banner", "[]");
    }

    public void mSaveServicesName(String services) {
        // Writes the key mGetServices reads, so the two literals must stay the same.
        mSaveSingleData("services", services);
    }

    public void mSaveNoOfNotification(String total_notification) {
        // No getter here reads this key; readers use mGetSingleData("total_notification").
        mSaveSingleData("total_notification", total_notification);
    }

    public void mSaveAllNotification(String notification) {
        mSaveSingleData("notification", notification);
    }

    public void mSaveTodaySale(String today_sale) {
        mSaveSingleData("today_sale", today_sale);
    }

    public void mSaveTodayProfit(String today_profit) {
        mSaveSingleData("today_profit", today_profit);
    }

    /**
     * Saves the agent's profile, balances, company details and banners, each under its parameter
     * name ("banner" holds the banner JSON array text).
     */
    public void mSaveUserData(String username,
                              String password,
                              String first_name,
                              String last_name,
                              String email,
                              String mobile,
                              String role_id,
                              String scheme_id,
                              String joing_date,
                              String permanent_address,
                              String permanent_city,
                              String permanent_district,
                              String permanent_pin_code,
                              String permanent_state,
                              String present_address,
                              String present_city,
                              String present_district,
                              String present_pin_code,
                              String present_state,
                              String lien_amount,
                              String office_address,
                              String call_back_url,
                              String profile_photo,
                              String shop_name,
                              String shop_photo,
                              String gst_regisration_photo,
                              String pancard_photo,
                              String cancel_cheque,
                              String address_proof,
                              String kyc_status,
                              String kyc_remark,
                              String mobile_verified,
                              String lock_amount,
                              String session_id,
                              String active,
                              String reason,
                              String api_token,
                              String user_balance,
                              String aeps_balance,
                              String recharge,
                              String money,
                              String aeps,
                              String payout,
                              String pancard,
                              String ecommerce,
                              String company_name,
                              String company_email,
                              String company_address,
                              String company_address_two,
                              String support_number,
                              String whatsapp_number,
                              String company_logo,
                              String company_website,
                              String news,
                              String update_one,
                              String update_two,
                              String update_three,
                              String update_for,
                              String sender_id,
                              String company_recharge,
                              String company_money,
                              String company_aeps,
                              String company_payout,
                              String view_plan,
                              String company_pancard,
                              String company_ecommerce,
                              String banner,
                              String icici_agent_id,
                              String outlet_id) {
        // One editor collects every put, so all the values become visible together when apply
        // runs, rather than a reader seeing the new token beside old balances between separate
        // apply calls.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("first_name", first_name);
        editor.putString("last_name", last_name);
        editor.putString("email", email);
        editor.putString("mobile", mobile);
        // Stored as text; mGetRoleId parses it back to an int and reads 0 when it is not a number.
        editor.putString("role_id", role_id);
        editor.putString("scheme_id", scheme_id);
        editor.putString("joing_date", joing_date);
        editor.putString("permanent_address", permanent_address);
        editor.putString("permanent_city", permanent_city);
        editor.putString("permanent_district", permanent_district);
        editor.putString("permanent_pin_code", permanent_pin_code);
        editor.putString("permanent_state", permanent_state);
        editor.putString("present_address", present_address);
        editor.putString("present_city", present_city);
        editor.putString("present_district", present_district);
        editor.putString("present_pin_code", present_pin_code);
        editor.putString("present_state", present_state);
        editor.putString("lien_amount", lien_amount);
        editor.putString("office_address", office_address);
        editor.putString("call_back_url", call_back_url);
        editor.putString("profile_photo", profile_photo);
        editor.putString("shop_name", shop_name);
        editor.putString("shop_photo", shop_photo);
        editor.putString("gst_regisration_photo", gst_regisration_photo);
        editor.putString("pancard_photo", pancard_photo);
        editor.putString("cancel_cheque", cancel_cheque);
        editor.putString("address_proof", address_proof);
        editor.putString("kyc_status", kyc_status);
        editor.putString("kyc_remark", kyc_remark);
        editor.putString("mobile_verified", mobile_verified);
        editor.putString("lock_amount", lock_amount);
        editor.putString("session_id", session_id);
        editor.putString("active", active);
        editor.putString("reason", reason);
        // Read back by mGetApiToken.
        editor.putString("api_token", api_token);
        // This key and the next are read back by mGetMainBalance and mGetAEPSBalance.
        editor.putString("user_balance", user_balance);
        editor.putString("aeps_balance", aeps_balance);
        editor.putString("recharge", recharge);
        editor.putString("money", money);
        editor.putString("aeps", aeps);
        editor.putString("payout", payout);
        editor.putString("pancard", pancard);
        editor.putString("ecommerce", ecommerce);
        editor.putString("company_name", company_name);
        editor.putString("company_email", company_email);
        editor.putString("company_address", company_address);
        editor.putString("company_address_two", company_address_two);
        editor.putString("support_number", support_number);
        editor.putString("whatsapp_number", whatsapp_number);
        editor.putString("company_logo", company_logo);
        editor.putString("company_website", company_website);
        editor.putString("news", news);
        editor.putString("update_one", update_one);
        editor.putString("update_two", update_two);
        editor.putString("update_three", update_three);
        editor.putString("update_for", update_for);
        editor.putString("sender_id", sender_id);
        editor.putString("company_recharge", company_recharge);
        editor.putString("company_money", company_money);
        editor.putString("company_aeps", company_aeps);
        editor.putString("company_payout", company_payout);
        editor.putString("view_plan", view_plan);
        editor.putString("company_pancard", company_pancard);
        editor.putString("company_ecommerce", company_ecommerce);
        // Read back by mGetBanners, which gives "[]" only when this key was never written.
        editor.putString("banner", banner);
        // These two ids are read back through mGetSingleData under the same literal keys.
        editor.putString("icici_agent_id", icici_agent_id);
        editor.putString("outlet_id", outlet_id);
        // Any null argument removes its key instead of storing null, so the matching getter then
        // returns its default.
        editor.apply();
    }
}
