/*
 * Binds the rows of the home screen. HomeBaseAdp.bindData takes a RowAdapterModel and walks its
 * tiles. For each tile's event it turns the shared slider, the rc_cat_row recycler or the dynamic
 * module on or off and attaches one of the nested MoreAdapters, whose holders then draw the single
 * tiles. Template and rate tiles register their adapter or rating bar in AppSchema's
 * dynamicApiAdapters and start an api call when no status is recorded or the last call failed.
 * They then poll ApiProcess's shared result every 500 ms on a background coroutine until their key
 * appears, posting each update to the main looper. AppSchema also holds the current position,
 * homeId, slider and roulette maps, and the template results that InnerTemplateHolder stores on a
 * click and the template branch reads back as a parent model.
 */
package org.welvoria.school.controller.adapter.home

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import com.werb.library.MoreViewHolder
import com.werb.library.link.RegisterItem
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Model.NameValue
import ir.hamiResane.lib.TemplateServiceStatus
import ir.hamiResane.lib.view.BannerView
import ir.hamiResane.lib.view.MTextView
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.partial_rate_bar.view.*
import kotlinx.android.synthetic.main.row_home_cat.*
import kotlinx.android.synthetic.main.row_simple.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.backgroundColor
import org.joda.time.Period
import org.json.JSONArray
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.MApp.Companion.applicationContext
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.callRateApi
import org.welvoria.school.controller.extention.callTemplateApi
import org.welvoria.school.controller.extention.checkImgUrl
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.formElementFactory
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.getRandomRoulette
import org.welvoria.school.controller.extention.getRandomRouletteItems
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.controller.extention.loadJsonLottieToView
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.controller.extention.setHtmlText
import org.welvoria.school.controller.extention.templateDataProcess
import org.welvoria.school.controller.service.CacheDataSourceFactory
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.controller.utils.swipelistener.OnSwipeListenerInf
import org.welvoria.school.controller.utils.swipelistener.OnSwipeTouchListener
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.rate.Rate
import org.welvoria.school.model.rate.RateEventData
import org.welvoria.school.model.themeBuilder.Align
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.ChildType
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.PositionMode
import org.welvoria.school.model.themeBuilder.ScrollMode
import org.welvoria.school.model.themeBuilder.ShowMode
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.model.flashCard.FlashCardItem

// Holder of a home row; each lazily created adapter attaches to the row's recycler view.
// Home row holder: the lazily built adapters that the home rows use, and the
// holders that bind horizontal, vertical and simple tiles.
/**
 * View holder for one home row. bindData walks the row's tiles and, for each one, switches the
 * shared views (slider, rc_cat_row, dynamic module) to match the tile's event type.
 *
 * Row-level holder for RowAdapterModel items; the flash-card tile binding lives in SimpleHolder.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED", "EXPERIMENTAL_API_USAGE")
class HomeBaseAdp(override val containerView: View) : MoreViewHolder<RowAdapterModel>(containerView),
    LayoutContainer {

    /**
     * Wraps one adapter factory. The lazy delegate is a local of initAdapter and is read at once,
     * so each call runs SimpleMoreAdapterFactory on rc_view and returns a new adapter; nothing is
     * cached between calls. bindData calls it at the start of every bind.
     */
    class SimpleAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val simpleAdapter by lazy(SimpleMoreAdapterFactory(rc_view))
            return simpleAdapter
        }
    }

    /**
     * Same pattern as SimpleAdapter: each initAdapter call builds a new adapter through
     * ScrollHorizontalMoreAdapterFactory for the given recycler. The scrollHorizontal branch of
     * bindData calls it on rc_cat_row every time such a row is bound.
     */
    class ScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val scrollHorizontalAdapter by lazy(ScrollHorizontalMoreAdapterFactory(rc_view))
            return scrollHorizontalAdapter
        }
    }

    /**
     * Builds a new adapter on each call through InnerScrollHorizontalMoreAdapterFactory.
     * ScrollHorizontalHolder calls it on its own rc_simple_row to list the children of one
     * horizontal tile.
     */
    class InnerScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val innerScrollHorizontalAdapter by lazy(InnerScrollHorizontalMoreAdapterFactory(rc_view))
            return innerScrollHorizontalAdapter
        }
    }

    /**
     * Unlike the factory-backed wrappers, builds its MoreAdapter inline. It registers a single
     * tagged row kind that maps each TileAdapterModel to row_template and binds it with
     * TemplateHolder. As with the others, each call yields a new adapter.
     */
    class TemplateAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val templateAdapter by lazy {
                val tag = "tag_simple_template"
                // configLayoutToAdapter takes a list of tag-to-layout maps, and this list holds
                // one entry. The same tag string is passed to templateRowTypeItem and to
                // bindTemplateRowType, so the layout map and the per-item tag answer line up.
                val listRegisterConfig: ArrayList<MutableMap<String, Int>?> = arrayListOf()
                listRegisterConfig.add(templateRowTypeItem(tag))


                MoreAdapter(configLayoutToAdapter = listRegisterConfig).apply {
                    // Bind data for each item view type
                    addEvent(bindTemplateRowType(tag), TemplateHolder::class.java)

                    // attachTo runs inside the lazy initializer, so reading templateAdapter below
                    // both creates the adapter and attaches it to rc_view; the caller gets an
                    // adapter already tied to the recycler.
                    attachTo(rc_view)
                }
            }
            return templateAdapter
        }


    }

    /**
     * Builds a new adapter per call through InnerTemplateMoreAdapterFactory. TemplateHolder uses
     * it to fill rc_template_row with a template tile's children.
     */
    class InnerTemplateAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val innerTemplateAdapter by lazy(InnerTemplateMoreAdapterFactory(rc_view))
            return innerTemplateAdapter
        }
    }

    /**
     * Builds a new adapter per call from FormBuilderMoreAdapterFactory. The formElement branch of
     * bindData attaches it to rc_cat_row and loads the form tile into it.
     */
    class FormBuilderAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val formBuilderAdapter by lazy(FormBuilderMoreAdapterFactory(rc_view))
            return formBuilderAdapter
        }
    }

    /**
     * Builds a new adapter per call from RollMoreAdapterFactory. The roulette branch keeps the
     * result in AppSchema's rollAdapter map, keyed by the tile's server id.
     */
    class RollAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val rollAdapter by lazy(RollMoreAdapterFactory(rc_view))
            return rollAdapter
        }
    }

    /**
     * Binds one tile of a horizontal list. The shimmer content is sized to 90% of the tile image,
     * the cover loads into img_tile_horizental with the shimmer holder passed along, and a tap
     * opens the tile through the same listener that simple tiles use.
     */
    class HorizontalHolder(containerView: View) :
        MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Example: a 200 x 120 tile gives a 180 x 108 shimmer area. toInt truncates, so a
            // width of 155 gives 139.5, which becomes 139.
            params.width = (data.tileImageWidth * 0.9).toInt()
            params.height = (data.tileImageHeight * 0.9).toInt()
            // Only the shimmer content gets these params; the image view keeps the size its layout
            // gives it.
            containerView.findViewById<LinearLayout>(R.id.shimmer_horizontal_content).layoutParams = params
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_horizental).loadImage(
                MApp.applicationContext(), data.coverUrl,
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_horizontal_holder),
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_horizental)
            )
            // The listener is replaced on each bind, so a recycled holder always opens the tile it
            // now shows.
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_horizental).setOnClickListener(
                horizontalHolderClickListener(
                    data
                )
            )
        }
    }

    /**
     * Mirror of HorizontalHolder for vertical lists, using the vertical view ids: the shimmer is
     * sized to 90%, the cover loads with the shimmer holder, and a tap uses the simple-tile click
     * handling.
     */
    class VerticalHolder(containerView: View) :
        MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.width = (data.tileImageWidth * 0.9).toInt()
            params.height = (data.tileImageHeight * 0.9).toInt()
            containerView.findViewById<LinearLayout>(R.id.shimmer_vertical_content).layoutParams = params
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_vertical).loadImage(
                MApp.applicationContext(), data.coverUrl,
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_vertical_holder),
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_vertical)
            )
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_vertical)
                .setOnClickListener(verticalHolderClickListener(data))
        }
    }

    // Section List
    class SimpleHolder(override val containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {
        /**
         * False while a next or previous slide runs. flashNextCard and flashPrevCard return at
         * once while it is false, and only the slide-in's onEnd sets it back to true, so quick
         * taps or swipes cannot start overlapping animations.
         */
        var flipAnimFinish = true
        /**
         * Tells which face of the card is showing. checkSoundFab and the sound button read it to
         * pick frontVoice or backVoice, and each card change sets it back to true.
         */
        var flashIsFront = true
        /**
         * Index into data.childs of the card on screen; it must stay in 0 until size, or the
         * lookup at parse time throws.
         *
         * Index into the tile's childs, kept within 0 until size - 1 by the next and previous
         * moves.
         */
        private var flashCount = 0
        /**
         * Holds the card that initFlashCard parsed from data.childs[flashCount].eventData.
         * checkSoundFab and the sound button read it with !!, so they may run only after
         * initFlashCard has parsed a card.
         */
        private var flashItemData: FlashCardItem? = null

        /**
         * Shows the count-down frame at the tile image's size and gives the three number views and
         * three title views uniform auto-size and a bold font. It then reads the target date and
         * time from the tile's eventData and starts a Handler runnable that redraws the remaining
         * time once a second.
         */
        private fun initCountDown(params: ViewGroup.LayoutParams, data: TileAdapterModel) {
            // These defaults apply when eventData parses but lacks a Date or Time key; the catch
            // below supplies the same values when parsing fails.
            var date = "10/10/1398"
            var time = "10:00"

            containerView.findViewById<FrameLayout>(R.id.fl_load_include_count_down).visibility = View.VISIBLE
            containerView.findViewById<FrameLayout>(R.id.fl_load_include_count_down).layoutParams = params
            // Each of the six views may auto-size from 12sp to 16sp in 2sp steps, so only 12, 14
            // and 16 sp are available.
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
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_one), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_two), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_three), FontFamily.DN_BOLD.value)
            itemView.context.setFont(containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title), FontFamily.DN_BOLD.value)

            // Handler() with no argument binds to the calling thread's looper. bindData runs on
            // the main thread, so every tick also runs there and may touch the views.
            val handler = Handler()
            // Declared before it is assigned so that the runnable's own body can re-post and
            // remove itself by this name.
            lateinit var runnable: Runnable
            // fall back to a default date and time when the event data can't be parsed
            val res = try {
                // The !! turns a null result, such as Gson gives for empty eventData, into an
                // exception, so the catch also covers that case.
                Gson().fromJson(data.eventData, JsonObject::class.java)!!
            } catch (e: Exception) {
                val temp = JsonObject()
                temp.addProperty("Date", "10/10/1398")
                temp.addProperty("Time", "10:00")
                temp
            }
            // Date and Time must be JSON strings or numbers for asString to work, and these reads
            // sit outside the try.
            if (res.has("Date")) date = res["Date"].asString
            if (res.has("Time")) time = res["Time"].asString
            // Both parts must fit the pattern parsed on each tick: a month/day/year date, one
            // space, then hours and minutes.
            val deliveryDate = "$date $time"
            runnable = Runnable {
                try {
                    // The runnable re-posts itself first, one second ahead. The timer keeps
                    // ticking until the finished branch below removes that pending post.
                    handler.postDelayed(runnable, 1000)
                    // The format object is rebuilt and the text parsed on every tick. parse throws
                    // a ParseException for text that does not fit the pattern, and the catch turns
                    // that into an all-zero display.
                    val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm")
                    val futureDate = simpleDateFormat.parse(deliveryDate)
                    val currentDate = Date()
                    // "Not after" includes the exact target instant, which still counts down,
                    // showing zeros. The next tick then takes the finished branch.
                    if (!currentDate.after(futureDate)) {
                        // Period splits the span into years, months, weeks, days, hours, minutes
                        // and seconds, each holding only its remainder. For example, 1 month, 1
                        // week, 3 days and 5 hours gives months 1, weeks 1, days 3 and hours 5.
                        val period = Period(currentDate.time, futureDate.time)
                        val years = period.years.toString()
                        val months = period.months.toString()
                        // Weeks are folded back into days, so 1 week and 3 days shows as 10.
                        val days = (period.weeks * 7 + period.days).toString()
                        val hours = period.hours.toString()
                        val minutes = period.minutes.toString()
                        val seconds = period.seconds.toString()
                        val partOne: String
                        val partOneTitle: String
                        val partTwo: String
                        val partTwoTitle: String
                        val partThree: String
                        val partThreeTitle: String
                        // show the three largest non-zero units, largest first
                        when {
                            // The branches test the units as strings against "0", largest first.
                            // Only the leading unit has to be non-zero, so a slot after it can
                            // still show 0, as with 1 year and 0 months.
                            years != "0" -> {
                                partThree = years
                                partThreeTitle = "سال"
                                partTwo = months
                                partTwoTitle = "ماه"
                                partOne = days
                                partOneTitle = "روز"
                            }
                            // Example: 0 years, 2 months, 10 days and 5 hours fills slot three
                            // with 2, slot two with 10 and slot one with 5, each with its unit's
                            // title.
                            months != "0" -> {
                                partThree = months
                                partThreeTitle = "ماه"
                                partTwo = days
                                partTwoTitle = "روز"
                                partOne = hours
                                partOneTitle = "ساعت"
                            }
                            // Reached with years and months both zero. Example: 3 days, 4 hours
                            // and 0 minutes shows 3, 4 and 0.
                            days != "0" -> {
                                partThree = days
                                partThreeTitle = "روز"
                                partTwo = hours
                                partTwoTitle = "ساعت"
                                partOne = minutes
                                partOneTitle = "دقیقه"
                            }
                            else -> {
                                // Less than a day is left, so hours, minutes and seconds are
                                // shown; in the last second all three read 0.
                                partThree = hours
                                partThreeTitle = "ساعت"
                                partTwo = minutes
                                partTwoTitle = "دقیقه"
                                partOne = seconds
                                partOneTitle = "ثانیه"
                            }
                        }
                        // The titles are made visible on every tick, so the layout may start them
                        // hidden and they appear with the first values.
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three).text = partThree
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).text = partThreeTitle
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two).text = partTwo
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).text = partTwoTitle
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one).text = partOne
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).text = partOneTitle
                    } else {
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                        // The target has passed: the three smallest units show zeros with the
                        // hour, minute and second titles.
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three).text = "0"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two).text = "0"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one).text = "0"

                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title).text = "ساعت"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title).text = "دقیقه"
                        containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title).text = "ثانیه"
                        // Removes the post queued at the top of this tick. Without it the runnable
                        // would run again a second later and keep redrawing the zeros.
                        handler.removeCallbacks(runnable)
                    }
                } catch (e: Exception) {
                    // Any parse or view error lands here and shows the same zeros and titles as
                    // the finished state.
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

        /**
         * Draws the card at flashCount from the tile's childs. It parses that card's eventData
         * into flashItemData and shows or hides each text and image view by whether it has
         * content. It loads the front and back backgrounds, using the card's own images and
         * falling back to the tile's. Finally it wires the sound button, the next and previous
         * buttons and the left and right swipes. flashNextCard and flashPrevCard call it again
         * after moving flashCount, so every listener is set again on each card change.
         */
        fun initFlashCard(
                params: ViewGroup.LayoutParams,
                data: TileAdapterModel
        ) {
            // childs must not be null here. An empty list skips the whole block and leaves the
            // flash card frame as the layout has it.
            val cardsCount = data.childs!!.size
            if (cardsCount >= 1) {
                containerView.findViewById<FrameLayout>(R.id.fl_flash_card_cnt).visibility = View.VISIBLE
                containerView.findViewById<FrameLayout>(R.id.fl_flash_card_cnt).layoutParams = params

                val gson = Gson()
                // Every later read of flashItemData uses !!, so the card's eventData must parse to
                // a FlashCardItem object.
                flashItemData = gson.fromJson(data.childs!![flashCount].eventData, FlashCardItem::class.java)

                // Visibility follows content: a null or empty frontText hides the text view. The
                // same rule is applied again below when the text is set.
                containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility =
                        if (!flashItemData!!.frontText.isNullOrEmpty()) LinearLayout.VISIBLE
                        else LinearLayout.GONE

                containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility =
                        if (!flashItemData!!.backText.isNullOrEmpty()) LinearLayout.VISIBLE
                        else LinearLayout.GONE

                containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).visibility =
                        if (!flashItemData!!.frontImage.isNullOrEmpty()) ImageView.VISIBLE
                        else ImageView.GONE

                containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).visibility =
                        if (!flashItemData!!.backImage.isNullOrEmpty()) ImageView.VISIBLE
                        else ImageView.GONE

                //sets flash card data
                containerView.findViewById<TextView>(R.id.tv_front_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_front_card_subtitle).text = flashItemData!!.frontSubtitle
                // setHtmlText renders frontText as HTML. The !! cannot fail because the check on
                // this line has already ruled out null.
                if (!flashItemData!!.frontText.isNullOrEmpty()) {
                    containerView.findViewById<TextView>(R.id.tv_front_card_txt).setHtmlText(flashItemData!!.frontText!!)
                } else containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = View.GONE

                containerView.findViewById<TextView>(R.id.tv_back_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_back_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.backText.isNullOrEmpty())
                    containerView.findViewById<TextView>(R.id.tv_back_card_txt).setHtmlText(flashItemData!!.backText!!)
                else containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = View.GONE


                checkSoundFab()

                // The card's own images come first: a null or empty child coverUrl falls back to
                // the tile's coverUrl. Example: a card with no cover, on a tile that has one,
                // shows the tile's cover on its front.
                val frontCover = if (!data.childs!![flashCount].coverUrl.isNullOrEmpty()) data.childs!![flashCount].coverUrl else data.coverUrl
                // orEmpty turns a back image missing on both the card and the tile into an empty
                // string before loading.
                val backCover = (if (!data.childs!![flashCount].backgroundImage.isNullOrEmpty()) data.childs!![flashCount].backgroundImage else data.backgroundImage).orEmpty()

                containerView.findViewById<ImageView>(R.id.imv_front_card_bg).loadImage(
                        itemView.context,
                        frontCover,
                        null,
                        containerView.findViewById<ImageView>(R.id.imv_front_card_bg)
                )

                containerView.findViewById<ImageView>(R.id.imv_back_card_bg).loadImage(
                        itemView.context,
                        backCover,
                        null,
                        containerView.findViewById<ImageView>(R.id.imv_back_card_bg)
                )

                // The content image is loaded only when frontImage is non-null. Its visibility was
                // already set by the null-or-empty check above.
                if (flashItemData!!.frontImage != null) {
                    containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).loadImage(
                            itemView.context,
                            flashItemData!!.frontImage!!,
                            null,
                            containerView.findViewById<ImageView>(R.id.imv_front_card_content_img)
                    )

                }

                if (flashItemData!!.backImage != null) {
                    containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).loadImage(
                            itemView.context,
                            flashItemData!!.backImage!!,
                            null,
                            containerView.findViewById<ImageView>(R.id.imv_back_card_content_img)
                    )

                }


                // Plays the voice of the face that flashIsFront names through the shared MusicPlay
                // player. A null voice makes the tap do nothing.
                containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (flashIsFront) {
                            if (flashItemData!!.frontVoice != null) {
                                MusicPlay.playerInstance().play(itemView.context, flashItemData!!.frontVoice!!)
                            }
                        } else {
                            if (flashItemData!!.backVoice != null) {
                                MusicPlay.playerInstance().play(itemView.context, flashItemData!!.backVoice!!)
                            }
                        }
                    }
                })

                // Each initFlashCard call sets these listeners again with the current data and
                // params. Each one replaces the previous listener, so only one handler per button
                // is live.
                containerView.findViewById<FrameLayout>(R.id.fl_flash_next_btn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        flashNextCard(data, params)
                    }
                })

                containerView.findViewById<FrameLayout>(R.id.fl_flash_prev_btn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        flashPrevCard(data, params)
                    }
                })

                containerView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt).setOnClickListener(FlashCardCountClickListener())

                // Swiping the card moves to the previous or next card
                OnSwipeTouchListener(
                        itemView.context,
                        containerView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt),
                        object : OnSwipeListenerInf {
                            // A right swipe goes back one card and a left swipe goes forward,
                            // through the same guarded methods the buttons use; vertical swipes do
                            // nothing.
                            override fun onSwipeRight() {
                                flashPrevCard(data, params)
                            }
                            override fun onSwipeLeft() {
                                flashNextCard(data, params)
                            }
                            override fun onSwipeUp() {}
                            override fun onSwipeDown() {}
                        }
                )
            }
        }

        private inner class FlashCardCountClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }

        }

        /**
         * Enables and shows the sound button only when the face that flashIsFront names has a
         * non-empty voice. Otherwise the button is disabled and set to GONE, so it takes no space.
         */
        fun checkSoundFab() {
            var hasSound = if (flashIsFront)
                flashItemData!!.frontVoice.isNullOrEmpty().not()
            else
                flashItemData!!.backVoice.isNullOrEmpty().not()

            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).isEnabled = hasSound
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = if (hasSound) View.VISIBLE else View.GONE
        }

        /**
         * Moves to the next card, wrapping around, and plays a 500 ms slide-out to the left. At
         * its end it rebinds the card and plays a 500 ms slide-in from the right. Example with 3
         * cards: index 2 becomes 3, which is not below 3, so it wraps to 0.
         */
        private fun flashNextCard(fondata: TileAdapterModel, params: ViewGroup.LayoutParams)  {
            if (!flipAnimFinish) return
            flipAnimFinish = false

            flashCount++
            if (flashCount >= fondata.childs!!.size) {
                flashCount = 0
            }

            // The sound button is hidden during the slide; checkSoundFab in the final onEnd shows
            // it again if the new card's front has a voice.
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(500)
                    .onEnd {
                        // The card is rebound while it is off screen, between the two animations,
                        // so the new content slides in rather than changing in view.
                        initFlashCard(params, fondata)
                        YoYo.with(Techniques.SlideInRight)
                                .duration(500)
                                .onEnd {
                                    // The guard is released only when the slide-in ends, about a
                                    // second after the tap. initFlashCard already ran
                                    // checkSoundFab with the old face value, so checkSoundFab runs
                                    // again after flashIsFront is set to true.
                                    flipAnimFinish = true
                                    flashIsFront = true
                                    checkSoundFab()
                                }
                                .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
                    }
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))

        }

        /**
         * Mirror of flashNextCard: it steps back, wrapping around, slides out to the right and
         * slides in from the left. Example with 3 cards: index 0 becomes -1 and wraps to 2, the
         * last card.
         */
        private fun flashPrevCard(fondata: TileAdapterModel, params: ViewGroup.LayoutParams)  {
            if (!flipAnimFinish) return
            flipAnimFinish = false

            flashCount--
            if (flashCount < 0) {
                flashCount = fondata.childs!!.size - 1
            }

            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutRight)
                    .duration(500)
                    .onEnd {
                        initFlashCard(params, fondata)
                        YoYo.with(Techniques.SlideInLeft)
                                .duration(500)
                                .onEnd {
                                    flipAnimFinish = true
                                    flashIsFront = true
                                    checkSoundFab()
                                }
                                .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
                    }
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))

        }

        /**
         * Makes each view in the list clickable; an empty list does nothing.
         */
        private fun enableClickListViews(listView: ArrayList<View>) {
            for (view in listView) {
                view.isClickable = true
            }
        }

        /**
         * Makes each view in the list unclickable, the inverse of enableClickListViews.
         */
        private fun disableClickListView(listView: ArrayList<View>) {
            for (view in listView) {
                view.isClickable = false
            }
        }

        // JSON files are shown as Lottie animations, other types as images
        private fun checkLoadImage(params: ViewGroup.LayoutParams, imgUrl: String, tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple), byShimmer: Boolean = true) {

            // getFileType decides by the url. JPG and PNG use the shimmer only when byShimmer is
            // true. Any other type falls to the last branch, which always passes the shimmer
            // holder and uses the default img_tile_simple view.
            when (getFileType(imgUrl)) {
                FileTypeEnum.JPG -> loadImage(params, imgUrl, if (byShimmer) containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder) else null, tileImage)
                FileTypeEnum.PNG -> loadImage(params, imgUrl, if (byShimmer) containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder) else null, tileImage)
                // JSON urls do not use tileImage at all; they go to the Lottie view through
                // loadJson.
                FileTypeEnum.JSON -> loadJson(params, imgUrl, if (byShimmer) containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder) else null)
                else -> loadImage(params, imgUrl, containerView.findViewById(R.id.shimmer_holder))
            }
        }

        /**
         * Applies the params and FIT_XY scaling to tileImage, then loads the url. Inside with, the
         * argument types select the imported ImageView loadImage extension, not this private
         * method, so the call does not recurse.
         */
        private fun loadImage(params: ViewGroup.LayoutParams, imgUrl: String, shimmerHolder: ShimmerFrameLayout? = null, tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple)) {
            with(tileImage) {
                layoutParams = params
                scaleType = ImageView.ScaleType.FIT_XY
                loadImage(MApp.applicationContext(), imgUrl, shimmerHolder, tileImage)
            }
        }

        /**
         * Shows the Lottie view at the given size at once, then fetches the JSON through
         * loadJsonFileFromUrl. Its callback gets a path, loads that file into the view, hides the
         * shimmer and starts the animation.
         */
        private fun loadJson(params: ViewGroup.LayoutParams, jsonUrl: String, shimmerHolder: ShimmerFrameLayout? = null) {
            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).visibility = View.VISIBLE
            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).layoutParams = params
            loadJsonFileFromUrl(jsonUrl, { path ->
                val lottieTile: LottieAnimationView = containerView.findViewById(R.id.lottie_tile_simple)
                loadJsonLottieToView(path, lottieTile, shimmerHolder)
                lottieTile.visibility = View.VISIBLE
                shimmerHolder?.visibility = View.GONE
                lottieTile.playAnimation()
            })
        }

        /**
         * On a tap, lays the hover Lottie over the tile image at the image's size and plays it, on
         * the main dispatcher.
         */
        private fun selectVoteItem(tile: TileAdapterModel, tileImageView: ImageView, hoverLottieTile: LottieAnimationView, params: ViewGroup.LayoutParams) {
            GlobalScope.launch(Dispatchers.Main) {
                hoverLottieTile.layoutParams = params
                hoverLottieTile.visibility = View.VISIBLE
                hoverLottieTile.playAnimation()
            }
        }

        /**
         * Sizes the hover Lottie to match the tile image but leaves its visibility as it is;
         * selectVoteItem shows it later.
         */
        private fun checkVoteItem(tile: TileAdapterModel, tileImageView: ImageView, hoverLottieTile: LottieAnimationView, params: ViewGroup.LayoutParams) {
            GlobalScope.launch(Dispatchers.Main) {
                hoverLottieTile.layoutParams = params
            }
        }

        /**
         * Sizes the tile, its image and the shimmer placeholder, then picks one of four layouts by
         * data.event. These are a count-down over the cover, a vote item with a hover animation, a
         * flash card, or a plain image that opens on a tap.
         */
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            // ll_tile_simple takes the exact tile size. A height of 0 is kept here, unlike in the
            // image params below.
            val tileParams = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            val tileImageView: ImageView = containerView.findViewById(R.id.img_tile_simple)
            // This is the image view's own params object, edited in place, so the width and height
            // set below already apply to img_tile_simple. The same object is then passed on as the
            // size for the count-down, Lottie and flash card views.
            val tileImageParams = tileImageView.layoutParams as ViewGroup.LayoutParams
            val shimmerParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            tileImageParams.width = data.tileImageWidth
            tileImageParams.height = data.tileImageHeight
            // A height of 0 from the server becomes WRAP_CONTENT, so the image's own height
            // decides; a width of 0 is kept as it is.
            if (tileImageParams.height == 0) {
                tileImageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Example: a 300 x 0 tile gives a 270 x 0 shimmer, because the shimmer uses the raw
            // height, not the wrap-content fallback.
            shimmerParams.width = (data.tileImageWidth * 0.90).toInt()
            shimmerParams.height = (data.tileImageHeight * 0.90).toInt()

            containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams = tileParams
            containerView.findViewById<LinearLayout>(R.id.shimmer_content).layoutParams = shimmerParams

            when (data.event) {
                // The count-down draws its frame over the cover: the image load and initCountDown
                // both take the same tileImageParams.
                AppSchema.getInstance().countDown -> {
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = View.VISIBLE
                    checkLoadImage(tileImageParams, data.coverUrl)
                    initCountDown(tileImageParams, data)
                }
                "VoteItem" -> {
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = View.VISIBLE
                    checkLoadImage(tileImageParams, data.coverUrl)

                    // Sizes the hover overlay now; the tap set below makes it visible.
                    checkVoteItem(data, containerView.findViewById(R.id.img_tile_simple), containerView.findViewById(R.id.lottie_tile_simple_hover), tileImageParams)

                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener { selectVoteItem(data, containerView.findViewById(R.id.img_tile_simple), containerView.findViewById(R.id.lottie_tile_simple_hover), tileImageParams) }
                }
                "FlashCard" -> {
                    // Flash cards load no cover and leave the shimmer holder untouched;
                    // initFlashCard shows its own frame.
                    initFlashCard(tileImageParams, data)
                }
                else -> {
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = View.VISIBLE
                    checkLoadImage(tileImageParams, data.coverUrl)
                    // Only this branch wires SimpleHolderClickListener; the count-down branch sets
                    // no click listener, and the vote branch sets its own.
                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener(SimpleHolderClickListener(data))
                }
            }
        }

    }

    private class BindDataClickListener(val tile: TileAdapterModel?) : View.OnClickListener {

        override fun onClick(view: View) {
            if (tile != null) {
                when (tile.event) {
                    AppSchema.getInstance().action -> {

                    }
                }
            }
        }
    }

    /**
     * Binds the placeholder row of a template tile. It shows one of four states by switching four
     * overlay views: loading, failure with a retry button, child tiles in a horizontal list, or no
     * data with a cover. In the data state it also loads an inner adapter.
     */
    class TemplateHolder(containerView: View
    ) : MoreViewHolder<TileAdapterModel>(containerView) {

        override fun bindData(rowCart: TileAdapterModel, payloads: List<Any>) {

            // A description equal to AppSchema's scrollHorizontal value makes the container wrap
            // its content. Any other description leaves the container's params untouched, so a
            // recycled holder keeps what it had.
            if (rowCart.description ==
                AppSchema.instance.scrollHorizontal) {

                val setLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)

                containerView.findViewById<RelativeLayout>(R.id.rl_recycle_template).layoutParams = setLayout
            }

            // Order matters: status is checked before children, so a tile still marked LOADING or
            // FAILURE shows that state even when its childs are filled.
            val tileStatus = rowCart.tileStatus
            when {

                tileStatus == TileStatus.LOADING -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.VISIBLE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    containerView.findViewById<LottieAnimationView>(R.id.template_lottie_loading).playAnimation()
                }
                rowCart.tileStatus == TileStatus.FAILURE -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.VISIBLE

                    // Retry calls the template api again with the call kept in the placeholder's eventData.
                    // The listener is set again on each bind in this state.
                    containerView.findViewById<ImageView>(R.id.btn_template_retry).setOnClickListener {
                        // eventData must hold a serialized TemplateData whose themeEventData is
                        // set. Its method is passed on as is, with no Get default as in the row's
                        // own call.
                        val d = Gson().fromJson(rowCart.eventData, TemplateData::class.java)
                        callTemplateApi(d.serverId, d.themeEventData, d.themeEventData.method, d.templateApi,
                            d.themeEventData.templateId, d.parentTileTitle, d.templateNoDataCover)
                    }

                }
                // Reached when the status is neither LOADING nor FAILURE and there is at least one
                // child.
                !rowCart.childs.isNullOrEmpty() -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    val list = rowCart.childs!!.toList()

                    val layoutManager = LinearLayoutManager(itemView.context)

                    // reverseLayout places the first child at the far end from where a normal
                    // horizontal list starts, and the list grows back from there.
                    layoutManager.orientation = RecyclerView.HORIZONTAL
                    layoutManager.reverseLayout = true

                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).layoutManager = layoutManager
                    // Nested scrolling is off, so this inner list does not pass its scrolls on to
                    // the outer home list.
                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).isNestedScrollingEnabled = false

                    // Create the inner MoreAdapter for the row
                    val adapter = InnerTemplateAdapter()
                    // A new adapter is built and attached on every bind, since
                    // InnerTemplateAdapter keeps nothing between calls. The two clears then run on
                    // that new adapter before the children load.
                    val adapterLocal = adapter.initAdapter(containerView.findViewById(R.id.rc_template_row))
                    adapterLocal.list.clear()
                    adapterLocal.removeAllData()

                    adapterLocal.loadData(list)
                }
                else -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    val gSon = Gson()
                    // Parsed only to get the fallback cover, which is read only when coverUrl is
                    // null or empty.
                    val templateData = gSon.fromJson(
                        rowCart.eventData,
                        TemplateData::class.java
                    )

                    // Fall back to the template's no-data cover when the tile has none
                    val coverImage = rowCart.coverUrl.let {
                        if (it.isNullOrEmpty()) {
                            templateData.templateNoDataCover
                        } else {
                            rowCart.coverUrl
                        }
                    }

                    // With neither a tile cover nor a template no-data cover, nothing is loaded
                    // and both no-data views stay visible.
                    if (!coverImage.isNullOrEmpty()) {

                        val notFoundImage = containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found)
                        // When the cover has loaded, onLoadingFinished hides
                        // template_data_not_exist; imv_data_not_found stays visible with the cover
                        // in it.
                        notFoundImage.loadImage(this.itemView.context
                            , coverImage
                            , null
                            , notFoundImage
                            , onLoadingFinished = {

                                containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE

                            })
                    }
                }
            }
        }
    }

    // Holder for a tile template: builds the child views of a tile and wires their click handling.
    // Tile holder that draws a countdown timer: text sizing, fonts and colours for its
    // six labels, then a repeating runnable that refreshes the remaining time.
    class InnerTemplateHolder(override val containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        /**
         * Overwrites all four margins on the view's current params, which must be a
         * MarginLayoutParams or the cast throws. bindData calls it after addView, so it edits the
         * params the parent keeps. It requests no layout itself; the callers call invalidate and
         * requestLayout right after.
         */
        private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {

            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)

        }

        /**
         * Changes only the margins that are given; each null argument keeps the current value.
         * Example: lSetMargins(l, top = 8) sets the top margin to 8 and keeps left, right and
         * bottom. The params must be RelativeLayout.LayoutParams, and unlike setMargins this
         * method requests a new layout itself.
         */
        private fun lSetMargins(
            linear: LinearLayout,
            left: Int? = null,
            top: Int? = null,
            right: Int? = null,
            bottom: Int? = null
        ) {
            val p = linear.layoutParams as RelativeLayout.LayoutParams
            p.setMargins(
                left ?: p.leftMargin,
                top ?:p.topMargin,
                right ?:p.rightMargin,
                bottom ?:p.bottomMargin
            )
            linear.invalidate()
            linear.requestLayout()
        }


        /**
         * Swaps placeholders for content: every shimmer in the second list is hidden and every
         * view in the first is shown. With empty lists it does nothing.
         */
        private fun showRealObjects(
            realObjectsList: ArrayList<View>,
            shimmerViewObjects: ArrayList<ShimmerFrameLayout>
        ) {
            for (item in shimmerViewObjects)
                item.visibility = View.GONE

            for (item in realObjectsList) {
                item.visibility = View.VISIBLE

            }
        }

        // Stores the child's template data by its reference key and by its server id
        private fun setTemplateData(templateChild: TemplateChildes, data: TileAdapterModel) {

            // The key reference comes from data.description parsed as TemplateChildes. In bindData
            // this is the same text that templateChild was parsed from.
            val gSon = Gson()
            val childes = gSon.fromJson(
                data.description,
                TemplateChildes::class.java
            )

            if (!childes.keyReference.isNullOrEmpty()) {
                val keyReference = childes.keyReference
                AppSchema.instance.templateReferenceData[keyReference!!] =
                    templateChild.templateData
            }
            // Written on every click, keyed by the child's server id. The template branch of
            // HomeBaseAdp.bindData reads this map by PrevTemplate id and casts the value to
            // String, so only a String value can be read back there.
            AppSchema.instance.templateAdapterResult[templateChild.serverId] =
                templateChild.templateData

        }

        /**
         * Records the clicked tile's server id as AppSchema's homeId, which the MiddleSlider
         * branch later uses as its key. For link events it rewrites eventData into a template api,
         * then hands the tile to eventClick. The rewritten eventData is stored on the tile itself,
         * not on a copy.
         */
        private fun callEventClick(data: TileAdapterModel) {

            AppSchema.instance.homeId = (data.serverId).toString()

            if (data.event
                == AppSchema.instance.link) {
                data.eventData = createTemplateApi(data.eventData, data.serverId, data.eventData)
            }

            eventClick(data)
        }

        /**
         * Runs the same count-down as SimpleHolder's for a count-down object inside a template.
         * The text views are looked up once into locals. Their font and colour come from the
         * template child. A Handler runnable redraws them once a second until the target passes.
         */
        private fun initCountDown(templateChild: TemplateChildes, item: TileAdapterModel) {
            val tv_count_down_part_one = containerView.findViewById<MTextView>(R.id.tv_count_down_part_one)
            val tv_count_down_part_one_title = containerView.findViewById<MTextView>(R.id.tv_count_down_part_one_title)
            val tv_count_down_part_two = containerView.findViewById<MTextView>(R.id.tv_count_down_part_two)
            val tv_count_down_part_two_title = containerView.findViewById<MTextView>(R.id.tv_count_down_part_two_title)
            val tv_count_down_part_three = containerView.findViewById<MTextView>(R.id.tv_count_down_part_three)
            val tv_count_down_part_three_title = containerView.findViewById<MTextView>(R.id.tv_count_down_part_three_title)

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

            // A colour containing '#' goes through Color.parseColor, for example "#FF0000" or
            // "#80FF0000". Any other value falls back to the color_black resource. parseColor
            // throws IllegalArgumentException for '#' text it cannot read.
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
            lateinit var runnable: Runnable


            // If parsing fails, the fixed default date and time are used. Assigning the result to
            // the non-null JsonObject makes Kotlin check the platform-typed value, so a null from
            // empty eventData throws inside the try and also gets the defaults.
            var eventData: JsonObject = JsonObject()
            try {
                eventData = Gson().fromJson<JsonObject>(item.eventData, JsonObject::class.java)
            } catch (e: Exception) {
                eventData = JsonObject()
                eventData.addProperty("Date", "10/10/1398")
                eventData.addProperty("Time", "10:00")
            }


            // Used when eventData has no Date or Time key.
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
            // Same "date time" form as in SimpleHolder; the text must fit MM/dd/yyyy hh:mm when it
            // is parsed on each tick.
            val eventDate = "$columnValueDate $columnValueTime"
            val date = eventDate
            runnable = Runnable {

                try {

                    // Queues the next tick before doing any work; only the finished branch removes
                    // it.
                    handler.postDelayed(runnable, 1000)

                    val sdf = SimpleDateFormat("MM/dd/yyyy hh:mm")
                    val eventDate = sdf.parse(date)
                    val currentDate = Date()

                    if (!currentDate.after(eventDate)) {
                        // Here eventDate is the parsed Date local inside the runnable, which
                        // shadows the outer string of the same name.
                        val period = Period(currentDate.time, eventDate!!.time)
                        var partThree = period.years.toString()
                        var partTwo = period.months.toString()
                        // Weeks are folded into days, as in SimpleHolder: 2 weeks and 1 day gives
                        // 15.
                        var partOne = (period.weeks * 7 + period.days).toString()
                        val hours = period.hours.toString()
                        val minute = period.minutes.toString()
                        val seconds = period.seconds.toString()
                        // The titles start as the month and day titles, so the months branch only
                        // sets partOneTitle; its top two slots already carry the right titles.
                        var partThreeTitle = "ماه"
                        var partTwoTitle = "روز"
                        var partOneTitle: String

                        // Show the three largest units, starting from the first non-zero one
                        if (partThree != "0") {
                            // Years are non-zero, so years, months and days fill the three slots
                            // with their own titles.
                            partThreeTitle = "سال"
                            partTwoTitle = "ماه"
                            partOneTitle = "روز"

                        } else if (partTwo != "0") {
                            // Shifts down by one unit to months, days and hours. Example: 0 years,
                            // 3 months, 12 days and 7 hours shows 3, 12 and 7.
                            partThree = partTwo
                            partTwo = partOne
                            partOne = hours

                            partOneTitle = "ساعت"

                        } else if (partOne != "0") {
                            // Only days and smaller units are left: days, hours and minutes.
                            // Example: 4 days, 0 hours and 25 minutes shows 4, 0 and 25.
                            partThree = partOne
                            partTwo = hours
                            partOne = minute

                            partThreeTitle = "روز"
                            partTwoTitle = "ساعت"
                            partOneTitle = "دقیقه"

                        } else {
                            // Less than a day is left: hours, minutes and seconds.
                            partThree = hours
                            partTwo = minute
                            partOne = seconds

                            partThreeTitle = "ساعت"
                            partTwoTitle = "دقیقه"
                            partOneTitle = "ثانیه"

                        }



                        tv_count_down_part_one_title.visibility = View.VISIBLE
                        tv_count_down_part_two_title.visibility = View.VISIBLE
                        tv_count_down_part_three_title.visibility = View.VISIBLE
                        tv_count_down_part_three.text = partThree
                        tv_count_down_part_three_title.text = partThreeTitle
                        tv_count_down_part_two.text = partTwo
                        tv_count_down_part_two_title.text = partTwoTitle
                        tv_count_down_part_one.text = partOne
                        tv_count_down_part_one_title.text = partOneTitle
                    } else {
                        tv_count_down_part_one_title.visibility = View.VISIBLE
                        tv_count_down_part_two_title.visibility = View.VISIBLE
                        tv_count_down_part_three_title.visibility = View.VISIBLE
                        tv_count_down_part_three.text = "0"
                        tv_count_down_part_two.text = "0"
                        tv_count_down_part_one.text = "0"
                        tv_count_down_part_three_title.text = "ساعت"
                        tv_count_down_part_two_title.text = "دقیقه"
                        tv_count_down_part_one_title.text = "ثانیه"
                        // Stops the self-posting loop once the target has passed; the removal
                        // cancels the post made at the top of this tick.
                        handler.removeCallbacks(runnable)
                    }
                } catch (e: Exception) {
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
            // The first tick runs as soon as the looper reaches it, so values appear without a
            // one-second wait.
            handler.postDelayed(runnable, 0)


        }

        /**
         * Parses the tile's description as a Template and sizes ll_tile_template to the tile. For
         * absolute-position templates it builds one view per grandchild tile: a text, image,
         * button or count-down object. It adds each view above or below the background, places it
         * by margins and wires its click. The background image loads last, and its completion
         * calls showRealObjects. Other position modes set only the container size.
         */
        override fun bindData(cardTile: TileAdapterModel, payloads: List<Any>) {
            val template = Gson().fromJson(cardTile.description, Template::class.java)
            // The background path is appended to ApiService.file; bgUrl is used only when bg is
            // non-empty.
            val bgUrl = ApiService.file + template.bg
            val width = cardTile.tileImageWidth
            val height = cardTile.tileImageHeight

            // The count-down branch later sets this object's gravity. It is still the object
            // attached to ll_tile_template, so the change reaches that view without reassigning
            // it.
            val templateParams = LinearLayout.LayoutParams(width, height)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_template).layoutParams =
                templateParams


            val shimmerObjects = ArrayList<ShimmerFrameLayout>()
            val realObjects = ArrayList<View>()
            // Only Absolute positioning is handled; with any other mode neither the children nor
            // the background are drawn.
            if (template.positionMode == PositionMode.Absolute.value) {
                // There are two levels: each child of the tile is a row, and each child of a row
                // is one element whose description is a TemplateChildes. Both childs lists must be
                // non-null.
                cardTile.childs!!.toList().forEach { row ->
                    row.childs!!.toList().forEach { data ->
                        val templateChild = Gson().fromJson(data.description,
                            TemplateChildes::class.java)

                        when {
                            templateChild.type == ChildType.Text.value -> {
                                val w = templateChild.width
                                // Const mode keeps the given width but lets the height wrap the
                                // content; other modes use the fixed height.
                                val h =
                                    if (templateChild.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT
                                    else templateChild.height
                                val childParams = LinearLayout.LayoutParams(w, h)

                                val view = LinearLayout(itemView.context)
                                view.layoutParams = childParams

                                val child = TextView(itemView.context)
                                child.setFont(templateChild.fontFamily)
                                child.text = templateChild.value
                                // Same '#' rule as the count-down colours; any other value gives
                                // black.
                                child.setTextColor(if (templateChild.color.contains("#")) Color.parseColor(
                                    templateChild.color) else itemView.context.resources.getColor(
                                    R.color.color_black))
                                view.addView(child)

                                // The last argument gives the sizes in sp. In Resize
                                // mode text shrinks to fit, stepping by 2sp from 4sp up to the
                                // font size, floored at 6. For example, fontSize 14 allows 4, 6,
                                // 8, 10, 12 and 14.
                                if (templateChild.showMode == ShowMode.Resize.value) {
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                        child,
                                        4,
                                        if (templateChild.fontSize > 6) templateChild.fontSize else 6,
                                        2,
                                        TypedValue.COMPLEX_UNIT_SP)
                                } else {
                                    // The range is 1sp wide, narrower than the 2sp step, so
                                    // auto-size has only one size: fontSize minus one, after the
                                    // minimum of 6. fontSize 14 gives 13sp, and fontSize 3 gives
                                    // 5sp.
                                    val size =
                                        if (templateChild.fontSize > 6) templateChild.fontSize else 6
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(child,
                                        size - 1,
                                        size,
                                        2,
                                        TypedValue.COMPLEX_UNIT_SP)
                                }

                                // isUnderBg picks rl_under_layout; otherwise the element goes to
                                // rl_top_layout.
                                if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout).addView(
                                        view)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout).addView(
                                        view)
                                }
                                // Only the left and top margins place the element, and right and
                                // bottom are zeroed. They act as offsets from the top-left of the
                                // RelativeLayout layer.
                                setMargins(view,
                                    templateChild.marginLeft,
                                    templateChild.marginTop,
                                    0,
                                    0)

                                // Vertical gravity is always TOP. The align value picks right,
                                // left or center, and any other value falls back to right.
                                val gravity =
                                    Gravity.TOP or if (templateChild.align == Align.Right.value) {
                                        Gravity.RIGHT
                                    } else if (templateChild.align == Align.Left.value) {
                                        Gravity.LEFT
                                    } else if (templateChild.align == Align.Center.value) {
                                        Gravity.CENTER
                                    } else {
                                        Gravity.RIGHT
                                    }
                                view.gravity = gravity
                                child.gravity = gravity

                                view.invalidate()
                                view.requestLayout()

                                // An under-background element of a tile that is not disabled makes
                                // the whole ll_tile_template clickable. With several such elements
                                // the last one's listener wins, since each setOnClickListener
                                // replaces the one before.
                                if (templateChild.isUnderBg && data.event != AppSchema.instance.disabled) {
                                    containerView.findViewById<LinearLayout>(R.id.ll_tile_template)
                                        .setOnClickListener {
                                            setTemplateData(templateChild, data)
                                            callEventClick(data)
                                        }
                                } else {
                                    // Otherwise the listener goes on the element's own view. This
                                    // branch also takes under-background elements whose tile event
                                    // is disabled.
                                    view.setOnClickListener {
                                        setTemplateData(templateChild, data)
                                        callEventClick(data)
                                    }
                                }
                            }
                            templateChild.type == ChildType.Image.value -> {
                                val w = templateChild.width
                                val h =
                                    if (templateChild.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT
                                    else templateChild.height

                                val childParams = LinearLayout.LayoutParams(w, h)
                                val view = LinearLayout(itemView.context)
                                view.layoutParams = childParams
                                val image = ImageView(itemView.context)
                                // The image and its wrapper share childParams, so both get the
                                // same width and height.
                                image.layoutParams = childParams
                                view.addView(image)


                                // Resize stretches the image to exactly fill its box with FIT_XY;
                                // other modes keep the ImageView's default scale type.
                                if (templateChild.showMode == ShowMode.Resize.value) {
                                    image.scaleType = ImageView.ScaleType.FIT_XY
                                }

                                // For image elements, value holds the image url.
                                image.loadImage(MApp.applicationContext(), templateChild.value, null, image)

                                if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout).addView(
                                        view)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout).addView(
                                        view)
                                }
                                setMargins(view,
                                    templateChild.marginLeft,
                                    templateChild.marginTop,
                                    0,
                                    0)

                                view.invalidate()
                                view.requestLayout()


                                if (templateChild.isUnderBg && data.event != AppSchema.instance.disabled) {
                                    containerView.findViewById<LinearLayout>(R.id.ll_tile_template)
                                        .setOnClickListener {
                                            setTemplateData(templateChild, data)
                                            callEventClick(data)
                                        }
                                } else {
                                    view.setOnClickListener {
                                        setTemplateData(templateChild, data)
                                        callEventClick(data)
                                    }
                                }
                            }
                            // Buttons are drawn as images: when value is non-empty it is loaded as
                            // the button picture. The click wiring is the same as for text and
                            // image elements.
                            templateChild.type == ChildType.Button.value -> {
                                val w = templateChild.width
                                val h =
                                    if (templateChild.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT
                                    else templateChild.height
                                val childParams = LinearLayout.LayoutParams(w, h)

                                val view = LinearLayout(itemView.context)
                                view.layoutParams = childParams
                                val child = ImageView(itemView.context)
                                child.layoutParams = childParams
                                view.addView(child)
                                if (templateChild.showMode == ShowMode.Resize.value) {
                                    child.scaleType = ImageView.ScaleType.FIT_XY
                                }
                                if (!templateChild.value.isNullOrEmpty()) {
                                    child.loadImage(MApp.applicationContext(), templateChild.value, null, child)
                                }

                                if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout).addView(
                                        view)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout).addView(
                                        view)
                                }
                                setMargins(view,
                                    templateChild.marginLeft,
                                    templateChild.marginTop,
                                    0,
                                    0)

                                view.invalidate()
                                view.requestLayout()

                                if (templateChild.isUnderBg && data.event != AppSchema.instance.disabled) {
                                    containerView.findViewById<LinearLayout>(R.id.ll_tile_template)
                                        .setOnClickListener {
                                            setTemplateData(templateChild, data)
                                            callEventClick(data)
                                        }
                                } else {
                                    view.setOnClickListener {
                                        setTemplateData(templateChild, data)
                                        callEventClick(data)
                                    }
                                }
                            }
                            // Object elements inflate a layout straight into the chosen layer
                            // instead of into a wrapper view. Only the count-down event is
                            // handled; other events add nothing.
                            templateChild.type == ChildType.Object.value -> {
                                val view = if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout)
                                }

                                when (templateChild.event) {
                                    AppSchema.instance.countDown -> {
                                        val w = templateChild.width
                                        val h = templateChild.height
                                        val frameParams = FrameLayout.LayoutParams(w, h)

                                        val inflater =
                                            LayoutInflater.from(itemView.context)
                                        templateParams.gravity = Gravity.CENTER
                                        // The layer itself is given FrameLayout params of the
                                        // object's width and height, so this resizes the whole
                                        // layer, not a wrapper.
                                        view.layoutParams = frameParams
                                        // Inflated with the layer as parent but not attached, so
                                        // the root's layout params come from the layer; addView
                                        // then attaches it.
                                        view.addView(inflater.inflate(R.layout.inc_count_down_const,
                                            view,
                                            false))
                                        setMargins(view,
                                            templateChild.marginLeft,
                                            templateChild.marginTop,
                                            0,
                                            0)
                                        view.invalidate()
                                        view.requestLayout()
                                        // initCountDown reads only eventData from its item, so a
                                        // new TileAdapterModel that carries just that field is
                                        // enough.
                                        val tempData = TileAdapterModel()
                                        tempData.eventData = data.eventData
                                        // Must run after the inflate, because initCountDown looks
                                        // up the count-down text views by id under containerView.
                                        initCountDown(templateChild, tempData)
                                    }
                                }
                            }
                        }
                    }
                }

                // showRealObjects waits until the background has loaded; with no background it
                // runs at once.
                if (!template.bg.isNullOrEmpty()) {
                    containerView.findViewById<ImageView>(R.id.imv_tile_template)
                        .loadImage(MApp.applicationContext(),
                            bgUrl,
                            null,
                            onLoadingFinished = { showRealObjects(realObjects, shimmerObjects) },
                            imgView = containerView.findViewById(R.id.imv_tile_template))
                } else {
                    showRealObjects(realObjects, shimmerObjects)
                }
            }
        }
    }

    /*
     FormBuilderTile
     */
    class FormBuilderHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        /**
         * Sizes the form tile and draws its cover stretched to fit. formElementFactory then builds
         * the form's elements into rl_tile_fb from this tile and the form definition held in
         * AppSchema.formBuilderData.
         */
        override fun bindData(field: TileAdapterModel, payloads: List<Any>) {

            // The form definition is global and parsed again on every bind, so every form tile
            // reads the same data.
            val data = Gson().fromJson(AppSchema.getInstance().formBuilderData, FormBuilderData::class.java)

            val tileLayoutParam = LinearLayout.LayoutParams(field.tileImageWidth, field.tileImageHeight)
            val ll = containerView.findViewById<LinearLayout>(R.id.ll_tile_fb)
            ll.layoutParams = tileLayoutParam

            val tileImage = containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb)
            tileImage.scaleType = ImageView.ScaleType.FIT_XY

            tileImage.loadImage(MApp.applicationContext(), field.coverUrl, null, tileImage)

            val contentContainer = containerView.findViewById<RelativeLayout>(R.id.rl_tile_fb)
            formElementFactory(itemView.context, contentContainer, field, data)
        }
    }

    /*
     RollTile
     */
    class RollHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        /**
         * Resets the roll tile to its hidden start state and splits its height between the picture
         * strip and the question area. It then loads the frame images, fetches four random
         * roulette items and the question, and hands them to RollHolderBindAction.
         */
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {

            var tileWidth = data.tileImageWidth
            var tileHeight = data.tileImageHeight

            val tileLayoutParam = LinearLayout.LayoutParams(tileWidth, tileHeight)
            val ll = containerView.findViewById<LinearLayout>(R.id.ll_tile_roll)
            ll.layoutParams = tileLayoutParam

            // All four result images and the question panel start hidden on each bind, so a
            // recycled holder shows nothing of its previous roll until the new one is drawn.
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_one).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_two).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_three).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_four).visibility = View.GONE

            val rlQuestionRoot = containerView.findViewById<RelativeLayout>(R.id.rl_question_root)
            rlQuestionRoot.visibility = View.GONE
            rlQuestionRoot.alpha = 0.0f
            // The offset uses the panel's current height, which is 0 before its first layout, so
            // on a fresh view the panel starts in place.
            rlQuestionRoot.translationY = rlQuestionRoot.height.toFloat()

            // Sizing happens only when there is a first child with a positive height; that first
            // child describes the question area.
            if (data.childs!!.toList().isNotEmpty() && data.childs!!.toList()[0].tileImageHeight > 0) {

                // The default split is half and half. Example: a tile height of 400 and a
                // first-child height of 150 give pictures 250 and question 150. A child height of
                // 400 or more keeps 200 and 200. With an odd height such as 401, integer division
                // gives 200 and 200.
                var picsHeight = data.tileImageHeight / 2
                var questionHeight = data.tileImageHeight / 2

                // cover child size must be  less than rollContent
                if (data.childs!!.toList()[0].tileImageHeight < data.tileImageHeight) {
                    picsHeight = data.tileImageHeight - data.childs!!.toList()[0].tileImageHeight
                    questionHeight = data.childs!!.toList()[0].tileImageHeight
                }

                containerView.findViewById<LinearLayout>(R.id.ll_pics_parent).apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height = picsHeight
                    this.layoutParams = layoutParams
                }

                containerView.findViewById<RelativeLayout>(R.id.rl_question_parent).apply {
                    val layoutParams = this.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = questionHeight
                    this.layoutParams = layoutParams
                }

                // The question background takes the first child's own width and height and is
                // stretched with FIT_XY.
                val questionBgParams = RelativeLayout.LayoutParams(
                    data.childs!!.toList()[0].tileImageWidth,
                    data.childs!!.toList()[0].tileImageHeight
                )
                val imgRollQuestionBg = containerView.findViewById<AppCompatImageView>(R.id.img_roll_question_bg)
                imgRollQuestionBg.layoutParams = questionBgParams
                imgRollQuestionBg.scaleType = ImageView.ScaleType.FIT_XY
                // If the background fails to load, the view gets a transparent background colour
                // instead.
                imgRollQuestionBg.loadImage(
                    applicationContext(),
                    data.childs!!.toList()[0].backgroundImage, null,
                    onLoadFailed = {
                        imgRollQuestionBg.backgroundColor =
                            applicationContext().resources.getColor(R.color.transparent)
                    })
            }

            // setup frame of pics
            if (!data.backgroundImage.isNullOrEmpty()) {
                // The same backgroundImage frames all four pictures.
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_one).loadImage(
                    applicationContext(),
                    data.backgroundImage!!,
                    null,
                    containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_one)
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_two).loadImage(
                    applicationContext(),
                    data.backgroundImage!!,
                    null,
                    containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_two)
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_three).loadImage(
                    applicationContext(),
                    data.backgroundImage!!,
                    null,
                    containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_three)
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_four).loadImage(
                    applicationContext(),
                    data.backgroundImage!!,
                    null,
                    containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_four)
                )
            }

            // Sets the tile size again with a new params object, equal to the one set at the top.
            val rollLayoutParam = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            ll.layoutParams = rollLayoutParam

            // The roll's question and four random image items are read from the roulette table
            // (on the IO dispatcher, off the main thread), then drawn.
            GlobalScope.launch(Dispatchers.Main) {
                // Both fetches take the tile's server id. The coroutine belongs to GlobalScope,
                // not to the holder or its view. RollHolderBindAction is built from the holder,
                // the data, the rolls and the question, then called with the context.
                val rolls = getRandomRouletteItems(data.serverId)
                RollHolderBindAction(RollHolderBindScope(this@RollHolder, data, rolls), getRandomRoulette(data.serverId))(itemView.context)
            }
        }
    }

    /**
     * Binds one horizontal-scroll tile. The tile and its background image take the tile size, and
     * the cover loads as the background. When the tile has children, they are shown in a nested
     * reversed horizontal list with a new inner adapter.
     */
    class ScrollHorizontalHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {

            // The container's existing params are edited and assigned back; assigning them
            // triggers a new layout.
            val lp: ViewGroup.LayoutParams = containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams as ViewGroup.LayoutParams
            lp.width = scrollData.tileImageWidth
            lp.height = scrollData.tileImageHeight
            containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams = lp

            // The size is written into img_tile_simple's params object, and that same object is
            // then given to img_bg_tile_simple, so both views share one params instance.
            val lpImg: ViewGroup.LayoutParams = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams as ViewGroup.LayoutParams
            lpImg.width = scrollData.tileImageWidth
            lpImg.height = scrollData.tileImageHeight

            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).layoutParams = lpImg
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).scaleType = ImageView.ScaleType.FIT_XY
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).loadImage(MApp.applicationContext(), scrollData.coverUrl, containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder), containerView.findViewById(R.id.img_bg_tile_simple))

            val childs = scrollData.childs
            // Without children, rc_simple_row is left as the layout or an earlier bind set it.
            if (childs != null && childs.isNotEmpty()) {
                val list = childs.toList()

                // Refuses vertical scrolling so that vertical drags go to the home list;
                // horizontal scrolling is allowed.
                val manager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                manager.orientation = LinearLayoutManager.HORIZONTAL
                manager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_simple_row).visibility = View.VISIBLE
                containerView.findViewById<RecyclerView>(R.id.rc_simple_row).layoutManager = manager

                // A new inner adapter is attached on each bind; its two clears run on that new
                // adapter before the children load.
                val tempAdapter = InnerScrollHorizontalAdapter()
                val adapter = tempAdapter.initAdapter(containerView.findViewById<RecyclerView>(R.id.rc_simple_row))
                adapter.list.clear()
                adapter.removeAllData()
                adapter.loadData(list)

            }
        }
    }

    /**
     * Binds one child of a horizontal-scroll tile. The container and the image take the tile's
     * exact size, and the cover loads stretched with FIT_XY, with the shimmer holder passed along.
     */
    class InnerScrollHorizontalHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {

            //region Adjust the size of TileImage
            val lp: ViewGroup.LayoutParams = containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams as ViewGroup.LayoutParams
            lp.width = scrollData.tileImageWidth
            lp.height = scrollData.tileImageHeight
            containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams = lp
            //endregion
            //region Adjust the size of image
            val lpImg: ViewGroup.LayoutParams = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams as ViewGroup.LayoutParams
            lpImg.width = scrollData.tileImageWidth
            lpImg.height = scrollData.tileImageHeight

            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams = lpImg
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).scaleType = ImageView.ScaleType.FIT_XY
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).loadImage(MApp.applicationContext(), scrollData.coverUrl, containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder), containerView.findViewById(R.id.img_tile_simple))
            //endregion
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {
            }
        }
    }

    /**
     * Built once per holder on first read. It registers row_simple with SimpleHolder and attaches
     * to rc_cat_row.
     */
    private val simAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_simple, SimpleHolder::class.java))
            attachTo(containerView.findViewById(R.id.rc_cat_row))
        }
    }

    /**
     * Lazy adapter, one per holder, for row_horizental_home tiles bound by HorizontalHolder; it
     * attaches to rc_cat_row on first read.
     */
    private val horizentalAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_horizental_home, HorizontalHolder::class.java))
            attachTo(containerView.findViewById(R.id.rc_cat_row))
        }
    }

    /**
     * Lazy adapter, one per holder, for row_vertical_home with VerticalHolder. The scrollVertical
     * branch reads it, so it is created and attached to rc_cat_row the first time such a row is
     * bound and reused after that.
     */
    private val verticalAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_vertical_home, VerticalHolder::class.java))
            attachTo(containerView.findViewById(R.id.rc_cat_row))
        }
    }

    /**
     * Every branch writes to the same shared views, so when items holds more than one tile, a
     * later tile's settings replace an earlier one's.
     */
    override fun bindData(data: RowAdapterModel, payloads: List<Any>) {
        // Built, attached and emptied at the start of every bind. Only the final else branch loads
        // into it; the other branches attach their own adapters to rc_cat_row.
        var adapter = SimpleAdapter()
        var adapterSimple = adapter.initAdapter(rc_cat_row)
        adapterSimple.removeAllData()
        // Each bound row overwrites this global, so it holds the adapter position of the most
        // recently bound row.
        AppSchema.getInstance().currentPosition = adapterPosition
        Log.d("ScrollPosition", "Bind_" + AppSchema.getInstance().currentPosition)

        for (i in data.items.indices) {
            // Two events share the slider path: AppSchema's slider value and the literal
            // MiddleSlider. Only MiddleSlider is also registered in AppSchema below.
            if (data.items[i].event == AppSchema.getInstance().slider ||
                data.items[i].event == "MiddleSlider"
            ) {
                //  Slider
                if (data.items[i].childs!!.isNotEmpty()) {

                    // The banner takes the tile's exact width and height, and the shimmer below is
                    // 85% of that: a 360 x 200 tile gives 306 x 170.
                    img_slider_home.layoutParams = RelativeLayout.LayoutParams(
                        data.items[i].tileImageWidth,
                        data.items[i].tileImageHeight)
                    shimmer_slider_content.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        width =
                            ((data.items[i].tileImageWidth * 0.85)).toInt()
                        height =
                            ((data.items[i].tileImageHeight * 0.85)).toInt()
                    }
                    shimmer_slider_holder.visibility = View.VISIBLE

                    isShow(true, img_slider_home)
                    isShow(false, rc_cat_row)

                    val sliderUrl = mutableListOf<String>()
                    val mp4List = mutableListOf<String>()
                    var isVideo = false

                    // One url per child, in child order, so banner position n maps to childs[n] in
                    // getSliderTileClickListener.
                    for (j in 0 until data.items[i].childs!!.size) {
                        // A single .mkv or .mp4 in any child's coverUrl switches the whole slider
                        // to the video path. Matching is by substring, so the text may appear
                        // anywhere in the url.
                        if (data.items[i].childs!![j].coverUrl.contains(".mkv") ||
                            data.items[i].childs!![j].coverUrl.contains(".mp4")) {
                            isVideo = true
                        }
                        sliderUrl.add(data.items[i].childs!![j].coverUrl.let(::checkImgUrl))
                    }

                    if (isVideo) {
                        // Video sliders load through a CacheDataSourceFactory; image-only sliders
                        // take the plain setImagesUrl path with the same size and shimmer.
                        img_slider_home.setImagesUrlByExoCacheDataSource(sliderUrl,
                            shimmer_slider_holder,
                            data.items[i].tileImageWidth,
                            data.items[i].tileImageHeight,
                            CacheDataSourceFactory())
                    } else {
                        img_slider_home.setImagesUrl(sliderUrl,
                            shimmer_slider_holder,
                            data.items[i].tileImageWidth,
                            data.items[i].tileImageHeight)
                    }

                    img_slider_home.setOnItemClickListener(getSliderTileClickListener(data, i))
                    if (data.items[i].event == "MiddleSlider") {
                        // Keyed by the current AppSchema homeId, which callEventClick sets from
                        // the last clicked template tile.
                        AppSchema.getInstance().middleSlider.put(AppSchema.getInstance().homeId, img_slider_home)
                        AppSchema.getInstance().sliderTiles.put(AppSchema.getInstance().homeId,
                            data.items[i].childs!!.toList())
                    }
                }
            } else if (data.items[i].event == AppSchema.getInstance().scrollHorizontal) {
                // scroll horizontal

                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)

                // The layout manager refuses horizontal scrolling, and reverseLayout starts the
                // list from the far end. The list is shown but cannot scroll sideways.
                rc_cat_row.layoutManager =
                    object : LinearLayoutManager(itemView.context) {
                        override fun canScrollHorizontally(): Boolean {
                            //disable scrolling...
                            return false
                        }
                    }.apply {
                        orientation = RecyclerView.HORIZONTAL
                        reverseLayout = true
                    }

                rc_cat_row.setHasFixedSize(true)
                rc_cat_row.isNestedScrollingEnabled = true
                ViewCompat.setNestedScrollingEnabled(rc_cat_row, true)

                // With touch-mode focus off and descendant focus blocked, no child of this row can
                // take focus.
                rc_cat_row.isFocusableInTouchMode = false;

                rc_cat_row.descendantFocusability =
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS
                var adapterSimpleHorizontal = ScrollHorizontalAdapter()
                val adapterHorizontal = adapterSimpleHorizontal.initAdapter(rc_cat_row)
                adapterHorizontal.removeAllData()

                // loadData gets the row's tile itself as one item, not its children.
                adapterHorizontal.loadData(data.items[i])

                rc_cat_row.addOnItemTouchListener(horizontalTouchListener())

            } else if (data.items[i].event == AppSchema.getInstance().scrollVertical) {
                // scroll vertical
                val mLayoutManager = LinearLayoutManager(itemView.context)
                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)
                rc_cat_row.layoutManager = mLayoutManager
                mLayoutManager.orientation = RecyclerView.VERTICAL
                // A vertical list with reverseLayout places the first child at the bottom.
                mLayoutManager.reverseLayout = true
                rc_cat_row.isNestedScrollingEnabled = false

                var adapterSimpleVertical = verticalAdapter
                var childs = data.items[i].childs!!
                // Unlike the other branches, the per-holder verticalAdapter is not cleared before
                // this; the children are passed in directly.
                adapterSimpleVertical.loadData(childs.toList())

            } else if (data.items[i].event == AppSchema.getInstance().template) {
                // template
                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)
                // eventData is parsed as ThemeEventData; its api, templateId, method and
                // scrollMode drive the rest of this branch.
                val themeEventData =
                    Gson().fromJson(data.items[i].eventData,
                        ThemeEventData::class.java)

                // scrollMode decides both the axis and the direction. Only the Horizontal value
                // gives a horizontal, reversed list; any other value, including a missing mode,
                // gives a vertical list in normal order.
                val scrollMode = themeEventData.scrollMode ?: ScrollMode.Vertical
                val mLayoutManager = LinearLayoutManager(itemView.context)
                mLayoutManager.orientation = if (scrollMode == ScrollMode.Horizontal.value
                ) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
                mLayoutManager.reverseLayout = scrollMode == ScrollMode.Horizontal.value
                rc_cat_row.layoutManager = mLayoutManager
                rc_cat_row.isNestedScrollingEnabled = false
                // Kept in a local so the polling runnable below sets its layout manager on this
                // same recycler.
                val recyclerView = rc_cat_row
                var adapterSimpleTemplate = TemplateAdapter()
                val adapterTemplate = adapterSimpleTemplate.initAdapter( rc_cat_row)

                // templateId becomes the first half of the key that links this row to its api
                // result. With an api it is createTemplateApi's return value; otherwise it is the
                // theme's templateId as text.
                var templateId = ""
                if (!themeEventData.api.isNullOrEmpty()) {
                    templateId = createTemplateApi(themeEventData.api,
                        data.items[i].serverId,
                        data.items[i].eventData)
                } else {
                    // Without an api the data is prepared locally by templateDataProcess, which
                    // receives the parent template data found below, if any.
                    templateId = themeEventData.templateId.toString()
                    val eventDataJson =
                        Gson().fromJson<JsonObject>(data.items[i].eventData,
                            JsonObject::class.java)
                    var parentsModel = ArrayList<JsonObject>()
                    if (eventDataJson.has("PrevTemplate")) {
                        // PrevTemplate is an int server id. Its stored result, written by
                        // InnerTemplateHolder.setTemplateData when that tile was clicked, is
                        // parsed and passed on as the single parent model. A missing entry leaves
                        // the parent list empty.
                        val prevId = eventDataJson.get("PrevTemplate").asInt
                        if (AppSchema.getInstance().templateAdapterResult.containsKey(prevId)) {
                            // The stored value is cast to String; a value of any other type throws
                            // ClassCastException here.
                            var parentJson = AppSchema.getInstance().templateAdapterResult.get(
                                prevId) as String;
                            val jsonTemplateData =
                                Gson().fromJson<JsonObject>(parentJson, JsonObject::class.java)
                            parentsModel.add(jsonTemplateData)
                        }
                    }
                    templateDataProcess(data.items[i].serverId,
                        themeEventData,
                        templateId,
                        themeEventData.templateId,
                        parentsModel.toTypedArray(),
                        data.items[i].title,
                        data.items[i].coverUrl)
                }
                var nameValueAdapter = NameValue()
                // The key is templateId followed by the server id as text, so templateId "7" and
                // serverId 12 give "712". The same key is used in dynamicWebServices and in the
                // api result's optionData.
                nameValueAdapter.name = templateId + data.items[i].serverId
                nameValueAdapter.value = adapterTemplate
                // Any equal entry is removed before one of the branches below adds it again.
                AppSchema.getInstance().dynamicApiAdapters.remove(nameValueAdapter)
                // The recorded status decides what happens. Pending registers the adapter and
                // waits for the running call. Failure registers it and calls again. No entry
                // registers it and makes the first call. Any other status registers nothing and
                // calls nothing. Rows without an api skip all of this, since their data went
                // through templateDataProcess.
                if (!themeEventData.api.isNullOrEmpty()) {
                    if (AppSchema.getInstance().dynamicWebServices.containsKey(templateId + data.items[i].serverId)) {
                        if (AppSchema.getInstance().dynamicWebServices.get(
                                templateId + data.items[i].serverId) == TemplateServiceStatus.Pending) {
                            AppSchema.getInstance().dynamicApiAdapters.add(nameValueAdapter)
                        } else if (AppSchema.getInstance().dynamicWebServices.get(
                                templateId + data.items[i].serverId) == TemplateServiceStatus.Failure) {
                            AppSchema.getInstance().dynamicApiAdapters.add(nameValueAdapter)
                            // A missing method defaults to Get.
                            callTemplateApi(data.items[i].serverId,
                                themeEventData,
                                themeEventData.method ?: ApiMethod.Get.name,
                                templateId,
                                themeEventData.templateId,
                                data.items[i].title,
                                data.items[i].coverUrl)
                        }
                    } else {
                        AppSchema.getInstance().dynamicApiAdapters.add(nameValueAdapter)
                        callTemplateApi(data.items[i].serverId,
                            themeEventData,
                            themeEventData.method ?: ApiMethod.Get.name,
                            templateId,
                            themeEventData.templateId,
                            data.items[i].title,
                            data.items[i].coverUrl)
                    }
                }
                // oldResult is a captured var, so the posted runnable reads whatever value it
                // holds when the runnable runs on the main thread, not the value it had when
                // posted.
                var oldResult = DynamicApiResult()
                // Polls on the IO dispatcher every 500 ms. When ApiProcess's shared template
                // result differs from the last one seen, it copies it and posts a UI update to the
                // main looper. It stops once the result contains this row's key: with key "712",
                // the loop ends on the first pass after optionData gains "712".
                GlobalScope.launch(Dispatchers.IO) {
                    while (true) {
                        // templateApiResult is shared by all template rows, so a change for any
                        // row triggers a refresh here; each refresh loads only this row's own key.
                        if (oldResult.isChanged(ApiProcess.getInstance().templateApiResult?.get())) {
                            oldResult = ApiProcess.getInstance().templateApiResult!!.get()
                            val runnable = Runnable {
                                // A new layout manager with the same axis and direction is set
                                // before loading.
                                val resultLayoutManager = LinearLayoutManager(itemView.context)
                                resultLayoutManager.orientation =
                                    if (scrollMode == ScrollMode.Horizontal.value) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
                                resultLayoutManager.reverseLayout =
                                    scrollMode == ScrollMode.Horizontal.value
                                recyclerView.layoutManager = resultLayoutManager
                                try {
                                    val result =
                                        oldResult.optionData[templateId + data.items[i].serverId]
                                    // A null or empty result leaves the adapter unchanged. Text
                                    // that is not a JSON array makes JSONArray throw, and the
                                    // catch below swallows the error.
                                    if (result != null && !result.equals("")) {
                                        // The file's JSONArray.toList turns each array element
                                        // into a TileAdapterModel.
                                        val jsonResult = JSONArray(result)
                                        adapterTemplate.loadData(jsonResult.toList())
                                    }
                                } catch (e: Exception) {

                                }
                            }
                            // Views may only be touched on the main thread, so the work is posted
                            // to a handler on the main looper instead of running on the IO thread.
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post(runnable)
                        }
                        // Stop polling once the result for this template has arrived
                        if (oldResult.optionData.containsKey(templateId + data.items[i].serverId)) {
                            break
                        }
                        Thread.sleep(500)
                    }
                }

            } else if (data.items[i].event == AppSchema.getInstance().liveRate) {

                // The rate row hides the slider and the list and shows the dynamic module together
                // with the row image.
                isShow(false, img_slider_home)
                isShow(false, rc_cat_row)
                isShow(true, fl_dynamic_module)
                isShow(true, img_row_frg)
                data.items[i].eventData =
                    "{\"setApi\":\"\",\"getAip\":\"test api\"}"

                val rateEventData =
                    Gson().fromJson(data.items[i].eventData,
                        RateEventData::class.java)

                // The row image takes the tile's exact size and is stretched with FIT_XY.
                img_row_frg.layoutParams =
                    RelativeLayout.LayoutParams(data.items[i].tileImageWidth,
                        data.items[i].tileImageHeight)
                img_row_frg.scaleType = ImageView.ScaleType.FIT_XY
                img_row_frg.loadImage(MApp.applicationContext(),
                    data.items[i].coverUrl,
                    null,
                    img_row_frg)
                // Inflated with no parent, so the root's layout params from XML are dropped and
                // addView gives it the module's default params.
                val rateLayout = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.partial_rate_bar, null)
                // Read through the synthetic partial_rate_bar accessors on the inflated view.
                rateLayout.tv_rate_title.text = data.items[i].title
                val ratingBar = rateLayout.rb_rate_star
                fl_dynamic_module.addView(rateLayout)
                // Tapping the module or the row container opens the rate tile through eventClick.
                fl_dynamic_module.setOnClickListener(getRateBarClickListener(data, i))
                ll_cat_row.setOnClickListener(getRowClickListener(data, i))


                var nameValuePageAdapter = NameValue()
                // Keyed like template rows: the rate api value followed by the server id. The
                // registered value is the rating bar itself.
                nameValuePageAdapter.name = rateEventData.getRateApi + data.items[i].serverId
                nameValuePageAdapter.value = ratingBar
                AppSchema.getInstance().dynamicApiAdapters.remove(nameValuePageAdapter)
                // Same status rules as the template branch: Pending registers, Failure registers
                // and calls again, and no entry registers and makes the first call.
                if (AppSchema.getInstance().dynamicWebServices.containsKey((rateEventData.getRateApi + data.items[i].serverId))) {

                    if (AppSchema.getInstance().dynamicWebServices.get((rateEventData.getRateApi + data.items[i].serverId)) == TemplateServiceStatus.Pending) {
                        AppSchema.getInstance().dynamicApiAdapters.add(nameValuePageAdapter)
                    } else if (AppSchema.getInstance().dynamicWebServices.get(
                            (rateEventData.getRateApi + data.items[i].serverId)) ==
                        TemplateServiceStatus.Failure
                    ) {
                        AppSchema.getInstance().dynamicApiAdapters.add(nameValuePageAdapter)
                        callRateApi(data.items[i].serverId,
                            rateEventData.getRateApi)
                    }
                } else {
                    AppSchema.getInstance().dynamicApiAdapters.add(nameValuePageAdapter)
                    callRateApi(data.items[i].serverId, rateEventData.getRateApi)
                }
                // This rate row has its own oldResult; as in the template branch, the posted
                // runnable reads it at the moment it runs.
                var oldResult = DynamicApiResult()
                // Same 500 ms polling as the template branch, against ApiProcess's rate result and
                // this tile's key. Each change posts launchRateLoad to the main looper.
                GlobalScope.launch(Dispatchers.IO) {
                    while (true) {
                        if (oldResult.isChanged(ApiProcess.getInstance().rateApiResult?.get())) {
                            oldResult = ApiProcess.getInstance().rateApiResult!!.get()
                            val runnable = Runnable {
                                launchRateLoad(this, rateEventData, data, i, oldResult)
                            }
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post(runnable)
                        }
                        // Stop polling once the rate result has arrived
                        if (oldResult.optionData.containsKey(rateEventData.getRateApi + data.items[i].serverId)) {
                            break
                        }
                        Thread.sleep(500)
                    }
                }
            } else if (data.items[i].event == AppSchema.getInstance().formElement) {

                // Form rows show the list, horizontal and reversed, with a new FormBuilderAdapter
                // that holds the form tile as its one item.
                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)


                rc_cat_row.layoutManager =
                    LinearLayoutManager(itemView.context).apply {
                        orientation = RecyclerView.HORIZONTAL
                        reverseLayout = true
                    }

                rc_cat_row.setHasFixedSize(true)
                rc_cat_row.isNestedScrollingEnabled = false

                var adapterFormBuilder = FormBuilderAdapter()
                val adapterForm = adapterFormBuilder.initAdapter(rc_cat_row)
                adapterForm.list.clear()
                adapterForm.removeAllData()

                adapterForm.loadData(data.items[i])

            } else if (data.items[i].event == AppSchema.getInstance().rouletteEvent) {
                // roulette
                isShow(false, img_slider_home)

                isShow(true, rc_cat_row)
                isShow(true, img_row_frg)
                // The three roulette maps are first reset for this server id, then filled with the
                // new adapter, the tile and answered = false. The answered flag is therefore false
                // after every bind, even if it was true before.
                AppSchema.getInstance().rollAdapter.put(data.items[i].serverId,
                    null)
                AppSchema.getInstance().rollAdapterData.put(data.items[i].serverId,
                    null)
                AppSchema.getInstance().rollAdapterAnswered.put(data.items[i].serverId,
                    false)
                img_row_frg.layoutParams =
                    RelativeLayout.LayoutParams(data.items[i].tileImageWidth,
                        data.items[i].tileImageHeight)
                img_row_frg.scaleType = ImageView.ScaleType.FIT_XY
                img_row_frg.loadImage(MApp.applicationContext(),
                    data.items[i].coverUrl,
                    null,
                    img_row_frg)

                rc_cat_row.layoutManager =
                    LinearLayoutManager(itemView.context).apply {
                        orientation = RecyclerView.HORIZONTAL
                        reverseLayout = true
                    }

                rc_cat_row.setHasFixedSize(true)
                rc_cat_row.isNestedScrollingEnabled = false
                var adapterSimpleRoll = RollAdapter()
                val adapterRoll = adapterSimpleRoll.initAdapter(rc_cat_row)
                adapterRoll.list.clear()
                adapterRoll.removeAllData()
                AppSchema.getInstance().rollAdapter.put(data.items[i].serverId,
                    adapterRoll)
                AppSchema.getInstance().rollAdapterData.put(data.items[i].serverId,
                    data.items[i])
                AppSchema.getInstance().rollAdapterAnswered.put(data.items[i].serverId,
                    false)
                adapterRoll.loadData(data.items[i])
            } else {
                // Any other event gets a horizontal reversed list that cannot scroll sideways,
                // filled through the SimpleAdapter built at the top of bindData.
                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)
                val mLayoutManager =
                    object : LinearLayoutManager(itemView.context) {
                        override fun canScrollHorizontally(): Boolean {
                            //disable scrolling...
                            return false
                        }
                    }
                mLayoutManager.orientation = RecyclerView.HORIZONTAL
                mLayoutManager.reverseLayout = true

                rc_cat_row.layoutManager = mLayoutManager
                rc_cat_row.setHasFixedSize(true)
                rc_cat_row.isNestedScrollingEnabled = true
                // The tile itself, not its children, is the single item handed to the adapter.
                adapterSimple.loadData(data.items[i])


            }
        }
    }

    // A tap on a slide opens the child tile that slide shows.
    private fun getSliderTileClickListener(data: RowAdapterModel, i: Int) =
        BannerView.OnItemClickListener { position -> eventClick(data.items[i].childs!![position]) }

    /**
     * Opens the rate tile at index i. i is captured, so the listener keeps pointing at that tile
     * of this row's data.
     */
    private fun getRateBarClickListener(data: RowAdapterModel, i: Int) =
        View.OnClickListener { eventClick(data.items[i]) }

    /**
     * Same action as the rate bar listener, set on ll_cat_row so that a tap on the row container
     * also opens the rate tile.
     */
    private fun getRowClickListener(data: RowAdapterModel, i: Int) =
        View.OnClickListener { eventClick(data.items[i]) }

    // The row's own layout manager refuses horizontal drags; its touches are left to the page.
    private fun horizontalTouchListener() = RecyclerView.SimpleOnItemTouchListener()

    // Shows the rate that arrived for this row's rate tile on its star bar.
    private fun launchRateLoad(scope: CoroutineScope, rateEventData: RateEventData, data: RowAdapterModel, i: Int, result: DynamicApiResult) {
        // No result under this tile's key means there is nothing to show yet, and the function
        // returns without touching the bar.
        val rate = result.optionData[rateEventData.getRateApi + data.items[i].serverId] ?: return
        // The result text is parsed as Rate: a rate of "4.5" gives 4.5, while a null or
        // non-numeric rate gives 0. rb_rate_star is found under fl_dynamic_module through the
        // synthetic accessor.
        fl_dynamic_module.rb_rate_star.rating = Gson().fromJson(rate, Rate::class.java).rate?.toFloatOrNull() ?: 0f
    }
}

// Tiles of the horizontal and vertical lists open like simple tiles.
private fun horizontalHolderClickListener(tile: TileAdapterModel): View.OnClickListener = SimpleHolderClickListener(tile)

/**
 * Shares SimpleHolderClickListener with horizontal tiles, so vertical tiles open just as simple
 * tiles do.
 */
private fun verticalHolderClickListener(tile: TileAdapterModel): View.OnClickListener = SimpleHolderClickListener(tile)

// The template adapter's one row kind: every TileAdapterModel row is drawn with the template row layout.
private fun templateRowTypeItem(tag: String): MutableMap<String, Int>? = mutableMapOf(tag to R.layout.row_template)

/**
 * Returns the tag for TileAdapterModel items and null for anything else. Together with
 * templateRowTypeItem's map for the same tag, this picks row_template for every tile.
 */
private fun bindTemplateRowType(tag: String): (Any) -> String? = { if (it is TileAdapterModel) tag else null }

// setFont in the two receiver forms the holders call it in.
private fun Context.setFont(view: TextView, font: String) = setFont(this, view, font)

/**
 * Lets a TextView set its own font using its own context; both wrappers call the three-argument
 * setFont imported from the extension package.
 */
private fun TextView.setFont(font: String) = setFont(context, this, font)

// A template answer: an array of rows.
private fun JSONArray.toList() = (0 until length()).map { Gson().fromJson(get(it).toString(), TileAdapterModel::class.java) }
