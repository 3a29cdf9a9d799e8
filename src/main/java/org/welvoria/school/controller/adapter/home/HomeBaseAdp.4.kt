package org.welvoria.school.controller.adapter.home

import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.TextViewCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.view.MTextView
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.FontFamily
import org.joda.time.Period

@Suppress("UNCHECKED_CAST", "UNCHECKED", "EXPERIMENTAL_API_USAGE")
class HomeBaseAdp constructor(override val containerView: View) : MoreViewHolder<RowAdapterModel>(containerView) {


    class SimpleHolder(override val containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        /**
         * Shows the count-down frame with the given layout params and starts a one-second tick
         * that counts down to the date and time in data.eventData.
         */
        private fun initCountDown(params: ViewGroup.LayoutParams, data: TileAdapterModel) {
            var date = "10/10/1398"
            var time = "10:00"

            containerView.findViewById<FrameLayout>(R.id.fl_load_include_count_down).visibility = View.VISIBLE
            containerView.findViewById<FrameLayout>(R.id.fl_load_include_count_down).layoutParams = params
            // All six count-down labels shrink uniformly from 16sp down to 12sp in 2sp steps to
            // fit their boxes.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<MTextView>(R.id.tv_count_down_part_one),
                12,
                16,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title),
                12,
                16,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<MTextView>(R.id.tv_count_down_part_two),
                12,
                16,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title),
                12,
                16,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<MTextView>(R.id.tv_count_down_part_three),
                12,
                16,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title),
                12,
                16,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            // Numbers and titles share the bold font so the three columns line up.
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_one), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_two), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_three), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title), FontFamily.DN_BOLD.value)

            // Handler() binds to the looper of the calling thread, so every tick runs on that
            // thread and may touch the views directly.
            val handler = Handler()
            // lateinit lets the runnable refer to itself so it can re-post and later cancel its
            // own callback.
            lateinit var runnable: Runnable
            // fall back to a default date and time when the event data can't be parsed
            val res = try {
                // The !! turns a null parse result into an exception so it takes the same fallback
                // as malformed JSON.
                Gson().fromJson(data.eventData, JsonObject::class.java)!!
            } catch (e: Exception) {
                val temp = JsonObject()
                temp.addProperty("Date", "10/10/1398")
                temp.addProperty("Time", "10:00")
                temp
            }
            // Each key is optional; a missing one keeps the default set above.
            if (res.has("Date")) date = res["Date"].asString
            if (res.has("Time")) time = res["Time"].asString
            val deliveryDate = "$date $time"
            runnable = Runnable {
                try {
                    // Re-posting first keeps the tick going even when the code below throws, so a
                    // bad date is retried every second until the holder is gone.
                    handler.postDelayed(runnable, 1000)
                    // Month comes first and hh reads a 12-hour clock; the default "10/10/1398"
                    // parses as year 1398, which is past, so it falls to the zero display.
                    val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm")
                    val futureDate = simpleDateFormat.parse(deliveryDate)
                    val currentDate = Date()
                    // An exactly equal time is not "after", so a zero period still goes through
                    // the when below and shows 0 ساعت 0 دقیقه 0 ثانیه before the next tick stops.
                    if (!currentDate.after(futureDate)) {
                        val period = Period(currentDate.time, futureDate.time)
                        val years = period.years.toString()
                        val mouths = period.months.toString()
                        // Period keeps weeks apart from days, so they are folded back: 2 weeks and
                        // 3 days show as 17.
                        val days = (period.weeks * 7 + period.days).toString()
                        val hours = period.hours.toString()
                        val minutes = period.minutes.toString()
                        val seconds = period.seconds.toString()
                        val value1: String
                        val value1Title: String
                        val value2: String
                        val value2Title: String
                        val value3: String
                        val value3Title: String
                        // show the three largest non-zero units, largest first
                        when {
                            // Part three always holds the largest unit and part one the smallest;
                            // lower units may be zero, e.g. 1 year, 0 months, 5 days shows 1 سال,
                            // 0 ماه, 5 روز.
                            years != "0" -> {
                                value3 = years
                                value3Title = "سال"
                                value2 = mouths
                                value2Title = "ماه"
                                value1 = days
                                value1Title = "روز"
                            }
                            mouths != "0" -> {
                                value3 = mouths
                                value3Title = "ماه"
                                value2 = days
                                value2Title = "روز"
                                value1 = hours
                                value1Title = "ساعت"
                            }
                            days != "0" -> {
                                value3 = days
                                value3Title = "روز"
                                value2 = hours
                                value2Title = "ساعت"
                                value1 = minutes
                                value1Title = "دقیقه"
                            }
                            else -> {
                                value3 = hours
                                value3Title = "ساعت"
                                value2 = minutes
                                value2Title = "دقیقه"
                                value1 = seconds
                                value1Title = "ثانیه"
                            }
                        }
                        // Titles are made visible on every tick, whichever branch runs.
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three).text = value3
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).text = value3Title
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two).text = value2
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).text = value2Title
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one).text = value1
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).text = value1Title
                    } else {
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three).text = "0"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two).text = "0"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one).text = "0"

                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).text = "ساعت"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).text = "دقیقه"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).text = "ثانیه"
                        // Cancels the post made at the top of this tick, so counting stops once
                        // the target time has passed.
                        handler.removeCallbacks(runnable)
                    }
                } catch (e: Exception) {
                    // Any failure, such as an unparseable date, shows zeros but leaves the next
                    // tick scheduled.
                    e.printStackTrace()
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE

                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_three).text = "0"
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_two).text = "0"
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_one).text = "0"

                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).text = "ساعت"
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).text = "دقیقه"
                    containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).text = "ثانیه"
                }
            }

            //first call this runnable right now to init timer
            handler.postDelayed(runnable, 0)
        }
    }
}
