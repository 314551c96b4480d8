/*
 * Holds one day's log: a dd/MM/yyyy date string and its list of intervals. historyDate and
 * historyTime return these same fields, so changes made through either reach the stored list. The
 * JSON methods read and write the {date, times} form that Cache nests.
 */
package com.tordator.overtime

import org.json.JSONArray
import org.json.JSONObject

class History(var date : String, var time :MutableList<HistoryItem>) {

    val historyDate: String
        get() {
            return date
        }

    val historyTime : MutableList<HistoryItem>
        get() {
            return time
        }

    /**
     * Passes this entry's date, so an open interval adds running time only on today's entry.
     */
    fun getDiffTime(): Long {
        var diff = 0L
        for(elem in time) {
            diff += elem.getDiffTime(date)
        }
        return diff
    }

    /**
     * Appends to the existing list. A missing start or end becomes null.
     */
    fun parseJSON(json: JSONObject) {
        val timeArray = json.getJSONArray("times")
        date = json.getString("date")
        for(i in 0 until timeArray.length()) {
            val elem = timeArray.getJSONObject(i)
            var start: Long? = null
            var end: Long? = null
            if(elem.has("start")) {
                start = elem.getLong("start")
            }
            if(elem.has("end")) {
                end = elem.getLong("end")
            }
            time.add(HistoryItem(start, end))
        }
    }

    fun toJSON(): JSONObject {
        val json = JSONObject()
        val array = JSONArray()
        for(item in time) {
            array.put(item.toJSON())
        }
        json.put("date", date)
        json.put("times", array)
        return json
    }
}
