/*
 * Pairs each constant with its wire name in value, which differs in case and wording from the
 * constant, e.g. MEMBER_ENTER_FORUM is "JoinForum", so lookups must go through value rather than
 * name.
 */
package org.welvoria.school.model.signalr

enum class SignalMethods(val value: String) {
    SYNC("sync"),
    TILES_DATA("tilesArray"),
    TILE_CLICK("tileClick"),
    SHOW_MESSAGE("showMessage"),
    SHOW_VIDEO("showVideo"),
    CLOSE_APP("closeApp"),

    MEMBER_LEFT_FORUM("LeftForum"),
    DISCUSS_ADD_MESSAGE("discussAddMessage"),
    GET_MESSAGE("deliverForumMessage"),
    DISCUSS_ADD_MESSAGE_ARRAY("discussAddMessageArray"),
    GET_SYSTEM_MESSAGE("systemMessage"),
    MEMBER_ENTER_FORUM("JoinForum"),
    GET_ONLINE_MEMBERS("OnlineForum"),
    SUBSCRIBE_TILE_INFO("TileInfo"),
    DELETE_MSG_FORUM("DeleteMsgForum"),
    SUBSCRIBE_EX_FILE_INFO("ExFileInfo"),
    GET_ALL_COMMENTS("getAllComments"),
    GET_SEND_CONFIRM("getSendConfirm"),
    GET_OTHERS_COMMENTS("getOthersComments"),
    SET_SURVEYS("SetSurveys"),
    CHECK_ONLINE("checkOnline"),

    SET_POSITION("setPosition"),
    SEND_MESSAGE("sendForumMessage"),
    GET_DIFF_MESSAGES("getDiffMessage"),
    DELETE_MESSAGE("deleteMessage"),
    ASK_ONLINE_MEMBERS("askOnlineMembers"),
    REQUEST_DELETE_MESSAGE("RequestDeleteMsgForum"),
    GET_TILE_INFO("GetTileInfo"),
    SET_EX_FILE_LIKE("LikeExFile"),
    ASK_ALL_COMMENTS("askAllComments"),
    SEND_COMMENT("sendComment"),
    GET_EX_FILE_INFO("GetExFileInfo"),
    SET_ONLINE("SetOnline"),
    /**
     * This semicolon ends the constant list so the companion object can follow.
     */
    ;

    companion object {
        /**
         * Linear scan for an exact, case-sensitive value match; first throws
         * NoSuchElementException on no match, so fromValue("sync") gives SYNC but
         * fromValue("Sync") throws.
         */
        fun fromValue(value: String): SignalMethods = SignalMethods.values().first { it.value == value }
    }
}
