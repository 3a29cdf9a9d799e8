package org.welvoria.school.model.flashCard

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One flash card: front and back text, image and voice, parsed from a card tile's eventData and
 * stored in flash_cards_table.
 */
@Entity(tableName = "flash_cards_table")
class FlashCardItem {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var frontTitle: String? = ""
    var frontSubtitle: String? = ""
    var frontText: String? = ""
    var frontImage: String? = null
    var frontVoice: String? = null
    var backText: String? = ""
    var backImage: String? = null
    var backVoice: String? = null
}
