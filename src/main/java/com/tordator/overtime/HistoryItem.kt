/*
 * Represents one work interval as start and end epoch milliseconds, either of which may be null,
 * and yields its duration and its JSON form.
 */
package com.tordator.overtime

import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class HistoryItem(start: Long?, end: Long?) {

    private var starttime: Long? = start
    private var endtime: Long? = end

    /**
     * Today's date in the same dd/MM/yyyy form that History stores, compared in getDiffTime.
     */
    val date : String
        get() = SimpleDateFormat("dd/MM/yyyy").format(Date())

    fun setStartTime(value: Long) {
        starttime = value
    }

    fun getStartTime(): Long? {
        return starttime
    }

    fun setEndTime(value: Long) {
        endtime = value
    }

    fun getEndTime(): Long? {
        return endtime
    }

    /**
     * A closed interval gives end minus start. An end-only item gives 0.
     */
    fun getDiffTime(date : String): Long {
        return when {
            starttime != null && endtime != null -> {
                endtime!! - starttime!!
            }
            starttime != null && endtime == null -> {
                 // A still-running entry only counts when it belongs to today
                 if(date == this.date) {
                     System.currentTimeMillis() - starttime!!
                 } else {
                     0L
                 }
            }
            else -> 0L
        }
    }

    /**
     * org.json drops a key whose value is null, so on reading, a missing key marks a null time.
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("start", starttime)
        json.put("end", endtime)
        return json
    }
}
