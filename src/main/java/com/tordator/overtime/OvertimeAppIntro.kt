package com.tordator.overtime

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.dpro.widgets.OnWeekdaysChangeListener
import com.dpro.widgets.WeekdaysPicker

/**
 * Fragment for an intro page. Every choice made here is written straight to the "Settings"
 * preferences with commit().
 */
class OvertimeAppIntro : Fragment(), AdapterView.OnItemSelectedListener {

    private var resLayout: Int = 0
    companion object {
        /**
         * The layout id travels in the arguments Bundle, so it is restored when the system
         * recreates the fragment.
         */
        fun newInstance(resLayout: Int): OvertimeAppIntro {
            val fragment = OvertimeAppIntro()

            val args = Bundle()
            args.putInt("layoutResId", resLayout)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            if (arguments!!.containsKey("layoutResId")) {
                resLayout = arguments!!.getInt("layoutResId")
            }
        }

        // Seeds each key that is still missing, so Settings.isSetup() becomes true and a recreated
        // fragment keeps the user's choice. Workdays use the "[a, b]" form of List.toString(), which
        // Settings.update() parses as a JSON array.
        val sharedPref = context!!.getSharedPreferences("Settings", Context.MODE_PRIVATE) ?: return
        with (sharedPref.edit()) {
            if (!sharedPref.contains("workdays")) putString("workdays", "[2, 3, 4, 5, 6]")
            if (!sharedPref.contains("worktime")) putString("worktime", "7")
            commit()

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(resLayout, container, false)

        val weekdays = view.findViewById<WeekdaysPicker>(R.id.weekdays);
        val spinner = view.findViewById<Spinner>(R.id.worktime)
        spinner.onItemSelectedListener = this;

        // Posted so the selection happens after the adapter below is attached. It shows the worktime
        // that Settings reads back, which onItemSelected stores again as position+1.
        spinner.post {
            spinner.setSelection(Settings().apply { update(view.context.getSharedPreferences("Settings", Context.MODE_PRIVATE)) }.worktime - 1, true)
        }
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter.createFromResource(
            view.context,
            R.array.hours,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_item)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }

        weekdays.setOnWeekdaysChangeListener(object : OnWeekdaysChangeListener {
            override fun onChange(view: View, clickedDayOfWeek: Int, mutableSelectedDays: List<Int>) {
                val sharedPref = context!!.getSharedPreferences("Settings", Context.MODE_PRIVATE) ?: return
                with (sharedPref.edit()) {
                    // For example, listOf(2, 3) is stored as "[2, 3]".
                    putString("workdays", mutableSelectedDays.toString())
                    commit()
                }
            }
        })
        return view;
    }

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        pos: Int,
        id: Long
    ) {
        val sharedPref = context!!.getSharedPreferences("Settings", Context.MODE_PRIVATE) ?: return
        with (sharedPref.edit()) {
            // The stored hours are one more than the position, so position 0 stores "1".
            putString("worktime", (pos+1).toString())
            commit()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Another interface callback
    }
}
