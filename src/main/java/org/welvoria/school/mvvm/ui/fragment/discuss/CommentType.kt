package org.welvoria.school.mvvm.ui.fragment.discuss

/**
 * Forum message kinds, sent and stored as value. The adapter's names (PHOTO, AUDIO, FILE) and the
 * fragment's (IMAGE, VOICE, DOCUMENT) name the same kinds, so each pair shares one value.
 */
enum class CommentType(val value: Int) {
    SYSTEM(-1),
    TEXT(0),
    PHOTO(1),
    IMAGE(1),
    AUDIO(2),
    VOICE(2),
    FILE(3),
    DOCUMENT(3),
    VIDEO(4)
}
