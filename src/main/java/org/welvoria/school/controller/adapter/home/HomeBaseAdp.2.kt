package org.welvoria.school.controller.adapter.home

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Model.NameValue
import ir.hamiResane.lib.TemplateServiceStatus
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.partial_rate_bar.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.callRateApi
import org.welvoria.school.controller.extention.callTemplateApi
import org.welvoria.school.controller.extention.checkImgUrl
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.templateDataProcess
import org.welvoria.school.controller.service.CacheDataSourceFactory
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.rate.RateEventData
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.ScrollMode
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.json.JSONArray

/**
 * View holder for one home row. bindData walks the row's tiles and, for each one, switches the
 * shared views (slider, rc_cat_row, dynamic module) to match the tile's event type.
 */
class HomeBaseAdp(containerView: View) : MoreViewHolder<RowAdapterModel>(containerView),
    LayoutContainer {

    class SimpleAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            // A local lazy delegate is read once, on return, so every initAdapter call builds and
            // attaches a fresh MoreAdapter. Nothing is cached between calls.
            val simpleAdapter by lazy {
                // Every registration and bind helper here gets the same tag, so these configs stay
                // apart from the other adapter kinds.
                var tag = "tag_simple_recycler"
                var listRegisterConfig: ArrayList<MutableMap<String, @LayoutRes Int>?> = arrayListOf()
                listRegisterConfig.add(simpleRowTypeItem(tag))
                listRegisterConfig.add(scrollHorizontalRowTypeItem(tag))
                listRegisterConfig.add(scrollVerticalRowTypeItem(tag))
                listRegisterConfig.add(templateRowTypeItem(tag))
                listRegisterConfig.add(rateRowTypeItem(tag))
                listRegisterConfig.add(formTypeItem(tag))


                MoreAdapter(configLayoutToAdapter = listRegisterConfig).apply {
                    // Bind data for each item view type
                    addEvent(bindSimpleRowType(tag), SimpleBaseHolder::class.java)
                    addEvent(bindScrollHorizontalRowType(tag), HomeListHorizontalAdapter.HorizontalBaseHolder::class.java)
                    addEvent(bindScrollVerticalRowType(tag), HomeListVerticalAdapter.VerticalBaseHolder::class.java)
                    addEvent(bindTemplateRowType(tag), TemplateHolder::class.java)
                    addEvent(bindRateRowType(tag), RateBarHolder::class.java)


                    // Inject some you want to attach object
                    inject(SimpleRecyclerInject())
                    inject(HomeListHorizontalInject())
                    inject(HomeListVerticalInject())
                    injectList(TemplateInject())
                    injectList(RateBarInject())

                    attachTo(rc_view)
                }
            }
            return simpleAdapter
        }


    }

    class ScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val scrollHorizontalAdapter by lazy {
                val tag = "tag_simple_horizontal_recycler"
                val listRegisterConfig: ArrayList<MutableMap<String, @LayoutRes Int>?> = arrayListOf()
                listRegisterConfig.add(scrollHorizontalRowTypeItem(tag))
                listRegisterConfig.add(scrollVerticalRowTypeItem(tag))
                listRegisterConfig.add(templateRowTypeItem(tag))
                listRegisterConfig.add(   formTypeItem(tag))


                MoreAdapter(configLayoutToAdapter = listRegisterConfig).apply {
                    // Bind data for each item view type
                    addEvent(bindScrollHorizontalRowType(tag), HomeListHorizontalAdapter.HorizontalBaseHolder::class.java)
                    addEvent(bindScrollVerticalRowType(tag), HomeListVerticalAdapter.VerticalBaseHolder::class.java)
                    addEvent(bindTemplateRowType(tag), TemplateHolder::class.java)
                    addEvent(bindRateRowType(tag), RateBarHolder::class.java)

                    // Inject some you want to attach object
                    inject(HomeListHorizontalInject())
                    inject(HomeListVerticalInject())
                    injectList(TemplateInject())
                    injectList(RateBarInject())

                    attachTo(rc_view)
                }
            }
            return scrollHorizontalAdapter
        }


    }

    class TemplateAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val templateAdapter by lazy {
                val tag = "tag_simple_template"
                val listRegisterConfig: ArrayList<MutableMap<String, @LayoutRes Int>?> = arrayListOf()
                listRegisterConfig.add(scrollHorizontalRowTypeItem(tag))
                listRegisterConfig.add(scrollVerticalRowTypeItem(tag))
                listRegisterConfig.add(templateRowTypeItem(tag))
                listRegisterConfig.add(rateRowTypeItem(tag))
                listRegisterConfig.add(   formTypeItem(tag))


                MoreAdapter(configLayoutToAdapter = listRegisterConfig).apply {
                    // Bind data for each item view type
                    addEvent(bindScrollHorizontalRowType(tag), HomeListHorizontalAdapter.HorizontalBaseHolder::class.java)
                    addEvent(bindScrollVerticalRowType(tag), HomeListVerticalAdapter.VerticalBaseHolder::class.java)
                    addEvent(bindTemplateRowType(tag), TemplateHolder::class.java)
                    addEvent(bindRateRowType(tag), RateBarHolder::class.java)


                    // Inject some you want to attach object
                    inject(HomeListHorizontalInject())
                    inject(HomeListVerticalInject())
                    injectList(TemplateInject())
                    injectList(RateBarInject())

                    attachTo(rc_view)
                }
            }
            return templateAdapter
        }


    }

    class FormBuilderAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            // This is the only adapter kind that binds FormEditTextHolder for form rows.
            val formBuilderAdapter by lazy {
                val tag = "tag_form_builder"
                val listRegisterConfig: ArrayList<MutableMap<String, @LayoutRes Int>?> = arrayListOf()
                listRegisterConfig.add(scrollHorizontalRowTypeItem(tag))
                listRegisterConfig.add(scrollVerticalRowTypeItem(tag))
                listRegisterConfig.add(   formTypeItem(tag))
                listRegisterConfig.add(templateRowTypeItem(tag))



                MoreAdapter(configLayoutToAdapter = listRegisterConfig).apply {
                    // Bind data for each item view type
                    addEvent(bindScrollHorizontalRowType(tag), HomeListHorizontalAdapter.HorizontalBaseHolder::class.java)
                    addEvent(bindScrollVerticalRowType(tag), HomeListVerticalAdapter.VerticalBaseHolder::class.java)
                    addEvent(bindFormRowType(tag), FormEditTextHolder::class.java)
                    addEvent(bindTemplateRowType(tag), TemplateHolder::class.java)


                    // Inject some you want to attach object
                    inject(HomeListHorizontalInject())
                    inject(HomeListVerticalInject())
                    injectList(TemplateInject())

                    attachTo(rc_view)
                }
            }
            return formBuilderAdapter
        }


    }

    class RollAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            // This is the only adapter kind that registers the roulette layout and injects
            // RollInject.
            val rollAdapter by lazy {
                val tag = "tag_roll"
                val listRegisterConfig: ArrayList<MutableMap<String, @LayoutRes Int>?> = arrayListOf()
                listRegisterConfig.add(scrollHorizontalRowTypeItem(tag))
                listRegisterConfig.add(scrollVerticalRowTypeItem(tag))
                listRegisterConfig.add(rouletteRowTypeItem(tag))
                listRegisterConfig.add(   formTypeItem(tag))



                MoreAdapter(configLayoutToAdapter = listRegisterConfig).apply {
                    // Bind data for each item view type
                    addEvent(bindScrollHorizontalRowType(tag), HomeListHorizontalAdapter.HorizontalBaseHolder::class.java)
                    addEvent(bindScrollVerticalRowType(tag), HomeListVerticalAdapter.VerticalBaseHolder::class.java)
                    addEvent(bindRollRowType(tag), RollHolder::class.java)


                    // Inject some you want to attach object
                    inject(HomeListHorizontalInject())
                    inject(HomeListVerticalInject())
                    injectList(RollInject())

                    attachTo(rc_view)
                }
            }
            return rollAdapter
        }


    }

    override fun bindData(data: RowAdapterModel, payloads: List<Any>) {
        // This adapter is built and attached before the loop so the fallback branch at the end has
        // something to load into. Later branches may attach their own adapter to the same
        // rc_cat_row.
        var adapter = SimpleAdapter()
        var adapterSimple = adapter.initAdapter(rc_cat_row)
        adapterSimple.removeAllData()
        // AppSchema keeps one shared currentPosition, so whichever row bound last wins.
        AppSchema.getInstance().currentPosition = adapterPosition
        Log.d("ScrollPosition", "Bind_" + AppSchema.getInstance().currentPosition)

        // Every item is cast to TileAdapterModel. Any other item type throws ClassCastException.
        for (i in data.items.indices) {
            // Both the configured slider event and the literal "MiddleSlider" take the slider
            // path. Only the latter is registered in AppSchema below.
            if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().slider ||
                ((data.items[i]) as TileAdapterModel).event == "MiddleSlider"
            ) {
                //  Slider
                if ((data.items[i] as TileAdapterModel).childs!!.isNotEmpty()) {

                    // The slider takes the tile's exact size. The shimmer placeholder below is 85%
                    // of it, truncated: a 400x250 tile gives a 340x212 shimmer.
                    img_slider_home.layoutParams = RelativeLayout.LayoutParams(
                        (data.items[i] as TileAdapterModel).tileImageWidth,
                        (data.items[i] as TileAdapterModel).tileImageHeight)
                    shimmer_slider_content.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        width =
                            (((data.items[i] as TileAdapterModel).tileImageWidth * 0.85)).toInt()
                        height =
                            (((data.items[i] as TileAdapterModel).tileImageHeight * 0.85)).toInt()
                    }
                    shimmer_slider_holder.visibility = View.VISIBLE

                    isShow(true, img_slider_home)
                    isShow(false, rc_cat_row)

                    val sliderUrl = mutableListOf<String>()
                    val mp4List = mutableListOf<String>()
                    var isVideo = false

                    // One cover URL containing ".mkv" or ".mp4" anywhere switches the whole slider
                    // to the cache-backed video path, image entries included.
                    for (j in 0 until (data.items[i] as TileAdapterModel).childs!!.size) {
                        if ((data.items[i] as TileAdapterModel).childs!![j].coverUrl.contains(".mkv") ||
                            (data.items[i] as TileAdapterModel).childs!![j].coverUrl.contains(".mp4")) {
                            isVideo = true
                        }
                        // URLs keep the order of childs, so the index passed to a slider click
                        // maps back to the same child.
                        sliderUrl.add((data.items[i] as TileAdapterModel).childs!![j].coverUrl.checkImgUrl())
                    }

                    if (isVideo) {
                        img_slider_home.setImagesUrlByExoCacheDataSource(sliderUrl,
                            shimmer_slider_holder,
                            (data.items[i] as TileAdapterModel).tileImageWidth,
                            (data.items[i] as TileAdapterModel).tileImageHeight,
                            CacheDataSourceFactory())
                    } else {
                        img_slider_home.setImagesUrl(sliderUrl,
                            shimmer_slider_holder,
                            (data.items[i] as TileAdapterModel).tileImageWidth,
                            (data.items[i] as TileAdapterModel).tileImageHeight)
                    }

                    img_slider_home.setOnItemClickListener(getSliderTileClickListener(data, i))
                    // Only a middle slider is stored, keyed by homeId, together with a copy of its
                    // children for later lookup.
                    if (((data.items[i]) as TileAdapterModel).event == "MiddleSlider") {
                        AppSchema.getInstance().middleSlider.put(AppSchema.getInstance().homeId, img_slider_home)
                        AppSchema.getInstance().sliderTiles.put(AppSchema.getInstance().homeId,
                            (data.items[i] as TileAdapterModel).childs!!.toList())
                    }
                }
            } else if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().scrollHorizontal) {
                // scroll horizontal

                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)

                // Drag scrolling is turned off. reverseLayout puts the first item at the far end
                // of the horizontal row.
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

                rc_cat_row.isFocusableInTouchMode = false;

                // Children never take focus.
                rc_cat_row.descendantFocusability =
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS
                var adapterSimpleHorizontal = ScrollHorizontalAdapter()
                val adapterHorizontal = adapterSimpleHorizontal.initAdapter(rc_cat_row)
                adapterHorizontal.removeAllData()

                // The horizontal path loads the whole tile. The vertical path below loads only its
                // childs.
                adapterHorizontal.loadData(data.items[i])

                rc_cat_row.addOnItemTouchListener(horizontalTouchListener())

            } else if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().scrollVertical) {
                // scroll vertical
                val mLayoutManager = LinearLayoutManager(itemView.context)
                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)
                rc_cat_row.layoutManager = mLayoutManager
                mLayoutManager.orientation = RecyclerView.VERTICAL
                mLayoutManager.reverseLayout = true
                rc_cat_row.isNestedScrollingEnabled = false

                var adapterSimpleVertical = verticalAdapter
                // childs is asserted non-null here, as in the slider path. A null throws
                // NullPointerException.
                var childs = (data.items[i] as TileAdapterModel).childs!!
                adapterSimpleVertical.loadData(childs.toList())

            } else if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().template) {
                // template
                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)
                val data1 =
                    Gson().fromJson((data.items[i] as TileAdapterModel).eventData,
                        ThemeEventData::class.java)

                // A missing scrollMode falls back to Vertical. Only the Horizontal value gives a
                // horizontal, reversed list; anything else is vertical and not reversed.
                val scrollMode = data1.scrollMode ?: ScrollMode.Vertical
                val mLayoutManager = LinearLayoutManager(itemView.context)
                mLayoutManager.orientation = if (scrollMode == ScrollMode.Horizontal.value
                ) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
                mLayoutManager.reverseLayout = scrollMode == ScrollMode.Horizontal.value
                rc_cat_row.layoutManager = mLayoutManager
                rc_cat_row.isNestedScrollingEnabled = false
                val recyclerView = rc_cat_row as RecyclerView
                var adapterSimpleTemplate = TemplateAdapter()
                val adapterTemplate = adapterSimpleTemplate.initAdapter( rc_cat_row)

                var templateId = ""
                // With an api, the template id comes from createTemplateApi and data is fetched
                // remotely. Without one, the id is the configured templateId and data is built
                // locally below.
                if (!data1.api.isNullOrEmpty()) {
                    templateId = createTemplateApi(data1.api,
                        (data.items[i] as TileAdapterModel).serverId,
                        (data.items[i] as TileAdapterModel).eventData)
                } else {
                    templateId = data1.templateId.toString()
                    val eventDataJson =
                        Gson().fromJson<JsonObject>((data.items[i] as TileAdapterModel).eventData,
                            JsonObject::class.java)
                    var parentsModel = ArrayList<JsonObject>()
                    if (eventDataJson.has("PrevTemplate")) {
                        // PrevTemplate must be numeric, or asInt throws. A parent is only used
                        // when its result is already cached in templateAdapterResult.
                        val prevId = eventDataJson.get("PrevTemplate").asInt
                        if (AppSchema.getInstance().templateAdapterResult.containsKey(prevId)) {
                            var parentJson = AppSchema.getInstance().templateAdapterResult.get(
                                prevId) as String;
                            val jsonTemplateData =
                                Gson().fromJson<JsonObject>(parentJson, JsonObject::class.java)
                            parentsModel.add(jsonTemplateData)
                        }
                    }
                    templateDataProcess((data.items[i] as TileAdapterModel).serverId,
                        data1,
                        templateId,
                        data1.templateId,
                        parentsModel.toTypedArray() as Array<out JsonObject>,
                        (data.items[i] as TileAdapterModel).title,
                        (data.items[i] as TileAdapterModel).coverUrl)
                }
                var nameValueAdapter = NameValue()
                // The adapter key is templateId followed by serverId as plain text. For example,
                // "12" and "7" give "127". The same key is used for the status lookup and the
                // polled result.
                nameValueAdapter.name = templateId + (data.items[i] as TileAdapterModel).serverId
                nameValueAdapter.value = adapterTemplate
                // The existing registration is removed first, so each status branch below decides
                // afresh whether to add it.
                AppSchema.getInstance().dynamicApiAdapters.remove(nameValueAdapter)
                // Pending: register only and wait for the call in flight. Failure: register and
                // call again. Unknown key: register and make the first call. Any other status:
                // neither register nor call.
                if (!data1.api.isNullOrEmpty()) {
                    if (AppSchema.getInstance().dynamicWebServices.containsKey(templateId + (data.items[i] as TileAdapterModel).serverId)) {
                        if (AppSchema.getInstance().dynamicWebServices.get(
                                templateId + (data.items[i] as TileAdapterModel).serverId) == TemplateServiceStatus.Pending) {
                            AppSchema.getInstance().dynamicApiAdapters.add(nameValueAdapter)
                        } else if (AppSchema.getInstance().dynamicWebServices.get(
                                templateId + (data.items[i] as TileAdapterModel).serverId) == TemplateServiceStatus.Failure) {
                            AppSchema.getInstance().dynamicApiAdapters.add(nameValueAdapter)
                            callTemplateApi((data.items[i] as TileAdapterModel).serverId,
                                data1,
                                data1.method ?: ApiMethod.Get.name,
                                templateId,
                                data1.templateId,
                                (data.items[i] as TileAdapterModel).title,
                                (data.items[i] as TileAdapterModel).coverUrl)
                        }
                    } else {
                        AppSchema.getInstance().dynamicApiAdapters.add(nameValueAdapter)
                        callTemplateApi((data.items[i] as TileAdapterModel).serverId,
                            data1,
                            data1.method ?: ApiMethod.Get.name,
                            templateId,
                            data1.templateId,
                            (data.items[i] as TileAdapterModel).title,
                            (data.items[i] as TileAdapterModel).coverUrl)
                    }
                }
                var oldResult = DynamicApiResult()
                // Polls every 500 ms off the main thread. The only way out of the loop is this
                // template's key appearing in optionData.
                GlobalScope.launch(Dispatchers.IO) {
                    while (true) {
                        // A UI update is posted only when the shared result has changed since the
                        // last snapshot.
                        if (oldResult.isChanged(ApiProcess.getInstance().templateApiResult?.get())) {
                            // The runnable reads oldResult when it runs, not when it was posted,
                            // so it may see a newer snapshot.
                            oldResult = ApiProcess.getInstance().templateApiResult!!.get()
                            val runnable = Runnable {
                                val resultLayoutManager = LinearLayoutManager(itemView.context)
                                resultLayoutManager.orientation =
                                    if (scrollMode == ScrollMode.Horizontal.value) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
                                resultLayoutManager.reverseLayout =
                                    scrollMode == ScrollMode.Horizontal.value
                                recyclerView.layoutManager = resultLayoutManager
                                try {
                                    // A missing or empty result leaves the list unchanged.
                                    // Malformed JSON is caught and also leaves it unchanged.
                                    val result =
                                        oldResult.optionData[templateId + (data.items[i] as TileAdapterModel).serverId]
                                    if (result != null && !result.equals("")) {
                                        val jsonResult = JSONArray(result)
                                        adapterTemplate.loadData(jsonResult.toList())
                                    }
                                } catch (e: Exception) {

                                }
                            }
                            // RecyclerView and its adapter are touched only on the main looper,
                            // never from this IO coroutine.
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post(runnable)
                        }
                        // Stop polling once the result for this template has arrived
                        if (oldResult.optionData.containsKey(templateId + (data.items[i] as TileAdapterModel).serverId)) {
                            break
                        }
                        Thread.sleep(500)
                    }
                }

            } else if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().liveRate) {

                isShow(false, img_slider_home)
                isShow(false, rc_cat_row)
                isShow(true, fl_dynamic_module)
                isShow(true, img_row_frg)
                (data.items[i] as TileAdapterModel).eventData =
                    "{\"setApi\":\"\",\"getAip\":\"test api\"}"

                // eventData was overwritten just above, so this always parses that fixed literal,
                // whatever the server sent.
                val data1 =
                    Gson().fromJson((data.items[i] as TileAdapterModel).eventData,
                        RateEventData::class.java)

                img_row_frg.layoutParams =
                    RelativeLayout.LayoutParams((data.items[i] as TileAdapterModel).tileImageWidth,
                        (data.items[i] as TileAdapterModel).tileImageHeight)
                img_row_frg.scaleType = ImageView.ScaleType.FIT_XY
                img_row_frg.loadImage(MApp.applicationContext(),
                    (data.items[i] as TileAdapterModel).coverUrl,
                    null,
                    img_row_frg)
                // Inflated without a parent, so layout params on the root of partial_rate_bar are
                // not applied.
                val rateLayout = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.partial_rate_bar, null)
                rateLayout.tv_rate_title.text = (data.items[i] as TileAdapterModel).title
                // The rating bar itself, not an adapter, is what gets registered for the rate
                // result.
                val ratingBar = rateLayout.rb_rate_star
                fl_dynamic_module.addView(rateLayout)
                fl_dynamic_module.setOnClickListener(getRateBarClickListener(data, i))
                ll_cat_row.setOnClickListener(getRowClickListener(data, i))


                var nameValuePageAdapter = NameValue()
                // The key is getRateApi followed by serverId, and it must match the key the
                // polling loop below waits for.
                nameValuePageAdapter.name = data1.getRateApi + (data.items[i] as TileAdapterModel).serverId
                nameValuePageAdapter.value = ratingBar
                AppSchema.getInstance().dynamicApiAdapters.remove(nameValuePageAdapter)
                // Same status rules as the template path: Pending waits, Failure retries, unknown
                // calls once, any other status does nothing.
                if (AppSchema.getInstance().dynamicWebServices.containsKey((data1.getRateApi + (data.items[i] as TileAdapterModel).serverId))) {

                    if (AppSchema.getInstance().dynamicWebServices.get((data1.getRateApi + (data.items[i] as TileAdapterModel).serverId)) == TemplateServiceStatus.Pending) {
                        AppSchema.getInstance().dynamicApiAdapters.add(nameValuePageAdapter)
                    } else if (AppSchema.getInstance().dynamicWebServices.get(
                            (data1.getRateApi + (data.items[i] as TileAdapterModel).serverId)) ==
                        TemplateServiceStatus.Failure
                    ) {
                        AppSchema.getInstance().dynamicApiAdapters.add(nameValuePageAdapter)
                        callRateApi((data.items[i] as TileAdapterModel).serverId,
                            data1.getRateApi)
                    }
                } else {
                    AppSchema.getInstance().dynamicApiAdapters.add(nameValuePageAdapter)
                    callRateApi((data.items[i] as TileAdapterModel).serverId, data1.getRateApi)
                }
                var oldResult = DynamicApiResult()
                // Same 500 ms polling as the template path. It stops only when this rate key shows
                // up in optionData.
                GlobalScope.launch(Dispatchers.IO) {
                    while (true) {
                        if (oldResult.isChanged(ApiProcess.getInstance().rateApiResult?.get())) {
                            oldResult = ApiProcess.getInstance().rateApiResult!!.get()
                            val runnable = Runnable {
                                launchRateLoad(this, data1, data, i, oldResult)
                            }
                            val mainHandler = Handler(Looper.getMainLooper())
                            // launchRateLoad runs on the main looper because it updates views.
                            mainHandler.post(runnable)
                        }
                        // Stop polling once the rate result has arrived
                        if (oldResult.optionData.containsKey(data1.getRateApi + (data.items[i] as TileAdapterModel).serverId)) {
                            break
                        }
                        Thread.sleep(500)
                    }
                }
            } else if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().formElement) {

                isShow(false, img_slider_home)
                isShow(true, rc_cat_row)


                // Form rows lay out horizontally and reversed, but unlike the fallback they keep
                // normal scrolling.
                rc_cat_row.layoutManager =
                    LinearLayoutManager(itemView.context).apply {
                        orientation = RecyclerView.HORIZONTAL
                        reverseLayout = true
                    }

                rc_cat_row.setHasFixedSize(true)
                rc_cat_row.isNestedScrollingEnabled = false

                var adapterFormBuilder = FormBuilderAdapter()
                val adapterForm = adapterFormBuilder.initAdapter(rc_cat_row)
                // Both the backing list and the adapter data are emptied before the tile is
                // loaded.
                adapterForm.list.clear()
                adapterForm.removeAllData()

                adapterForm.loadData(data.items[i])

            } else if (((data.items[i]) as TileAdapterModel).event == AppSchema.getInstance().rouletteEvent) {
                // roulette
                isShow(false, img_slider_home)

                isShow(true, rc_cat_row)
                isShow(true, img_row_frg)
                // The roulette entries for this serverId are reset to null and not answered before
                // the new adapter exists. Every bind therefore starts the roulette unanswered.
                AppSchema.getInstance().rollAdapter.put((data.items[i] as TileAdapterModel).serverId,
                    null)
                AppSchema.getInstance().rollAdapterData.put((data.items[i] as TileAdapterModel).serverId,
                    null)
                AppSchema.getInstance().rollAdapterAnswered.put((data.items[i] as TileAdapterModel).serverId,
                    false)
                img_row_frg.layoutParams =
                    RelativeLayout.LayoutParams((data.items[i] as TileAdapterModel).tileImageWidth,
                        (data.items[i] as TileAdapterModel).tileImageHeight)
                img_row_frg.scaleType = ImageView.ScaleType.FIT_XY
                img_row_frg.loadImage(MApp.applicationContext(),
                    (data.items[i] as TileAdapterModel).coverUrl,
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
                // The entries are filled only after the adapter is attached and emptied, so
                // whatever reads them gets this bind's adapter and tile.
                AppSchema.getInstance().rollAdapter.put((data.items[i] as TileAdapterModel).serverId,
                    adapterRoll)
                AppSchema.getInstance().rollAdapterData.put((data.items[i] as TileAdapterModel).serverId,
                    (data.items[i] as TileAdapterModel))
                AppSchema.getInstance().rollAdapterAnswered.put((data.items[i] as TileAdapterModel).serverId,
                    false)
                adapterRoll.loadData(data.items[i])
            } else {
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
                adapterSimple.loadData(data.items[i])


            }
        }
    }





}
