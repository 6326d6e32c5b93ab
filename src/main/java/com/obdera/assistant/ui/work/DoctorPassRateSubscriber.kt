/*
 * Fills the work screen's two doctor pass-rate progress bars from a server response, reading the
 * view from workFragment each time. The first-attempt rate ("oncePassRate") and the overall rate
 * ("allPassRate") are handled independently. A missing or zero rate sets its bar with the value 11
 * and a placeholder label. A nonzero rate sets the bar, reveals a "more" text and wires it to open
 * FlutterNavActivity on the "/examAccess" route with a JSON "data" extra.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.ui.FlutterNavActivity
import com.obdera.assistant.views.MyProgressBar
import org.json.JSONObject

class DoctorPassRateSubscriber(
        private val fragment: BaseFragment,
        helper: RequestHelper,
        private val workFragment: WorkFragment
) : ResultCommonSubscriber<Any?>(helper) {


    override fun onSuccess(data: Any?) {
        // The rates sit two levels deep, as in {"data": {"oncePassRate": 80, "allPassRate": 65}}
        // inside the result's data. The inner "data" member is used only if it is itself a
        // JsonObject, otherwise null, so any other shape leaves every view untouched.
        val result = data as ResultData<*>?
        val rates = (result?.data as JsonObject?)?.get("data").let { if (it is JsonObject) it else null }
        if (rates != null) {
            if (rates["oncePassRate"] != null) {
                // The zero test uses the float value, while the bar below takes asInt, so a
                // numeric 87.6 shows as 87.
                if (rates["oncePassRate"].asFloat == 0f) {
                    // requireView throws IllegalStateException if the fragment has no view when
                    // the response arrives; every view lookup in this method depends on that.
                    workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_doctor_pass).setProgress(11,"暂无")
                } else {
                    workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_doctor_pass).setProgress(rates["oncePassRate"].asInt)
                    // The first-attempt "more" link is only made visible here; the zero and
                    // missing branches never hide it again.
                    workFragment.requireView().findViewById<TextView>(R.id.cl_more_first).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.cl_more_first)
                        .setOnClickListener {
                            val intent = Intent(workFragment.context, FlutterNavActivity::class.java)
                            intent.putExtra("title", "执医首考通过人员")
                            intent.putExtra("url", "/examAccess")
                            val json = JSONObject()
                            json.put("type", "examresult")
                            // Only the first-attempt variant sends makeUpExamination "0"; the
                            // overall-rate click below omits that key.
                            json.put("makeUpExamination", "0")
                            intent.putExtra("data", json.toString())
                            workFragment.startActivity(intent)
                        }
                }
            } else {
                workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_doctor_pass).setProgress(11,"暂无")
            }
            // Evaluated whether or not oncePassRate was present, so one bar can show a rate while
            // the other shows the placeholder.
            if (rates["allPassRate"] != null) {
                if (rates["allPassRate"].asFloat == 0f){
                    workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_doctor_pass1).setProgress(11,"暂无")
                } else {
                    workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_doctor_pass1).setProgress(rates["allPassRate"].asInt)
                    workFragment.requireView().findViewById<TextView>(R.id.cl_more).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.cl_more)
                        .setOnClickListener {
                            val intent = Intent(workFragment.context, FlutterNavActivity::class.java)
                            intent.putExtra("title", "执医通过人员")
                            intent.putExtra("url", "/examAccess")
                            val json = JSONObject()
                            json.put("type", "examresult")
                            intent.putExtra("data", json.toString())
                            workFragment.startActivity(intent)
                        }
                }
            } else {
                workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_doctor_pass1).setProgress(11,"暂无")
            }

        }

    }

}
