package org.welvoria.school.controller.adapter.home

import android.graphics.Color
import android.os.Handler
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.view.MTextView
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.joda.time.Period

class HomeBaseAdp : MoreViewHolder<RowAdapterModel>() {
    // Tile holder that draws a countdown timer: text sizing, fonts and colours for its
    // six labels, then a repeating runnable that refreshes the remaining time.
    class InnerTemplateHolder(override val containerView: View) : MoreViewHolder<TileAdapterModel>() {
        private fun initCountDown(templateChild: TemplateChildes, item: TileAdapterModel) {
            val tv_count_down_part_one = containerView.findViewById<MTextView>(R.id.tv_count_down_part_one)
            val tv_count_down_part_one_title = containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title)
            val tv_count_down_part_two = containerView.findViewById<MTextView>(R.id.tv_count_down_part_two)
            val tv_count_down_part_two_title = containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title)
            val tv_count_down_part_three = containerView.findViewById<MTextView>(R.id.tv_count_down_part_three)
            val tv_count_down_part_three_title = containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title)

            // Each label auto-sizes uniformly between 12 and 16 sp in 2 sp steps, so only 12, 14
            // or 16 sp are used. The other five calls repeat the same range.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv_count_down_part_one,
                12, 16, 2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv_count_down_part_one_title,
                12, 16, 2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv_count_down_part_two,
                12, 16, 2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv_count_down_part_two_title,
                12, 16, 2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv_count_down_part_three,
                12, 16, 2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv_count_down_part_three_title,
                12, 16, 2,
                TypedValue.COMPLEX_UNIT_SP
            )

            tv_count_down_part_one.setFont(templateChild.fontFamily)
            tv_count_down_part_one_title.setFont(templateChild.fontFamily)
            tv_count_down_part_two.setFont(templateChild.fontFamily)
            tv_count_down_part_two_title.setFont(templateChild.fontFamily)
            tv_count_down_part_three.setFont(templateChild.fontFamily)
            tv_count_down_part_three_title.setFont(templateChild.fontFamily)

            // Any colour string containing "#" goes to Color.parseColor, which throws on a
            // malformed value. A string without "#" falls back to the black resource. The same
            // rule is repeated for all six labels.
            tv_count_down_part_one.setTextColor(
                if (templateChild.color.contains(
                        "#"
                    )
                )
                    Color.parseColor(templateChild.color) else ContextCompat.getColor(
                    itemView.context,
                    R.color.color_black
                )
            )
            tv_count_down_part_one_title.setTextColor(
                if (templateChild.color.contains(
                        "#"
                    )
                ) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                    itemView.context,
                    R.color.color_black
                )
            )
            tv_count_down_part_two.setTextColor(
                if (templateChild.color.contains(
                        "#"
                    )
                ) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                    itemView.context,
                    R.color.color_black
                )
            )

            tv_count_down_part_two_title.setTextColor(
                if (templateChild.color.contains(
                        "#"
                    )
                ) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                    itemView.context,
                    R.color.color_black
                )
            )
            tv_count_down_part_three.setTextColor(
                if (templateChild.color.contains(
                        "#"
                    )
                ) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                    itemView.context,
                    R.color.color_black
                )
            )
            tv_count_down_part_three_title.setTextColor(
                if (templateChild.color.contains(
                        "#"
                    )
                ) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                    itemView.context,
                    R.color.color_black
                )
            )

            val handler = Handler()
            // Declared before assignment so the runnable can post itself again on each tick.
            lateinit var runnable: Runnable


            var eventData: JsonObject = JsonObject()
            // If item.eventData fails to parse for any reason, a JsonObject with default Date and
            // Time is used instead.
            try {
                eventData = Gson().fromJson<JsonObject>(item.eventData, JsonObject::class.java)
            } catch (e: Exception) {
                eventData = JsonObject()
                eventData.addProperty("Date", "10/10/1398")
                eventData.addProperty("Time", "10:00")
            }


            // These defaults also cover JSON that parses but lacks a "Date" or "Time" key.
            var columnValueDate = "10/10/1398"
            var columnValueTime = "10:00"

            if (eventData.has("Date")) {
                val element: JsonElement = eventData.get("Date")

                columnValueDate = element.asString

            }
            if (eventData.has("Time")) {
                val element: JsonElement = eventData.get("Time")

                columnValueTime = element.asString

            }
            // Date and time are joined with one space, e.g. "10/10/1398 10:00". This must match
            // the parse pattern below.
            val eventDate = "$columnValueDate $columnValueTime"
            val date = eventDate
            runnable = Runnable {

                try {

                    // The next tick is queued before parsing, so a parse failure still repeats
                    // once a second. Only the expired branch removes it.
                    handler.postDelayed(runnable, 1000)

                    // "hh" is the 12-hour field and the pattern has no AM/PM marker.
                    val sdf = SimpleDateFormat("MM/dd/yyyy hh:mm")
                    val eventDate = sdf.parse(date)
                    val currentDate = Date()

                    // Counts down while the event time is now or later.
                    if (!currentDate.after(eventDate)) {
                        val period = Period(currentDate.time, eventDate!!.time)
                        var Year = period.years.toString()
                        var Month = period.months.toString()
                        // Period splits days into weeks plus days, so they are folded back into
                        // one day count. For example, 2 weeks and 3 days shows as 17.
                        var Day = (period.weeks * 7 + period.days).toString()
                        val Hour = period.hours.toString()
                        val minute = period.minutes.toString()
                        val seconds = period.seconds.toString()
                        var str_Month = "ماه"
                        var str_Day = "روز"
                        var str_Hour: String

                        // Show the three largest units, starting from the first non-zero one
                        if (Year.toString() != "0") {
                            str_Month = "سال"
                            str_Day = "ماه"
                            str_Hour = "روز"

                        } else if (Month.toString() != "0") {
                            Year = Month
                            Month = Day
                            Day = Hour

                            str_Hour = "ساعت"

                        } else if (Day.toString() != "0") {
                            Year = Day
                            Month = Hour
                            Day = minute

                            str_Month = "روز"
                            str_Day = "ساعت"
                            str_Hour = "دقیقه"

                        } else {
                            Year = Hour
                            Month = minute
                            Day = seconds

                            str_Month = "ساعت"
                            str_Day = "دقیقه"
                            str_Hour = "ثانیه"

                        }



                        tv_count_down_part_one_title.visibility = View.VISIBLE
                        tv_count_down_part_two_title.visibility = View.VISIBLE
                        tv_count_down_part_three_title.visibility = View.VISIBLE
                        tv_count_down_part_three.text = Year
                        tv_count_down_part_three_title.text = str_Month
                        tv_count_down_part_two.text = Month
                        tv_count_down_part_two_title.text = str_Day
                        tv_count_down_part_one.text = Day
                        tv_count_down_part_one_title.text = str_Hour
                    } else {
                        // Once the event time has passed, all three parts show zero. The tick
                        // queued at the top of this run is removed, which ends the countdown.
                        tv_count_down_part_one_title.visibility = View.VISIBLE
                        tv_count_down_part_two_title.visibility = View.VISIBLE
                        tv_count_down_part_three_title.visibility = View.VISIBLE
                        tv_count_down_part_three.text = "0"
                        tv_count_down_part_two.text = "0"
                        tv_count_down_part_one.text = "0"
                        tv_count_down_part_three_title.text = "ساعت"
                        tv_count_down_part_two_title.text = "دقیقه"
                        tv_count_down_part_one_title.text = "ثانیه"
                        handler.removeCallbacks(runnable)
                    }
                } catch (e: Exception) {
                    // Shows the same zero state but does not remove the queued tick, so parsing is
                    // retried every second.
                    e.printStackTrace()
                    tv_count_down_part_one_title.visibility = View.VISIBLE
                    tv_count_down_part_two_title.visibility = View.VISIBLE
                    tv_count_down_part_three_title.visibility = View.VISIBLE
                    tv_count_down_part_three.text = "0"
                    tv_count_down_part_two.text = "0"
                    tv_count_down_part_one.text = "0"
                    tv_count_down_part_three_title.text = "ساعت"
                    tv_count_down_part_two_title.text = "دقیقه"
                    tv_count_down_part_one_title.text = "ثانیه"
                }

            }
            // The first tick runs as soon as the handler's queue reaches it. Later ticks
            // reschedule themselves at 1000 ms.
            handler.postDelayed(runnable, 0)


        }
    }
}
