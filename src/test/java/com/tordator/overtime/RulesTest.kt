/*
 * Checks the data rules beneath the user flows: how Cache records, resets, serialises and sums
 * intervals, how History and HistoryItem treat open or missing bounds, when Settings counts as set
 * up, and how getTime formats a duration. stored() builds a Cache through parseJSON, so those
 * tests depend on parsing as well as on the sums. Dates come from the current calendar, so the
 * expected day, week and month labels are computed the same way at run time.
 */
package com.tordator.overtime

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the jobs rest on: Cache, History, HistoryItem, Settings and MainActivity.getTime. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val hour = 3_600_000L

    /**
     * Each day gets a single interval from 0 to the worked milliseconds, so its worked time equals
     * that number.
     */
    private fun stored(vararg days: Pair<Calendar, Long>) = Cache().apply {
        val history = days.joinToString(",") { (day, worked) ->
            """{"date":"${getDate(day.time)}","times":[{"start":0,"end":$worked}]}"""
        }
        parseJSON(JSONObject("""{"history":[$history],"status":"PAUSE"}"""))
    }

    private fun daysAgo(field: Int, amount: Int) = Calendar.getInstance().apply { add(field, -amount) }

    @Test
    fun cacheKeepsTodayStartEndAndReset() {
        val cache = Cache()
        assertNull(cache.getToday())
        cache.addEndTime(5_000)
        // An end with no open start adds nothing.
        assertEquals(0L, cache.diffTime)
        val day = Cache()
        day.addStartTime(1_000)
        day.addEndTime(61_000)
        day.addStartTime(100_000)
        day.addEndTime(160_000)
        // Two intervals of 60,000 ms each make 120,000.
        assertEquals(120_000L, day.diffTime)
        day.resetToday()
        assertEquals(0, day.getToday()!!.historyTime.size)
        // After the reset there is no open start, so this end counts for nothing.
        day.addEndTime(170_000)
        assertEquals(0L, day.diffTime)
    }

    @Test
    fun cacheJsonRoundTripAppends() {
        val cache = Cache()
        cache.addStartTime(1_000)
        cache.addEndTime(61_000)
        cache.status = "RESUME"
        val json = cache.toJSON()
        val back = Cache()
        back.parseJSON(json)
        assertEquals(json.toString(), back.toJSON().toString())
        // Parsing again appends rather than replaces, giving two days.
        back.parseJSON(json)
        assertEquals(2, back.toJSON().getJSONArray("history").length())
        assertEquals("RESUME", back.status)
    }

    @Test
    fun historyLinesSignThePastWorktime() {
        val yesterday = daysAgo(Calendar.DAY_OF_YEAR, 1)
        val cache = stored(yesterday to 3 * hour + 61_000)
        val date = cache.getDate(yesterday.time)
        // 3 h + 61,000 ms is 03:01:01; against 8 hours, 28,800,000 − 10,861,000 = 17,939,000 ms
        // left, shown as 04:58:59.
        assertEquals(listOf("$date : 03:01:01 : 04:58:59"), cache.getHistory(8 * hour))
        // Against 3 hours, the 61,000 ms past it are shown signed as overtime.
        assertEquals(listOf("$date : 03:01:01 : + 00:01:01"), cache.getHistory(3 * hour))
    }

    @Test
    fun chartsSumDaysWeeksAndMonthsOfThisYearOnly() {
        val today = Calendar.getInstance()
        // The 8-day-old day falls outside the 7-day view, and last year's 4 hours must be left out
        // of every chart.
        val cache = stored(today to hour, daysAgo(Calendar.DAY_OF_YEAR, 8) to 2 * hour, daysAgo(Calendar.YEAR, 1) to 4 * hour)
        val days = cache.historyData
        assertEquals(7, days.size)
        assertEquals(SimpleDateFormat("dd/MM").format(today.time), days.keys.last())
        // Seven days, oldest first, with only today holding its hour.
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, hour.toFloat()), days.values.toList())
        val weeks = cache.weekHistoryData
        assertEquals(6, weeks.size)
        assertEquals("W${today.get(Calendar.WEEK_OF_YEAR)} 01h00", weeks.keys.last())
        // Weeks hold today's 1 hour and the 2 hours from 8 days ago, 3 in all, without last year's
        // 4.
        assertEquals(3 * hour.toFloat(), weeks.values.sum(), 0f)
        val months = cache.monthHistoryData
        val names = arrayOf("Jan", "Fev", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        assertEquals(6, months.size)
        assertTrue(months.keys.last().startsWith(names[today.get(Calendar.MONTH)] + " "))
        assertEquals(3 * hour.toFloat(), months.values.sum(), 0f)
    }

    @Test
    fun openIntervalsCountTodayOnlyAndNullBoundsAreLeftOut() {
        val today = Cache().date
        val now = System.currentTimeMillis()
        // An open interval dated today counts up to now, at least 1,000 ms here.
        assertTrue(History(today, mutableListOf(HistoryItem(now - 1_000, null))).getDiffTime() >= 1_000)
        // The same open interval on a past date counts zero.
        assertEquals(0L, History("01/01/2020", mutableListOf(HistoryItem(now - 1_000, null))).getDiffTime())
        assertEquals(0L, HistoryItem(null, now).getDiffTime(today))
        val json = HistoryItem(5, null).toJSON()
        // A null end is left out of the JSON rather than written as null.
        assertFalse(json.has("end"))
        val back = History(today, mutableListOf())
        back.parseJSON(History("02/03/2024", mutableListOf(HistoryItem(5, null))).toJSON())
        // Parsing takes the date from the JSON, replacing the one given to the constructor.
        assertEquals("02/03/2024", back.date)
        assertNull(back.historyTime[0].getEndTime())
    }

    @Test
    fun settingsKeepDefaultsUntilBothKeysAreStored() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        prefs.edit().putString("worktime", "9").commit()
        val settings = Settings()
        settings.update(prefs)
        // With only worktime stored the defaults stay in force, 7 hours and Monday to Friday, even
        // for worktime.
        assertFalse(settings.isSetup())
        assertEquals(7, settings.worktime)
        assertEquals(listOf(1, 2, 3, 4, 5), settings.workdays)
        prefs.edit().putString("workdays", "[2, 6]").commit()
        settings.update(prefs)
        assertTrue(settings.isSetup())
        assertEquals(9, settings.worktime)
        assertEquals(listOf(2, 6), settings.workdays)
    }

    @Test
    fun getTimeKeepsAllHoursInTwoDigitParts() {
        // get() without setup() only constructs the activity, enough for a pure formatting method.
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        // 3,725,000 ms is 1 h 2 min 5 s.
        assertEquals("01:02:05", main.getTime(3_725_000))
        // Hours do not wrap and may exceed two digits.
        assertEquals("100:00:09", main.getTime(100 * hour + 9_000))
    }
}
