/*
 * Holds one vote choice: an election id, an optional tag and the selected option, with defaults so
 * it can be built without arguments.
 */
package org.welvoria.school.model.vote

data class VoteItem (
    var electionId:Int=0,
    var voteTag:String?="",
    var selectedVote: Int = 0
)
