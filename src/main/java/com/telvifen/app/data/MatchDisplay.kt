/*
 * Derived labels and flags for a match, shared by the match screens.
 */
package com.telvifen.app.data

import com.telvifen.app.data.model.Match

object MatchDisplay {
    fun isPaidEntry(match: Match): Boolean = match.entryFee > 0.0

    fun spotFillLabel(match: Match): String = "${match.takenSlots.size}/${match.totalSlots} spots filled"

    fun resultDeclaredDisplay(match: Match): Boolean = match.resultStatus == "declared"

    fun resultUpdateDisplay(match: Match): Boolean = match.resultStatus == "updating"

    /** A team's positions A, B, C, D play as IGL, A, B, C. */
    fun roleLabel(position: String): String = when (position) {
        "A" -> "IGL"
        "B" -> "A"
        "C" -> "B"
        else -> "C"
    }
}
