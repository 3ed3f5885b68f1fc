/*
 * Builds the home screen of a payments app from values kept in SharePrefManager: the greeting,
 * shop name, profile photo, main and AEPS balances, four service grids and an auto-scrolling
 * banner pager. The stored services JSON is split by group id: groups 4, 5 and 6 go to the banking
 * grid, 1 and 2 to the main grid, and every other group to the other grid, while the distributor
 * grid holds two fixed entries. On each resume with a connection, and on pull-to-refresh,
 * mUpdateBalance posts a balance request. mShowLoginDetail decrypts the reply and writes it back
 * to preferences, then redraws the balances from storage, and also rebuilds the grids and banners
 * when the reply has a recharge_badge array. The banner timer is one field shared by mShowBanners,
 * onPause and onDestroy.
 */
package com.a2.pay.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.a2.pay.CallResAPIPOSTMethod
import com.a2.pay.DetectConnection
import com.a2.pay.FundRequesDetails.FundRequestList
import com.a2.pay.LoginUtil
import com.a2.pay.MainActivity
import com.a2.pay.MainActivitySingleShowBannersTask
import com.a2.pay.R
import com.a2.pay.ServiceDetailSub.SubServiceAdapter
import com.a2.pay.ServiceDetailSub.SubServiceItem
import com.a2.pay.ServiceDetailsNew.ServicesItems
import com.a2.pay.SharePrefManager
import com.a2.pay.SlidingImageAdapter
import com.bumptech.glide.Glide
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.zhpan.indicator.IndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Timer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : Fragment() {
    private lateinit var ll_banking: LinearLayout
    private lateinit var ll_distributor: LinearLayout
    lateinit var root: View
    lateinit var tv_name: TextView
    lateinit var tv_wallet_balance: TextView
    lateinit var tv_aeps_balance: TextView
    lateinit var civ_profile: CircleImageView
    lateinit var viewPager: ViewPager2
    lateinit var imageId: ArrayList<String>
    lateinit var indicator_view: IndicatorView
    /**
     * Banner count, set by mShowBanners and read by the timer's runnable as the wrap-around
     * modulus; at 0 the runnable does nothing.
     */
    var NUM_PAGES_banner = 0
    /**
     * Null until the first mShowBanners call, which replaces it on every call; onPause and
     * onDestroy cancel it, and a cancelled java.util.Timer can't be scheduled again, so only a new
     * mShowBanners call restarts scrolling.
     */
    var swipeTimer_banners: Timer? = null

    /**
     * Created in onCreateView before the first mShowBankingService call, which relies on it with
     * !!; that method clears, refills and trims it in place.
     */
    var servicesItemsBanking: MutableList<SubServiceItem>? = null
    var servicesCardAdapterBanking: SubServiceAdapter? = null
    lateinit var rv_banking_service: RecyclerView
    lateinit var tv_view_all_banking: TextView

    /**
     * Backs the main grid; mShowServices clears, refills and trims it in place, so it must be
     * created before that method's first call.
     */
    var servicesItems: MutableList<SubServiceItem>? = null
    var servicesCardAdapter: SubServiceAdapter? = null
    lateinit var all_services: RecyclerView
    lateinit var tv_view_all: TextView

    /**
     * Backs the other-services grid, rebuilt in place by mShowOtherServices from every group whose
     * id is not 1, 2, 4, 5 or 6.
     */
    var servicesItemsOther: MutableList<SubServiceItem>? = null
    var servicesCardAdapterOther: SubServiceAdapter? = null
    lateinit var rv_other: RecyclerView
    lateinit var tv_view_other: TextView

    /**
     * Backs the distributor grid; only mShowDistributerService adds to it, and nothing clears it.
     */
    var servicesItemsDistributer: MutableList<SubServiceItem>? = null
    var servicesCardAdapterDistributer: SubServiceAdapter? = null
    lateinit var rv_distributor: RecyclerView

    lateinit var ll_add_money: LinearLayout

    lateinit var tv_company: TextView
    lateinit var swipe: SwipeRefreshLayout
    lateinit var ll_university: LinearLayout

    lateinit var ll_retailer_details: LinearLayout
    lateinit var cv_share_1: CardView
    lateinit var cv_share_2: CardView
    lateinit var ll_commission: LinearLayout
    lateinit var ll_other: LinearLayout
    lateinit var ll_share: LinearLayout
    /**
     * Key handed with the response's "data" string to LoginUtil.decryptAES in mShowLoginDetail.
     */
    var cipherKey: String = "YOUR_CIPHER_KEY_"

    /**
     * Inflates the layout, fills the header from stored values and creates each grid's list and
     * adapter before calling its mShow function, because those functions use the lists with !!.
     * viewPager and indicator_view are also assigned before mShowBanners, because it sets their
     * adapter and visibility. The lint suppression covers findViewById ids that the inflated
     * layout may not declare.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_home, container, false)

        civ_profile = root.findViewById(R.id.civ_profile)
        // Glide.with(this) ties the load to the fragment's lifecycle; the image source is whatever
        // profile_photo the last login or balance reply stored.
        Glide.with(this).load(SharePrefManager.getInstance(activity).mGetSingleData("profile_photo"))
            .into(civ_profile)

        tv_name = root.findViewById(R.id.tv_name)
        // Greeting uses the first name as last saved through mSaveUserData, so it changes only
        // after a stored update and a new view.
        tv_name.setText("Hi, " + SharePrefManager.getInstance(activity).mGetFirstName() + " \uD83D\uDC4B")

        tv_wallet_balance = root.findViewById(R.id.tv_wallet_balance)
        // These balances are read from storage once here; after a successful balance reply,
        // mShowLoginDetail sets both texts again from the newly saved values.
        tv_wallet_balance.setText(
            resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity).mGetMainBalance()
        )

        tv_aeps_balance = root.findViewById(R.id.tv_aeps_balance)
        tv_aeps_balance.setText(resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(activity).mGetAEPSBalance())

        ll_banking = root.findViewById(R.id.ll_banking)
        ll_add_money = root.findViewById(R.id.ll_add_money)
        // Tapping add money opens the fund request list rather than starting a payment here.
        ll_add_money.setOnClickListener {
            startActivity(Intent(activity, FundRequestList::class.java))
        }

        tv_company = root.findViewById(R.id.tv_company)
        var shop_name = SharePrefManager.getInstance(activity).mGetSingleData("shop_name")
        tv_company.setText(shop_name)


        swipe = root.findViewById(R.id.swipe)
        swipe.setColorSchemeColors(requireActivity().getResources().getColor(R.color.colorPrimary))
        // With no connection the spinner is stopped at once and a toast is shown; otherwise
        // mUpdateBalance shows the spinner and clears it when the call returns.
        swipe.setOnRefreshListener {
            if (DetectConnection.checkInternetConnection(activity)) {
                mUpdateBalance()
            }else{
                swipe.isRefreshing = false
                Toast.makeText(context,"No internet connection",Toast.LENGTH_SHORT).show()
            }
        }


        tv_view_all_banking = root.findViewById(R.id.tv_view_all_banking)
        tv_view_all_banking.setOnClickListener {
            // The label is compared ignoring case, so both "View all" and the "View All" set below
            // expand the list; any other text, such as "Show less", collapses it.
            if (tv_view_all_banking.getText().toString().equals("View all", true)) {
                mShowBankingService("all")
                tv_view_all_banking.setText("Show less")
            } else {
                mShowBankingService("less")
                tv_view_all_banking.setText("View All")
            }
        }

        rv_banking_service = root.findViewById<RecyclerView>(R.id.rv_banking_service)
        // Four columns, so the collapsed banking list of at most four items fits in one row.
        rv_banking_service.setLayoutManager(GridLayoutManager(activity, 4))
        servicesItemsBanking = arrayListOf<SubServiceItem>()
        servicesCardAdapterBanking = SubServiceAdapter(activity, servicesItemsBanking)
        rv_banking_service.setAdapter(servicesCardAdapterBanking)


        // Starts collapsed; this also sets the label and hides it when there are four or fewer
        // banking items.
        mShowBankingService("less")

        tv_view_all = root.findViewById(R.id.tv_view_all)
        tv_view_all.setOnClickListener {
            if (tv_view_all.getText().toString().equals("View All", true)) {
                mShowServices("all")
                tv_view_all.setText("Show less")
            } else {
                mShowServices("less")
                tv_view_all.setText("View All")
            }
        }

        all_services = root.findViewById(R.id.all_services)
        // Four columns, so the collapsed list of at most eight items in mShowServices fills two
        // rows.
        all_services.setLayoutManager(GridLayoutManager(activity, 4))
        servicesItems = arrayListOf<SubServiceItem>()
        servicesCardAdapter = SubServiceAdapter(activity, servicesItems)
        all_services.setAdapter(servicesCardAdapter)
        mShowServices("less")


        tv_view_other = root.findViewById(R.id.tv_view_other)
        tv_view_other.setOnClickListener {
            if (tv_view_other.getText().toString().equals("View All", true)) {
                mShowOtherServices("all")
                tv_view_other.setText("Show less")
            } else {
                mShowOtherServices("less")
                tv_view_other.setText("View All")
            }
        }

        rv_other = root.findViewById(R.id.rv_other)
        rv_other.setLayoutManager(GridLayoutManager(activity, 4))
        servicesItemsOther = arrayListOf<SubServiceItem>()
        servicesCardAdapterOther = SubServiceAdapter(activity, servicesItemsOther)
        rv_other.setAdapter(servicesCardAdapterOther)
        // Starts collapsed, like the other two service grids.
        mShowOtherServices("less")


        ll_retailer_details = root.findViewById(R.id.ll_retailer_details)
        ll_distributor = root.findViewById(R.id.ll_distributor)
        var roleId = SharePrefManager.getInstance(activity).mGetRoleId()
        // A role id below 8 shows the distributor section and hides retailer details; 8 or more
        // does the opposite, and only the section that stays visible matters on screen.
        if (roleId < 8) {
            ll_retailer_details.visibility = View.GONE
            ll_distributor.visibility = View.VISIBLE
        } else {
            ll_retailer_details.visibility = View.VISIBLE
            ll_distributor.visibility = View.GONE
        }

        rv_distributor = root.findViewById(R.id.rv_distributor)
        // Three columns for the two fixed distributor entries.
        rv_distributor.setLayoutManager(GridLayoutManager(activity, 3))
        servicesItemsDistributer = arrayListOf<SubServiceItem>()
        servicesCardAdapterDistributer = SubServiceAdapter(activity, servicesItemsDistributer)
        rv_distributor.setAdapter(servicesCardAdapterDistributer)
        // Called only here; a second call would append both entries again, because the function
        // never clears the list.
        mShowDistributerService()

        viewPager = root.findViewById(R.id.viewPager)
        // Keeping one page built on each side lets the neighbouring banners exist at the edges,
        // where the transformer shifts them into view.
        viewPager.offscreenPageLimit = 1


        // Set transformer
        val nextItemVisibleWidth: Float = resources.getDimension(R.dimen.viewpager_next_item_visible)
        val currentItemHorizontalMarginWidth: Float =
            resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)
        // For example, a next-item width of 20 px and a margin of 16 px give 36 px, so a page at
        // position 1 is drawn 36 px further left than its slot.
        val pageTranslationX: Float = nextItemVisibleWidth + currentItemHorizontalMarginWidth
        // At position 0 the page is unchanged; at position 1 or -1 it is shifted by
        // pageTranslationX toward the centre and drawn at 0.75 of its height; at 0.5 the height
        // factor is 1 - 0.125 = 0.875.
        val pageTransformer =
            ViewPager2.PageTransformer { page, position ->
                page.setTranslationX(-pageTranslationX * position)
                // Next line scales the item's height
                page.setScaleY(1 - (0.25f * Math.abs(position)))
            }
        viewPager.setPageTransformer(pageTransformer)


        // Set item decoration
        val itemDecoration = HorizontalMarginItemDecoration(
            requireActivity(),
            R.dimen.viewpager_current_item_horizontal_margin
        )
        // The decoration uses the same margin dimension that goes into pageTranslationX.
        viewPager.addItemDecoration(itemDecoration)

        indicator_view = root.findViewById(R.id.indicator_view)
        // Runs before the indicator setup, so the pager already has its adapter when the indicator
        // is attached below.
        mShowBanners()

        indicator_view.setIndicatorStyle(4)
        indicator_view.setSliderHeight(15f)
        indicator_view.setSliderWidth(15f)
        indicator_view.setSlideMode(4)
        indicator_view.setSliderGap(6f)
        indicator_view.setSliderWidth(15f, 40f)
        indicator_view.setSliderColor(indicator_view.resources.getColor(R.color.light_gray), indicator_view.resources.getColor(R.color.colorPrimary))
        indicator_view.setOrientation(0)
        // Attaches the indicator to the pager so that it follows page changes, including the
        // timer's automatic moves.
        indicator_view.setupWithViewPager(viewPager)
        indicator_view.notifyDataChanged()



        return root
    }


    /**
     * Adds two fixed entries, Add Member and Fund Transfer, built from local drawables instead of
     * server data. The service_id is set to the display name, so anything keyed on service_id sees
     * these two strings. bbps is "0" and report_url and service_image are empty.
     */
    private fun mShowDistributerService() {
        val iconsList =
            arrayOf<Int>(
                R.drawable.add_member_icon,
                R.drawable.fund_transfer
            )
        val nameList = arrayOf<String>("Add Member", "Fund Transfer")
        for (i in iconsList.indices) {
            val item = SubServiceItem()
            item.service_id = nameList.get(i)
            item.service_name = nameList.get(i)
            item.bbps = "0"
            // The icon comes from a drawable resource id, which is why service_image is left
            // empty.
            item.setImage(iconsList.get(i))
            item.report_url = ""
            item.service_image = ""

            servicesItemsDistributer!!.add(item)
            servicesCardAdapterDistributer!!.notifyDataSetChanged()
        }

    }

    /**
     * Rebuilds the banking grid from the stored services JSON each time, using groups 4, 5 and 6
     * in their stored order. "less" keeps the first four items. For example, 7 items become 4 and
     * the view-all label is shown; exactly 4 stay as they are and the label is hidden. Any other
     * showType keeps the full list and sets the label to "Show less".
     */
    private fun mShowBankingService(showType: String) {
        println("banking service function called")

        // Clearing and re-reading on every call is how "all" gets back items that an earlier
        // "less" call dropped; there is no saved copy of the full list.
        servicesItemsBanking!!.clear()
        try {
            // A JSONException from here on is caught at the end; items added before the failure
            // stay in the list, and the trimming and label steps are skipped.
            val jsonArray_service = JSONArray(SharePrefManager.getInstance(activity).mGetServices())
            var len_services = jsonArray_service.length()
            ll_banking.visibility = View.GONE
            for (i in 0 until len_services) {
                val data = jsonArray_service.getJSONObject(i)
                // A parent object is built for every group, even groups that are skipped, and each
                // banking sub-item then carries its group's id, title and raw data array as a
                // string.
                val servicesItem = ServicesItems()

                val service_id = data.getString("id")
                servicesItem.setId(service_id)
                servicesItem.setName(data.getString("title"))
                servicesItem.setData("" + data.getJSONArray("data").toString())

                System.out.println("service id is " + service_id)

                // ll_banking is shown when any banking group is present, hidden otherwise.
                if (service_id == "4" || service_id == "5" || service_id == "6") {
                    val new_jsonArray = data.getJSONArray("data")
                    Log.e("banking", "banking services " + new_jsonArray)
                    val len = new_jsonArray.length()
                    for (j in 0 until len) {
                        val jsonObject = new_jsonArray.getJSONObject(j)
                        val serviceItems = SubServiceItem()
                        // Every key read here is required: one missing key in any entry throws and
                        // ends the whole rebuild at that entry.
                        serviceItems.setService_id(jsonObject.getString("service_id"))
                        serviceItems.setService_name(jsonObject.getString("service_name"))
                        serviceItems.setService_image(jsonObject.getString("service_image"))
                        serviceItems.setBbps(jsonObject.getString("bbps"))
                        serviceItems.setReport_title(jsonObject.getString("report_title"))
                        serviceItems.setReport_url(jsonObject.getString("report_url"))
                        serviceItems.setReport_is_static(jsonObject.getString("report_is_static"))
                        serviceItems.setServicesItems(servicesItem)
                        servicesItemsBanking!!.add(serviceItems)
                        servicesCardAdapterBanking!!.notifyDataSetChanged()
                    }
                    ll_banking.visibility = View.VISIBLE
                }
            }

            // Exact string match, so only the lowercase "less" trims; mShowServices compares
            // ignoring case.
            if (showType == "less") {
                val temList: MutableList<SubServiceItem> = java.util.ArrayList<SubServiceItem>()
                // The trim copies indices 0 to 3 into a new list and then refills the adapter's
                // list from it, so the list object given to the adapter stays the same.
                if (servicesItemsBanking!!.size > 4) {
                    for (i in 0..3) {
                        temList.add(servicesItemsBanking!!.get(i))
                    }
                    servicesItemsBanking!!.clear()
                    servicesItemsBanking!!.addAll(temList)
                    servicesCardAdapterBanking?.notifyDataSetChanged()
                    tv_view_all_banking.visibility = View.VISIBLE

                } else {
                    tv_view_all_banking.visibility = View.GONE
                }

                tv_view_all_banking.setText("View All")
            } else {
                tv_view_all_banking.setText("Show less")
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Same rebuild and four-item trim as mShowBankingService, but it takes every group except ids
     * 1, 2, 4, 5 and 6. For example, groups 3 and 7 would both land here, in stored order. Unlike
     * the banking grid, no container is hidden when this list is empty; only the label is hidden.
     */
    private fun mShowOtherServices(showType: String) {
        println("other service function called")
        servicesItemsOther!!.clear()
        try {
            val jsonArray_service = JSONArray(SharePrefManager.getInstance(activity).mGetServices())
            var len_services = jsonArray_service.length()
            for (i in 0 until len_services) {
                val data = jsonArray_service.getJSONObject(i)
                val servicesItem = ServicesItems()

                val service_id = data.getString("id")
                servicesItem.setId(service_id)
                servicesItem.setName(data.getString("title"))
                servicesItem.setData("" + data.getJSONArray("data").toString())

                // Ids are compared as strings, so a group id such as "04" would not match "4" and
                // would land in this grid.
                if (service_id != "1" && service_id != "2" && service_id != "4" && service_id != "5" && service_id != "6") {
                    val new_jsonArray = data.getJSONArray("data")
                    val len = new_jsonArray.length()
                    for (j in 0 until len) {
                        val jsonObject = new_jsonArray.getJSONObject(j)
                        val serviceItems = SubServiceItem()
                        serviceItems.setService_id(jsonObject.getString("service_id"))
                        serviceItems.setService_name(jsonObject.getString("service_name"))
                        serviceItems.setService_image(jsonObject.getString("service_image"))
                        serviceItems.setBbps(jsonObject.getString("bbps"))
                        serviceItems.setReport_title(jsonObject.getString("report_title"))
                        serviceItems.setReport_url(jsonObject.getString("report_url"))
                        serviceItems.setReport_is_static(jsonObject.getString("report_is_static"))
                        serviceItems.setServicesItems(servicesItem)
                        servicesItemsOther!!.add(serviceItems)
                        servicesCardAdapterOther!!.notifyDataSetChanged()
                    }
                }
            }

            if (showType == "less") {
                val temList: MutableList<SubServiceItem> = java.util.ArrayList<SubServiceItem>()
                // With more than four items the label is made visible; with four or fewer it is
                // hidden, since there is nothing more to show.
                if (servicesItemsOther!!.size > 4) {
                    for (i in 0..3) {
                        temList.add(servicesItemsOther!!.get(i))
                    }
                    servicesItemsOther!!.clear()
                    servicesItemsOther!!.addAll(temList)
                    servicesCardAdapterOther?.notifyDataSetChanged()
                    tv_view_other.visibility = View.VISIBLE

                } else {
                    tv_view_other.visibility = View.GONE
                }

                tv_view_other.setText("View All")
                println("other if is called")
            } else {
                tv_view_other.setText("Show less")
                println("other else is called")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Parses a balance or login reply. Only when status equals "success" (ignoring case) is "data"
     * decrypted with cipherKey and parsed into userdetails, companydetails, banner and optional
     * sections. Everything is written to SharePrefManager, then the balances are shown again and
     * the host activity is asked to update its own balance. Any missing required key throws a
     * JSONException, which is caught at the end, so every step after the failing read is skipped,
     * including mSaveUserData.
     */
    protected fun mShowLoginDetail(response: String) {
        // These locals are never filled from the response; they reach mSaveUserData as empty
        // strings, as does joing_date.
        var present_address = ""
        var present_city = ""
        var present_state = ""
        var present_district = ""
        var present_pin_code = ""
        var icici_agent_id = ""
        var outlet_id = ""

        val update_one = ""
        val update_two = ""
        val update_three = ""
        val update_for = ""
        var recharge = ""
        var money = ""
        var aeps = ""
        var payout = ""
        var pancard = ""

        var ecommerce = ""

        val company_recharge = ""
        val company_money = ""
        val company_aeps = ""
        val company_payout = ""
        val company_pancard = ""

        val company_ecommerce = ""

        var status = ""
        var joing_date = ""
        var data = ""

        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("message")) {
                var message = jsonObject.getString("message")
            }
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status")
            }
            if (jsonObject.has("data")) {
                data = jsonObject.getString("data")
            }
            // A missing status stays empty and fails this test, so a reply without status changes
            // nothing in storage.
            if (status.equals("success", true)) {

                val loginUtil = LoginUtil()
                // The decrypted text must itself be a JSON object containing userdetails,
                // companydetails and banner.
                val dataNew = loginUtil.decryptAES(data, cipherKey)

                val jsonObject1 = JSONObject(dataNew)

                // Every getString on this object is required, while the fields guarded by has()
                // below are optional.
                val userdetail_jsonobject = jsonObject1.getJSONObject("userdetails")

                val first_name = userdetail_jsonobject.getString("first_name")
                val last_name = userdetail_jsonobject.getString("last_name")
                val email = userdetail_jsonobject.getString("email")
                val mobile = userdetail_jsonobject.getString("mobile")
                val role_id = userdetail_jsonobject.getString("role_id")
                val scheme_id = userdetail_jsonobject.getString("scheme_id")


                val permanent_address = userdetail_jsonobject.getString("address")
                val permanent_city = userdetail_jsonobject.getString("city")
                val permanent_state = userdetail_jsonobject.getString("state_id")
                val permanent_district = userdetail_jsonobject.getString("district_id")
                val permanent_pin_code = userdetail_jsonobject.getString("pin_code")


                val shop_name = userdetail_jsonobject.getString("shop_name")
                val office_address = userdetail_jsonobject.getString("office_address")
                val call_back_url = userdetail_jsonobject.getString("call_back_url")


                val profile_photo: String? = userdetail_jsonobject.getString("profile_photo")
                val shop_photo = userdetail_jsonobject.getString("shop_photo")
                val gst_regisration_photo =
                    userdetail_jsonobject.getString("gst_regisration_photo")
                val pancard_photo = userdetail_jsonobject.getString("pancard_photo")
                val cancel_cheque = userdetail_jsonobject.getString("cancel_cheque")
                val address_proof = userdetail_jsonobject.getString("address_proof")


                val kyc_status = userdetail_jsonobject.getString("kyc_status")
                val kyc_remark = userdetail_jsonobject.getString("kyc_remark")
                val mobile_verified = userdetail_jsonobject.getString("mobile_verified")


                val lock_amount = userdetail_jsonobject.getString("lock_amount")
                val session_id = userdetail_jsonobject.getString("session_id")
                val active = userdetail_jsonobject.getString("active")
                val reason = userdetail_jsonobject.getString("reason")


                var api_token = userdetail_jsonobject.getString("api_token")


                val user_balance = userdetail_jsonobject.getString("user_balance")
                val aeps_balance = userdetail_jsonobject.getString("aeps_balance")
                val lien_amount = userdetail_jsonobject.getString("lien_amount")

                // Optional fields are saved only when present, so a reply without one leaves the
                // previously stored value in place.
                if (userdetail_jsonobject.has("gst_registration_number")) {
                    val gst_registration_number =
                        userdetail_jsonobject.getString("gst_registration_number")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("gst_registration_number", gst_registration_number)
                }

                if (userdetail_jsonobject.has("pancard_number")) {
                    val pancard_number = userdetail_jsonobject.getString("pancard_number")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("pancard_number", pancard_number)
                }

                if (userdetail_jsonobject.has("cancel_cheque_number")) {
                    val cancel_cheque_number = userdetail_jsonobject.getString("cancel_cheque_number")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("cancel_cheque_number", cancel_cheque_number)
                }

                if (userdetail_jsonobject.has("address_proof_back_side")) {
                    val address_proof_back_side =
                        userdetail_jsonobject.getString("address_proof_back_side")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("address_proof_back_side", address_proof_back_side)
                }

                if (userdetail_jsonobject.has("address_proof_number")) {
                    val address_proof_number =
                        userdetail_jsonobject.getString("address_proof_number")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("address_proof_number", address_proof_number)
                }

                if (userdetail_jsonobject.has("account_number")) {
                    val account_number = userdetail_jsonobject.getString("account_number")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("account_number", account_number)
                }

                if (userdetail_jsonobject.has("ifsc_code")) {
                    val ifsc_code = userdetail_jsonobject.getString("ifsc_code")
                    SharePrefManager.getInstance(activity).mSaveSingleData("ifsc_code", ifsc_code)
                }

                if (userdetail_jsonobject.has("pan_number")) {
                    val pan_number = userdetail_jsonobject.getString("pan_number")
                    SharePrefManager.getInstance(activity).mSaveSingleData("pan_number", pan_number)
                }

                if (userdetail_jsonobject.has("agentonboarding")) {
                    val agentonboarding = userdetail_jsonobject.getString("agentonboarding")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("agentonboarding", agentonboarding)
                }

                if (userdetail_jsonobject.has("ekyc")) {
                    val ekyc = userdetail_jsonobject.getString("ekyc")
                    SharePrefManager.getInstance(activity).mSaveSingleData("ekyc", ekyc)
                }

                // Required: without companydetails, nothing from here on is saved, although the
                // optional user fields above are already stored.
                val companydetails_jsonobject =
                    jsonObject1.getJSONObject("companydetails")

                val company_name = companydetails_jsonobject.getString("company_name")
                val company_email = companydetails_jsonobject.getString("company_email")
                val company_address = companydetails_jsonobject.getString("company_address")
                val company_address_two =
                    companydetails_jsonobject.getString("company_address_two")
                val support_number = companydetails_jsonobject.getString("support_number")
                val whatsapp_number = companydetails_jsonobject.getString("whatsapp_number")
                val company_logo = companydetails_jsonobject.getString("company_logo")
                val company_website = companydetails_jsonobject.getString("company_website")
                val news = companydetails_jsonobject.getString("news")
                val sender_id = companydetails_jsonobject.getString("sender_id")
                val view_plan = companydetails_jsonobject.getString("view_plan")

                if (companydetails_jsonobject.has("transaction_pin")) {
                    val transaction_pin = companydetails_jsonobject.getString("transaction_pin")
                    SharePrefManager.getInstance(activity)
                        .mSaveSingleData("transaction_pin", transaction_pin)
                }

                if (companydetails_jsonobject.has("upi_id")) {
                    val upi_id = companydetails_jsonobject.getString("upi_id")
                    SharePrefManager.getInstance(activity).mSaveSingleData("upi_id", upi_id)
                }

                // Required as well; getJSONArray throws if banner is missing or is not an array.
                val jsonArray = jsonObject1.getJSONArray("banner")
                // Saved now, so mShowBanners below shows these banners rather than the last ones.
                SharePrefManager.getInstance(activity).mSaveSingleData("banner", jsonArray.toString())

                if (jsonObject1.has("total_notification")) {
                    val total_notification = jsonObject1.getString("total_notification")
                    SharePrefManager.getInstance(activity).mSaveNoOfNotification(total_notification)
                }
                if (jsonObject1.has("notification")) {
                    val notification_Array = jsonObject1.getJSONArray("notification")
                    SharePrefManager.getInstance(activity)
                        .mSaveAllNotification(notification_Array.toString())
                }

                // recharge_badge must be an array, because getJSONArray below throws otherwise.
                // Its presence is the only trigger for redrawing the grids and banners.
                if (jsonObject1.has("recharge_badge")) {
                    SharePrefManager.getInstance(activity)
                        .mSaveServicesName(jsonObject1.getString("recharge_badge"))

                    val jsonArray_service = jsonObject1.getJSONArray("recharge_badge")
                    Log.e("data", "services " + jsonArray_service)
                    if (jsonArray_service.length() == 0) {
                        val jsonArray_service1 =
                            JSONArray(SharePrefManager.getInstance(activity).mGetServices())
                    }
                    // Each grid is rebuilt collapsed, which also resets its label to "View All"
                    // even if the user had expanded it.
                    mShowBankingService("less")
                    mShowServices("less")
                    mShowOtherServices("less")
                    mShowBanners()
                }

                if (jsonObject1.has("sales")) {
                    val salesObject = jsonObject1.getJSONObject("sales")
                    if (salesObject.has("today_sale")) {
                        val today_sale = salesObject.getString("today_sale")
                        SharePrefManager.getInstance(activity).mSaveTodaySale(today_sale)
                    }
                    if (salesObject.has("today_profit")) {
                        val today_profit = salesObject.getString("today_profit")
                        SharePrefManager.getInstance(activity).mSaveTodayProfit(today_profit)
                    }
                }


                // Credentials are read back from storage and passed through unchanged, because
                // mSaveUserData takes them along with the new profile.
                val username = SharePrefManager.getInstance(activity).mGetUsername()
                val password = SharePrefManager.getInstance(activity).password


                // An empty token in the reply keeps the stored one, so later calls still send a
                // token.
                if (api_token == "") {
                    api_token = SharePrefManager.getInstance(activity).mGetApiToken()
                }


                // The arguments are positional and almost all are strings, so their order must
                // match mSaveUserData's parameter list exactly; swapping two would store each
                // value under the other's key without any error.
                SharePrefManager.getInstance(activity).mSaveUserData(
                    username,
                    password,
                    first_name,
                    last_name,
                    email,
                    mobile,
                    role_id,
                    scheme_id,
                    joing_date,
                    permanent_address,
                    permanent_city,
                    permanent_district,
                    permanent_pin_code,
                    permanent_state,

                    present_address,
                    present_city,
                    present_district,
                    present_pin_code,
                    present_state,

                    lien_amount,
                    office_address,
                    call_back_url,
                    profile_photo,
                    shop_name,
                    shop_photo,
                    gst_regisration_photo,
                    pancard_photo,
                    cancel_cheque,
                    address_proof,
                    kyc_status,
                    kyc_remark,
                    mobile_verified,
                    lock_amount,
                    session_id,
                    active,
                    reason,
                    api_token,
                    user_balance,
                    aeps_balance,
                    recharge,
                    money,
                    aeps,
                    payout,
                    pancard,
                    ecommerce,
                    company_name,
                    company_email,
                    company_address,
                    company_address_two,
                    support_number,
                    whatsapp_number,
                    company_logo,
                    company_website,
                    news,
                    update_one,
                    update_two,
                    update_three,
                    update_for,
                    sender_id,
                    company_recharge,
                    company_money,
                    company_aeps,
                    company_payout,
                    view_plan,
                    company_pancard,
                    company_ecommerce,
                    jsonArray.toString(),
                    icici_agent_id,
                    outlet_id
                )

                // Balances are read back from storage after the save, so the screen shows what was
                // actually stored, not the raw reply strings.
                tv_wallet_balance.setText(
                    resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(
                        activity
                    ).mGetMainBalance()
                )
                tv_aeps_balance.setText(resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(
                        activity
                    ).mGetAEPSBalance())
                // This local shadows the fragment's activity property, and the cast requires the
                // host to be MainActivity. mUpdateBalance calls this method only while isAdded is
                // true, so the host is present when this line runs.
                var activity = getActivity() as MainActivity
                activity.mUpdateBalance()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts an empty "data" parameter with the stored API token. The refresh spinner is shown
     * while the call runs, including calls from onResume, and cleared when it returns. The raw
     * result then goes to mShowLoginDetail if the fragment is still attached.
     */
    protected fun mUpdateBalance() {

        val data = Uri.Builder()
        data.appendQueryParameter("data", "")
        // The stored token is sent with the request; mShowLoginDetail may replace it with a newer
        // one from the reply.
        val token_api = SharePrefManager.getInstance(activity).mGetApiToken()

        val sendingurl = "https://payments.example/api/application/v1/check-balance"
        object : CallResAPIPOSTMethod(activity, data, sendingurl, true, "POST", token_api) {
            override fun onPreExecute() {
                super.onPreExecute()
                // The swipe view is touched from these callbacks, so it must already be assigned,
                // which onCreateView does before onResume can run.
                swipe.isRefreshing = true
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                swipe.isRefreshing = false
                Log.e("response", "balance \n\n\ndata $result")
                // Fragment.resources and the activity cast in mShowLoginDetail need an attached
                // fragment, so a reply that arrives after the fragment has detached is only
                // logged.
                if (isAdded) mShowLoginDetail(result)
            }
        }.execute()

    }

    /**
     * Each resume with a connection refreshes the balance and writes a presence record to
     * Firebase; offline, neither happens and the screen keeps its stored values.
     */
    override fun onResume() {
        super.onResume()
        if (DetectConnection.checkInternetConnection(activity)) {
            mUpdateBalance()
            // Uses the default FirebaseDatabase instance and the fixed "user" path.
            val database_firebase = FirebaseDatabase.getInstance()
            val myRef_firebase: DatabaseReference = database_firebase.getReference("user")
            try {
                val jsonObject = JSONObject()
                jsonObject.put("name", SharePrefManager.getInstance(activity).mGetName())
                jsonObject.put("id", SharePrefManager.getInstance(activity).mGetUsername())
                jsonObject.put("activity", "mainActivity")
                // setValue with a String stores one JSON text value at "user", replacing whatever
                // was there, rather than creating child nodes.
                myRef_firebase.setValue(jsonObject.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Rebuilds the main grid from groups 1 and 2 of the stored services JSON. "less" (in any case)
     * keeps the first eight items. For example, 10 items become 8 with the label shown, while 8 or
     * fewer stay and the label is hidden. Otherwise the full list stays and the label reads "Show
     * less".
     */
    protected fun mShowServices(showType: String) {

        servicesItems!!.clear()
        try {
            val jsonArray_service = JSONArray(SharePrefManager.getInstance(activity).mGetServices())
            var len_services = jsonArray_service.length()
            for (i in 0 until len_services) {
                val data = jsonArray_service.getJSONObject(i)
                val servicesItem = ServicesItems()

                val service_id = data.getString("id")
                servicesItem.setId(service_id)
                servicesItem.setName(data.getString("title"))
                // Like the other builders, it stores the group's whole data array as a string on
                // the parent object shared by that group's items.
                servicesItem.setData("" + data.getJSONArray("data").toString())

                if (service_id == "1" || service_id == "2") {
                    val new_jsonArray = data.getJSONArray("data")
                    val len = new_jsonArray.length()
                    for (j in 0 until len) {
                        val jsonObject = new_jsonArray.getJSONObject(j)
                        val serviceItems = SubServiceItem()
                        serviceItems.setService_id(jsonObject.getString("service_id"))
                        serviceItems.setService_name(jsonObject.getString("service_name"))
                        serviceItems.setService_image(jsonObject.getString("service_image"))
                        serviceItems.setBbps(jsonObject.getString("bbps"))
                        serviceItems.setReport_title(jsonObject.getString("report_title"))
                        serviceItems.setReport_url(jsonObject.getString("report_url"))
                        serviceItems.setReport_is_static(jsonObject.getString("report_is_static"))
                        serviceItems.setServicesItems(servicesItem)
                        servicesItems!!.add(serviceItems)
                        servicesCardAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            if (showType.equals("less", true)) {
                val temList: MutableList<SubServiceItem> = java.util.ArrayList<SubServiceItem>()
                // The threshold is eight here, twice the banking and other thresholds, which suits
                // the two four-column rows.
                if (servicesItems!!.size > 8) {
                    for (i in 0..7) {
                        temList.add(servicesItems!!.get(i))
                    }
                    servicesItems!!.clear()
                    servicesItems!!.addAll(temList)
                    servicesCardAdapter?.notifyDataSetChanged()
                    tv_view_all.visibility = View.VISIBLE

                } else {
                    tv_view_all.visibility = View.GONE
                }

                tv_view_all.setText("View All")
            } else {
                tv_view_all.setText("Show less")
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }

    /**
     * Reads the stored banner array, collects each entry's "image" value, gives the list to a new
     * SlidingImageAdapter, hides the pager and indicator when the list is empty, and restarts the
     * auto-scroll timer. It runs from onCreateView and again from mShowLoginDetail whenever a
     * reply has recharge_badge.
     */
    private fun mShowBanners() {
        // A fresh list on every call, so images from an earlier call never carry over.
        imageId = ArrayList()


        try {
            val jsonArray_banner = JSONArray(SharePrefManager.getInstance(activity).mGetBanners())
            val len_banner = jsonArray_banner.length()
            for (i in 0 until len_banner) {
                val data = jsonArray_banner.getJSONObject(i)
                // Each banner entry needs an "image" key; a missing one throws, ends the loop with
                // the earlier images kept, and skips the visibility update below.
                imageId.add(data.getString("image"))
            }

            if (imageId.size > 0) {
                viewPager.visibility = View.VISIBLE
                indicator_view.visibility = View.VISIBLE
            } else {
                viewPager.visibility = View.GONE
                indicator_view.visibility = View.GONE
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Set outside the try, so the pager always gets an adapter, even an empty one after a
        // parse failure.
        viewPager.adapter = SlidingImageAdapter(activity, imageId)
        NUM_PAGES_banner = imageId.size

        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // when this runs from onCreateView.
        val handler = Handler()
        // Moves the pager one page on, back to the first after the last.
        val update = Runnable {
            // For example, with 3 banners and page 2 showing, (2 + 1) % 3 gives 0. The guard also
            // prevents a modulo by zero when no banners are stored.
            if (NUM_PAGES_banner > 0) viewPager.setCurrentItem((viewPager.currentItem + 1) % NUM_PAGES_banner, true)
        }

        // The first tick is 5000 ms after scheduling, then every 5000 ms. A refresh runs this
        // again, so the previous timer is cancelled first.
        swipeTimer_banners?.cancel()
        swipeTimer_banners = Timer()
        swipeTimer_banners!!.schedule(MainActivitySingleShowBannersTask(handler, update), 5000, 5000)

    }


    /**
     * Cancels the timer so its task stops once the fragment is gone.
     */
    override fun onDestroy() {
        swipeTimer_banners?.cancel()
        super.onDestroy()
    }

    /**
     * Auto-scroll stops here and is not restarted by onResume itself; it comes back only when
     * mShowBanners runs again.
     */
    override fun onPause() {
        swipeTimer_banners?.cancel()
        super.onPause()
    }

    /**
     * Slides the view 100 px right over 4000 ms and then back over 4000 ms, with linear timing
     * because the interpolator is null. The listener restarts the set whenever it ends, so it
     * repeats in 8000 ms cycles.
     */
    private fun startAnimation(view: View) {
        val translateRight =
            ObjectAnimator.ofFloat(view, "translationX", 0f, 100f)
        translateRight.setDuration(4000)

        val translateLeft =
            ObjectAnimator.ofFloat(view, "translationX", 100f, 0f)
        translateLeft.setDuration(4000)

        val animatorSet = AnimatorSet()
        // before() makes the return slide start only after the outward slide finishes, instead of
        // running both at once.
        animatorSet.play(translateRight).before(translateLeft)
        animatorSet.setInterpolator(null)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            private var mCanceled = false

            override fun onAnimationEnd(animation: Animator) {
                if (!mCanceled) {
                    animation.start()
                }
            }
        })
        animatorSet.start()

    }
}
