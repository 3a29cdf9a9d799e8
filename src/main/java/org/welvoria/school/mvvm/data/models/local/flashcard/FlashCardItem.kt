package org.welvoria.school.mvvm.data.models.local.flashcard

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One flash card, read with Gson from a tile's eventData; each side has an optional title,
 * subtitle, HTML text, image and voice.
 */
@Entity(tableName = "flash_cards_table")
data class FlashCardItem(
    @PrimaryKey var id: Int = 0,
    var frontTitle: String? = null,
    var frontSubtitle: String? = null,
    var frontText: String? = null,
    var frontImage: String? = null,
    var frontVoice: String? = null,
    var backText: String? = null,
    var backImage: String? = null,
    var backVoice: String? = null
)
