/*
 * Shows one student's attendance history on a calendar and the check-in details for a chosen day.
 * Both the month view and the day view call HttpManager.getAttendanceRecord with the student id
 * and shiftId. For the month view, the call passes the calendar's month value, and the result
 * marks days on the calendar. For the day view, the call passes a single date, and the result
 * fills the first and last punch rows. Clicking a calendar day or paging months calls back into
 * these two loaders, so each user action triggers a new request.
 */
package com.obdera.assistant.ui.work

import android.view.View

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.utils.toWeek

import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckingInRecord

import kotlinx.android.synthetic.main.activity_checking_in_history.*

import org.jetbrains.anko.startActivity

//考勤记录
class CheckingInHistoryActivity: TransparentStatusBarActivity() {

    /**
     * Passed as the shift argument of every attendance request in this class.
     */
    private var shiftId=""

    override fun setContentView()=R.layout.activity_checking_in_history

    override fun initClick() {
        // The calendar moves first, so the month label and the month request both read the new
        // month rather than the old one.
        tv_pre.setOnClickListener {
            calendarView.setLastMonth()
            tv_month.text=calendarView.date
            getMonthData(calendarView.ym)
        }
        tv_next.setOnClickListener {
            calendarView.setNextMonth()
            tv_month.text=calendarView.date
            getMonthData(calendarView.ym)
        }
        // The callback receives the clicked date, and the day loader sends it as the request's
        // date argument.
        calendarView.setOnClickDate {
            getCurrentData(it)
        }
        tv_checking_in.setOnClickListener {
            // Finishing after the launch removes this history screen from the back stack, so going
            // back from check-in skips it.
            startActivity<CheckingInActivity>()
            finish()
        }
    }

    override fun initView() {
        setTitle("记录")
        iv_head.setImageURI(HuachuangApp.img)
        tv_name.text=HuachuangApp.name
        // The time pattern itself contains the opening parenthesis, so the weekday lands between
        // the two brackets.
        tv_date.text=System.currentTimeMillis().toTime("yyyy-MM-dd(") + System.currentTimeMillis().toWeek()+")"
        tv_month.text=calendarView.date
        // The day request starts before the month request, but both run asynchronously, so their
        // responses may arrive in either order.
        getCurrentData(calendarView.current)
        getMonthData(calendarView.ym)
    }

    /**
     * Collects the distinct days that have a record with recordStatus 1 and hands them to the
     * calendar as highlighted days.
     */
    private fun getMonthData(date:String){
        HttpManager.getAttendanceRecord(HuachuangApp.studentId,shiftId,date)
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<CheckingInRecord>(this) {
                override fun onSuccess(data: CheckingInRecord?) {
                    data?.let {
                        val days=ArrayList<String>()
                        it.data.forEach {d->
                            val error=d.attendanceDate?.substring(0,10)?.replace("-","")
                            if (d.recordStatus==1){
                                error?.let {e->
                                    if (!days.contains(e)){
                                        days.add(e)
                                    }
                                }
                            }
                        }
                        calendarView.setErrorDays(days)
                    }
                }
                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * Shows a progress dialog, fetches one day's records, and rewrites every row widget from the
     * response, so nothing from the previously shown day stays on screen.
     */
    private fun getCurrentData(date:String){
        showDialog()
        HttpManager.getAttendanceRecord(HuachuangApp.studentId,shiftId,date)
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<CheckingInRecord>(this) {
                override fun onSuccess(data: CheckingInRecord?) {
                    dismissDialog()
                    data?.let {
                        // The header date comes from the response's date field, and it is set
                        // before the success check, so it updates even when the fetch fails.
                        val day=it.date.parserTime()
                        tv_date.text=day.toTime("yyyy-MM-dd(") + day.toWeek()+")"
                        if (!it.success){
                            // On failure, both rows are blanked and all markers are hidden,
                            // leaving the same state as a day with no records.
                            myToast("获取失败")
                            tv_time_1.text=""
                            tv_time_2.text=""
                            tv_position_1.visibility=View.INVISIBLE
                            tv_position_2.visibility=View.INVISIBLE
                            tv_leave.gone()
                            tv_state_1.gone()
                            tv_state_2.gone()
                        }else{
                            // Every marker is hidden first, so a marker only shows when this
                            // response sets it again.
                            tv_leave.gone()
                            tv_state_1.gone()
                            tv_state_2.gone()
                            it.data.forEach {d->
                                if (d.recordStatus==1){
                                    tv_leave.visible()
                                }
                            }
                            // The record count picks the layout: 0 leaves both rows empty, 1 fills
                            // only the first row, and 2 or more use the first and last records,
                            // ignoring any in between.
                            when(it.data.size){
                                0->{
                                    tv_time_1.text=""
                                    tv_time_2.text=""
                                    tv_position_1.visibility=View.INVISIBLE
                                    tv_position_2.visibility=View.INVISIBLE
                                }
                                1->{
                                    // Characters 11 to 15 of the timestamp are the "HH:mm" part of
                                    // "yyyy-MM-dd HH:mm...".
                                    tv_time_1.text=it.data[0].attendanceDate?.substring(11,16)
                                    tv_time_2.text=""
                                    // In the one-record case, the second position row is removed
                                    // with GONE, while the empty and failure cases only make it
                                    // INVISIBLE.
                                    tv_position_2.visibility=View.GONE
                                    tv_position_1.visible()
                                    if (it.data[0].attendStatusName=="迟到"){
                                        // Range 0 to 2 colours the first two characters red, which
                                        // covers the status label before the address.
                                        tv_position_1.text=SpanBuilder("迟到(${it.data[0].address})")
                                            .color(this@CheckingInHistoryActivity,0,2, R.color.colorRed).build()
                                    }else{
                                        tv_position_1.text="正常(${it.data[0].address})"
                                    }
                                    // Measures the distance from the recorded punch location to
                                    // the configured attendance point.
                                    val distance1 = CoordinateConverter.calculateLineDistance(
                                        DPoint(it.data[0].latitude, it.data[0].longitude),
                                        DPoint(it.data[0].configLatitude, it.data[0].configLongitude)
                                    )
                                    // The out-of-range marker shows only when the distance exceeds
                                    // safeValidRange, for example a distance of 150 against a
                                    // range of 100; a distance equal to the range does not show
                                    // it.
                                    if (distance1>it.data[0].safeValidRange.toDouble()){
                                        tv_state_1.visible()
                                    }else{
                                        tv_state_1.gone()
                                    }
                                }
                                else->{
                                    tv_time_1.text=it.data[0].attendanceDate?.substring(11,16)
                                    // With three records, index 0 fills the first row and
                                    // lastIndex 2 fills the second row, and record 1 is not
                                    // displayed.
                                    tv_time_2.text=it.data[it.data.lastIndex].attendanceDate?.substring(11,16)
                                    tv_position_1.visible()
                                    tv_position_2.visible()
                                    if (it.data[0].attendStatusName=="迟到"){
                                        tv_position_1.text=SpanBuilder("迟到(${it.data[0].address})")
                                            .color(this@CheckingInHistoryActivity,0,2, R.color.colorRed).build()
                                    }else{
                                        tv_position_1.text="正常(${it.data[0].address})"
                                    }
                                    // The last record is checked for the early-leave label, while
                                    // the first record is checked for the late label.
                                    if (it.data[it.data.lastIndex].attendStatusName=="早退"){
                                        tv_position_2.text=SpanBuilder("早退(${it.data[it.data.lastIndex].address})")
                                            .color(this@CheckingInHistoryActivity,0,2, R.color.colorRed).build()
                                    }else{
                                        tv_position_2.text="正常("+it.data[it.data.lastIndex].address+")"
                                    }
                                    val distance1 = CoordinateConverter.calculateLineDistance(
                                        DPoint(it.data[0].latitude, it.data[0].longitude),
                                        DPoint(it.data[0].configLatitude, it.data[0].configLongitude)
                                    )
                                    if (distance1>it.data[0].safeValidRange.toDouble()){
                                        tv_state_1.visible()
                                    }else{
                                        tv_state_1.gone()
                                    }
                                    // The second row's range check uses the last record's own
                                    // coordinates and its own safeValidRange.
                                    val distance2 = CoordinateConverter.calculateLineDistance(
                                        DPoint(it.data[it.data.lastIndex].latitude, it.data[it.data.lastIndex].longitude),
                                        DPoint(it.data[it.data.lastIndex].configLatitude, it.data[it.data.lastIndex].configLongitude)
                                    )
                                    if (distance2>it.data[it.data.lastIndex].safeValidRange.toDouble()){
                                        tv_state_2.visible()
                                    }else{
                                        tv_state_2.gone()
                                    }
                                }
                            }
                        }
                    }
                }
                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

}
