/*
 * Keeps the working-time log as a list of History entries, one per day keyed by a dd/MM/yyyy
 * string, along with a status string. Start and end times are appended to today's entry, and
 * durations are summed from its intervals. The whole state round-trips through JSON via parseJSON
 * and toJSON. The chart getters group entries by day, week or month relative to now, and
 * getHistory formats each day against a target work time.
 */
package com.tordator.overtime

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class Cache {
    private val historyList = mutableListOf<History>()
    private val months = arrayOf("Jan", "Fev", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    var status: String = "PAUSE"

    val date : String
        get() = SimpleDateFormat("dd/MM/yyyy").format(Date())


    fun getDate(date : Date): String {
        return SimpleDateFormat("dd/MM/yyyy").format(date)
    }

    /**
     * Formats a duration as HH:MM:SS. A negative value gets a "+ " prefix instead of a minus, so
     * -3725000 gives "+ 01:02:05". Hours are padded to two digits but never cut, so 100 hours
     * stays three digits.
     */
    private fun getTime(milliSeconds: Long): String {
        var seconds = milliSeconds / 1000
        var hours: String
        var minutes: String
        var secondes: String
        var sign = if (seconds < 0) {
            seconds *= -1
            "+ "
        } else {
            ""
        }
        hours = (seconds / 3600).toString()
        minutes = (seconds % 3600 / 60).toString()
        secondes = (seconds % 60).toString()

        if (hours.length == 1) {
            hours = "0$hours"
        }
        if (minutes.length == 1) {
            minutes = "0$minutes"
        }
        if (secondes.length == 1) {
            secondes = "0$secondes"
        }
        return "$sign$hours:$minutes:$secondes"
    }

    /**
     * Works like getTime but drops the seconds and the sign, so 5400000 and -5400000 both give
     * "01h30".
     */
    private fun getTimeHour(milliSeconds: Long): String {
        var seconds = milliSeconds / 1000
        if(seconds < 0) {
            seconds *= -1
        }
        var hours = (seconds / 3600).toString()
        val minutes = (seconds % 3600 / 60).toString()

        if (hours.length == 1) {
            hours = "0$hours"
        }
        return "${hours}h${if(minutes.length == 1) "0$minutes" else minutes}"
    }

    private fun getCalendar(date : Date): Calendar {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal
    }

    private fun getDaysAgo(daysAgo : Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
        return calendar.time
    }

    private fun getWeeksAgo(weeksAgo : Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.WEEK_OF_YEAR, -weeksAgo)
        return calendar.time
    }

    private fun getMonthsAgo(monthsAgo : Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -monthsAgo)
        return calendar.time
    }

    /**
     * Empties the intervals of every entry dated today, so today's total drops to zero while the
     * entry itself stays.
     */
    fun resetToday() {
        if(historyList.isNotEmpty()) {
           for(elem in historyList) {
               if(elem.historyDate == date) {
                   elem.time = mutableListOf()
               }
           }
        }
    }

    /**
     * Returns the first entry whose date string equals today's, or null.
     */
    fun getToday(): History? {
        return if (historyList.isEmpty()) {
            null
        } else {
            for (elem in historyList) {
                if(elem.historyDate == date) {
                    return elem
                }
            }
            null
        }
    }

    /**
     * Opens a new interval with no end. Until it is closed, it counts as running time only while
     * its entry is dated today.
     */
    fun addStartTime(time: Long) {
        val today = getToday()
        if (today == null) {
            val hist = History(date, mutableListOf())
            hist.historyTime.add(HistoryItem(time, null))
            historyList.add(hist)
        } else {
            today.historyTime.add(HistoryItem(time, null))
        }
    }

    /**
     * Closes the last interval of today. With no History for today, or none of its intervals left
     * after resetToday, an end-only item is stored, and it counts as zero.
     */
    fun addEndTime(time: Long) {
        val today = getToday()
        if (today == null) {
            val hist = History(date, mutableListOf())
            hist.historyTime.add(HistoryItem(null, time))
            historyList.add(hist)
        } else if (today.historyTime.isEmpty()) {
            today.historyTime.add(HistoryItem(null, time))
        } else {
            // Sets the end on the most recent interval, so start and end calls need to alternate
            // for intervals to pair up.
            today.historyTime[today.historyTime.lastIndex].setEndTime(time)
        }
    }

    /**
     * Today's worked milliseconds, or 0 when nothing is logged today.
     */
    val diffTime: Long get() {
        return getToday()?.getDiffTime() ?: 0L
    }

    /**
     * getJSONArray and getString throw when a key is missing. Entries are appended rather than
     * replaced, so parsing twice doubles the list. Each placeholder date is overwritten by the
     * entry's own parseJSON.
     */
    fun parseJSON(json: JSONObject) {
        val history = json.getJSONArray("history")
        status = json.getString("status")

        for (i in 0 until history.length()) {
            val elem = history.getJSONObject(i)
            val today = History(date, mutableListOf())
            today.parseJSON(elem)
            historyList.add(today)
        }
    }

    fun toJSON(): JSONObject {
        val json = JSONObject()
        val history = JSONArray()
        for (item in historyList) {
            history.put(item.toJSON())
        }
        json.put("history", history)
        json.put("status", status)
        return json
    }

    /**
     * Totals for the last seven days, oldest first, keyed by dd/MM. Entries sharing a date are
     * summed. On 15/03, for example, the keys run from 09/03 to 15/03.
     */
    val historyData: LinkedHashMap<String, Float> get() {
        val lm = LinkedHashMap<String, Float>()
        for (i in 6 downTo 0) {
            val date = getDaysAgo(i)
            var time = 0L
            for(item in historyList) {
                if(item.date == getDate(date)) {
                    time += item.getDiffTime()
                }
            }
            lm[getDate(date).substring(0, 5)] =  time.toFloat()
        }
        return lm
    }

    val weekHistoryData: LinkedHashMap<String, Float> get() {
        val lm = LinkedHashMap<String, Float>()
        for (i in 5 downTo 0) {
            var time = 0L
            val calendar = Calendar.getInstance()
            calendar.time = getWeeksAgo(i)
            for(item in historyList) {
                val spl = item.date.split("/")
                val cal = Calendar.getInstance()
                // Rebuilds a Calendar from the stored dd/MM/yyyy string. Calendar months are
                // zero-based, hence the minus one.
                cal.set(spl[2].toInt(), spl[1].toInt() - 1, spl[0].toInt())
                // An entry counts toward a week only when its year matches the reference date's
                // year and its week number matches too.
                if(calendar.get(Calendar.YEAR) == spl[2].toInt() && cal.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
                    time += item.getDiffTime()
                }
            }
            // The key shows the week number and the total, such as "W11 07h45". The value is the
            // raw milliseconds.
            lm["W${calendar.get(Calendar.WEEK_OF_YEAR)} ${getTimeHour(time)}"] =  time.toFloat()
        }
        return lm
    }

    val monthHistoryData: LinkedHashMap<String, Float> get() {
        val lm = LinkedHashMap<String, Float>()
        for (i in 5 downTo 0) {
            var time = 0L
            val calendar = Calendar.getInstance()
            calendar.time = getMonthsAgo(i)
            for(item in historyList) {
                val spl = item.date.split("/")
                val cal = Calendar.getInstance()
                cal.set(spl[2].toInt(), spl[1].toInt() - 1, spl[0].toInt())
                // Uses the same matching as the weekly totals, but compares months instead of
                // weeks.
                if(calendar.get(Calendar.YEAR) == spl[2].toInt() && cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                    time += item.getDiffTime()
                }
            }
            // The key takes its label from the months table, such as "Mar 12h05".
            lm["${months[calendar.get(Calendar.MONTH)]} ${getTimeHour(time)}"] =  time.toFloat()
        }
        return lm
    }

    /**
     * Builds one line per entry in list order: the date, the worked time, and worktime minus
     * worked. Overtime shows with a "+ " prefix, so worktime 28800000 with 9 h worked gives "+
     * 01:00:00".
     */
    fun getHistory(worktime: Long): MutableList<String> {
        val items: MutableList<String> = mutableListOf()
        for(elem in historyList) {
            val diffTime = elem.getDiffTime()
            items.add("${elem.date} : ${getTime(diffTime)} : ${getTime(worktime - diffTime)}")
        }
        return items
    }
}
