package org.welvoria.school.controller.extention

import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventDataModels.FileEventData
import org.greenrobot.eventbus.EventBus

/**
 * Steps run in a fixed order: shortcut reload, then the prerequisite and price gates (which return
 * early), then click logging, then dispatch by event type.
 */
fun eventClick(itemTile: TileAdapterModel) {

    // A shortcut tile with data reloads the shortcut tiles first
    if (itemTile.event == AppSchema.instance.shortcut && itemTile.eventData != "0") {
        readyShortcutTiles()
    }

    // The prerequisite gate is checked before price. A locked tile only shows its description; it
    // is never logged or dispatched.
    if (itemTile.preReqId > 0) {
        Toast.makeText(
            MApp.applicationContext(),
            itemTile.description,
            Toast.LENGTH_LONG
        ).show()
        return

    } else if (itemTile.price > 0) {
        // A paid tile posts a buy event and returns, so it never reaches the click log or the
        // dispatch below.
        EventBus.getDefault().post(Event(AppSchema.instance.buy, itemTile))
        return

    } else {
        // The click row is written only while the tile's clicked flag is false.
        if(!itemTile.clicked){
            val log = LogTiles()
            log.tileId = itemTile.serverId
            log.type = "click"
            // Launched on Main with the insert switched to IO, so the database write stays off the
            // main thread. GlobalScope ties this to no screen's lifecycle.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    MApp.database!!.logDao.insertAndUpdate(log)
                }
            }
        }
    }

    // Disabled tiles skip setLogs but still reach their own branch in the dispatch below.
    if (itemTile.event !=  AppSchema.instance.disabled){
        setLogs(itemTile.serverId.toString())
    }

    // Branches are matched in order against AppSchema values and a few literal strings; the first
    // match wins. Unknown event types fall through to an empty consume.
    when (itemTile.event) {
        //1
        AppSchema.instance.simple -> {
            consume {
                // A description of "0" resets homeId and zeroes the tile's own serverId before
                // posting, so subscribers receive serverId 0.
                if (itemTile.description == "0") {
                    AppSchema.instance.homeId = "0"
                    itemTile.serverId = 0
                } else {
                    AppSchema.instance.homeId = itemTile.serverId.toString()
                }

                EventBus.getDefault().post(Event(AppSchema.instance.simple, itemTile))
            }
        }

        //2
        "shortcut" -> {
            consume {
                EventBus.getDefault().post(Event("shortcut", itemTile))
            }
        }

        //3
        "Fragment" -> {
            EventBus.getDefault().post(Event("Fragment", itemTile))
        }

        //4
        AppSchema.instance.formBuilder -> {
            consume {
                // Stored globally before posting so the form subscriber can read it from
                // AppSchema.
                AppSchema.instance.formBuilderData = itemTile.eventData
                EventBus.getDefault().post(Event(AppSchema.instance.formBuilder, itemTile))
            }
        }

        //5
        AppSchema.instance.rate -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.rate, itemTile))
            }
        }

        //6
        AppSchema.instance.reservation -> {
            consume {
                // homeId is set before the post, so the reservation subscriber sees the new value.
                AppSchema.instance.homeId = itemTile.serverId.toString()
                EventBus.getDefault().post(Event(AppSchema.instance.reservation, itemTile))
            }
        }

        //7
        AppSchema.instance.file -> {
            consume {
                try {
                    // eventData must be a JSON array of FileEventData, and only the first entry is
                    // used. Malformed JSON or an empty array throws here and lands in the catch
                    // below.
                    val fileData = Gson().fromJson(
                        itemTile.eventData,
                        Array<FileEventData>::class.java
                    ).toList()

                    // contentType is matched by substring, so the order of the checks below
                    // decides which type wins.
                    val fileAddress = fileData[0].contentType
                    val fileName = fileData[0].fileName

                    // A null or empty file name ends the handling with no feedback.
                    if (!fileName.isNullOrEmpty()) {

                        when {

                            // Video is tested before connectivity, so it is dispatched even
                            // offline. Every other type needs the network.
                            fileAddress.contains(AppSchema.instance.videosExtension) -> {
                                EventBus.getDefault().post(
                                    Event(
                                        AppSchema.instance.videoExtension,
                                        itemTile
                                    )
                                )
                            }
                            isNetworkAvailable(MApp.applicationContext()) -> {
                                when {
                                    fileAddress.contains(AppSchema.instance.audioExtension) -> {
                                        EventBus.getDefault().post(
                                            Event(
                                                AppSchema.instance.audioExtension,
                                                itemTile
                                            )
                                        )
                                    }
                                    fileAddress.contains(AppSchema.instance.pdfExtension) -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            AppSchema.instance.pdfFile
                                        )
                                    }

                                    fileAddress.contains(AppSchema.instance.imageExtention) -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            AppSchema.instance.imageFile
                                        )
                                    }
                                    // Epub passes the extension string itself as the kind, unlike
                                    // pdf and image, which pass file-kind constants.
                                    fileAddress.contains(AppSchema.instance.epubExtension) -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            AppSchema.instance.epubExtension
                                        )
                                    }
                                    else -> {
                                        // An unrecognised content type is passed on as the kind
                                        // unchanged.
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            fileAddress
                                        )
                                    }
                                }
                            }

                            else -> {
                                // Offline and not a video: a message event is posted instead of
                                // opening the file.
                                EventBus.getDefault().post(
                                    PushEvent(
                                        AppSchema.instance.showMessage,
                                        MApp.applicationContext().getString(R.string.internet_error)
                                    )
                                )
                            }
                        }
                    }

                } catch (e: java.lang.Exception) {
                    // Any failure while parsing or dispatching is only logged; the user sees
                    // nothing.
                    Log.d("error_Ss", e.message)
                }
            }
        }

        //8
        AppSchema.instance.exFile -> {
            EventBus.getDefault().post(Event(AppSchema.instance.exFile, itemTile))
        }

        //9
        AppSchema.instance.question -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.question, itemTile))
            }
        }

        //10
        AppSchema.instance.practice -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.practice, itemTile))
            }
        }

        //11
        AppSchema.instance.qRCode -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.qRCode, itemTile))
            }
        }

        //12
        AppSchema.instance.toast -> {
            consume {
                Toast.makeText(
                    MApp.applicationContext(),
                    itemTile.eventData,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        //13
        AppSchema.instance.showFavorites -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.showFavorites, itemTile))
            }
        }

        //14
        AppSchema.instance.showBookmarks -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.showBookmarks, itemTile))
            }
        }

        //15
        AppSchema.instance.exlink -> {
            consume {
                if (isNetworkAvailable(MApp.applicationContext())) {
                    openUrlInChrome(MApp.applicationContext(), itemTile.eventData)
                } else {
                    // Requires AppSchema.instance.activityContext to be set; the !! throws
                    // otherwise.
                    showMessage(
                        AppSchema.instance.activityContext!!,
                        null,
                        MApp.applicationContext().getString(R.string.internet_error),
                        MApp.applicationContext().getString(R.string.yes),
                        null,
                        null
                    )
                }

            }
        }

        //16
        AppSchema.instance.link -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.link, itemTile))
            }
        }

        //17
        AppSchema.instance.html -> {
            consume {
                if (isNetworkAvailable(MApp.applicationContext())) {
                    EventBus.getDefault().post(Event(AppSchema.instance.html, itemTile))
                } else {
                    // Same offline dialog as the external link branch, with the same
                    // activityContext requirement.
                    showMessage(
                        AppSchema.instance.activityContext!!,
                        null,
                        MApp.applicationContext().getString(R.string.internet_error),
                        MApp.applicationContext().getString(R.string.yes),
                        null,
                        null
                    )
                }
            }
        }

        //18
        AppSchema.instance.gallery -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.gallery, itemTile))
            }
        }

        //19
        AppSchema.instance.feedBack -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.feedBack, itemTile))
            }
        }

        //20
        AppSchema.instance.stream -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.stream, itemTile))
            }
        }

        //21
        AppSchema.instance.back -> {
            // Posts a PushEvent without the tile rather than an Event.
            EventBus.getDefault().post(PushEvent(AppSchema.instance.onBackPress))
        }

        //22
        AppSchema.instance.dial -> {
            consume {
                openDialer(MApp.applicationContext(), itemTile.eventData)
            }
        }

        //23
        AppSchema.instance.forum -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.forum, itemTile))
            }
        }

        //24
        AppSchema.instance.disabled -> {
            // Disabled tiles are still dispatched, only without the setLogs call above.
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.disabled, itemTile))
            }
        }

        //25
        AppSchema.instance.invitation -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.invitation, itemTile))
            }
        }

        //26
        AppSchema.instance.simpleLive -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.simpleLive, itemTile))
            }
        }

        //27
        AppSchema.instance.request -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.request, itemTile))
            }
        }

        //28
        AppSchema.instance.upload -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.upload, itemTile))
            }
        }

        //29
        "Surveys" -> {
            consume {
                EventBus.getDefault().post(Event("Surveys", itemTile))
            }
        }

        else -> consume { }
    }
}
