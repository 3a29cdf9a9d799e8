/*
 * Holds string constants shared inside the module: command names, font asset paths, screen or item
 * type names and log keys. Callers compare against these values, so a changed value must also
 * change in every place that sends or matches it.
 */
package org.welvoria.school.model.constants

/**
 * Each command value here equals its own constant name; code that matches on the literal string
 * rather than on the constant stops working if only one of the two is renamed.
 */
internal const val PLAY_VIDEO = "PLAY_VIDEO"
internal const val PLAY_BEFORE_VIDEO = "PLAY_BEFORE_VIDEO"
internal const val COMMENT_ON_BEFORE_VIDEO = "COMMENT_ON_BEFORE_VIDEO"
internal const val PLAY_MUSIC_PLAYER = "PLAY_MUSIC_PLAYER"
internal const val PAUSE_MUSIC_PLAYER = "PAUSE_MUSIC_PLAYER"
internal const val CLOSE_MUSIC_PLAYER = "CLOSE_MUSIC_PLAYER"
internal const val SET_REGISTER_CODE = "SET_REGISTER_CODE"
internal const val BACK_AND_PAYMENT = "BACK_AND_PAYMENT"
/**
 * Font paths are relative to the assets folder, and asset names are case-sensitive on device.
 * peyda-light and peyda-extralight are lower case while the other Peyda files start with a capital
 * letter, so each file in assets must match its path letter for letter.
 */
internal const val FONT_PEYDA_LIGHT = "Fonts/peyda-light.ttf"
internal const val FONT_PEYDA_BLACK = "Fonts/Peyda-Black.ttf"
internal const val FONT_PEYDA_MEDIUM = "Fonts/Peyda-Medium.ttf"
internal const val FONT_PEYDA_SEMI_BOLD = "Fonts/Peyda-SemiBold.ttf"
internal const val FONT_PEYDA_REGULAR = "Fonts/Peyda-Regular.ttf"
internal const val FONT_PEYDA_BOLD = "Fonts/Peyda-Bold.ttf"
internal const val FONT_PEYDA_THIN = "Fonts/Peyda-Thin.ttf"
internal const val FONT_PEYDA_EXTRA_BOLD = "Fonts/Peyda-ExtraBold.ttf"
internal const val FONT_PEYDA_EXTRA_LIGHT = "Fonts/peyda-extralight.ttf"
internal const val FONT_PATH_DEFAULT = "Fonts/sh_normal.ttf"
/**
 * This is a command name like those at the top, even though it sits among the font paths.
 */
internal const val INIT_PROFILE_ACCESS_LIST = "INIT_PROFILE_ACCESS_LIST"
internal const val FONT_PATH_BOLD = "Fonts/sh_bold.ttf"
internal const val FONT_PATH_SANS = "Fonts/IRANSansWeb_Light.ttf"
internal const val FONT_PATH_SANS_BOLD = "Fonts/IRANSans_Bold.ttf"
internal const val FONT_PATH_DN = "Fonts/IRANSansDN.ttf"
internal const val FONT_PATH_DN_BOLD = "Fonts/IRANSansDN_Bold.ttf"
/**
 * From here the values switch to capitalized words such as Shopping or ReceiptCart instead of
 * upper snake case, so matching must use these exact strings.
 */
internal const val FRAGMENT_EVENT = "Fragment"
internal const val SHOPPING = "Shopping"
internal const val RECEIPT_CART = "ReceiptCart"
internal const val ADD_TO_SHOPPING = "AddToShopping"
internal const val WALLET = "Wallet"
internal const val INVITE = "Invite"
internal const val FLASH_ITEM = "FlashItem"
internal const val CLICK_MIDDLE = "ClickMiddle"
internal const val MIDDLE_IMAGE = "MiddleImage"
internal const val FLASH_CARD = "FlashCard"
internal const val SURVEYS = "Surveys"
internal const val VOTE_ITEM = "VoteItem"
internal const val MIDDLE_SLIDER = "MiddleSlider"
/**
 * The four LOG_ values repeat their own constant names, like the command names above.
 */
internal const val LOG_TYPE = "LOG_TYPE"
internal const val LOG_DATA = "LOG_DATA"
internal const val LOG_TILE_ID = "LOG_TILE_ID"
internal const val LOG_TITLE = "LOG_TITLE"
internal const val SHOPPING_FACTORS = "ShoppingFactors"
/**
 * The header, JavaScript and soft input commands below again use values equal to their constant
 * names.
 */
internal const val SET_HEADER_TITLE = "SET_HEADER_TITLE"
internal const val SET_HEADER_ADD_HISTORY = "SET_HEADER_ADD_HISTORY"
internal const val SEND_HEADERS_INFO_TO_JS = "SEND_HEADERS_INFO_TO_JS"
internal const val HIDE_HEADER_FULL_SCREEN_VIDEO = "HIDE_HEADER_FULL_SCREEN_VIDEO"
internal const val SHOW_HEADER_CLOSE_FROM_VIDEO = "SHOW_HEADER_CLOSE_FROM_VIDEO"
internal const val SET_SOFT_INPUT_ADJUST_NOTHING = "SET_SOFT_INPUT_ADJUST_NOTHING"
internal const val SET_SOFT_INPUT_ADJUST_PAN = "SET_SOFT_INPUT_ADJUST_PAN"
