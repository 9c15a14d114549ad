/*
 * The records the backend sends and the screens show.
 */
package com.telvifen.app.data.model

data class User(
    val id: String,
    val username: String,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val userCode: String = "",
    val isVerified: Boolean = false,
    val balance: Double = 0.0,
    val winnings: Double = 0.0,
    val bonusCoins: Double = 0.0,
)

data class Hub(val id: String, val name: String)

data class Game(val id: String, val name: String, val hubId: String)

data class Winner(val rank: Int, val name: String, val prize: Double)

data class Match(
    val id: String,
    val gameId: String,
    val title: String,
    val mode: String,
    val entryFee: Double,
    val prizePool: Double,
    val players: String,
    val status: String,
    val startTime: String,
    val totalSlots: Int,
    val takenSlots: List<Int>,
    val resultStatus: String,
    val winners: List<Winner>,
)

data class CoinPackOffer(
    val id: Int,
    val title: String,
    val subtitle: String,
    val amountInr: Double,
    val totalCoins: Int,
    val bonusCoins: Int,
)

data class Transaction(val id: String, val type: String, val amount: Double, val note: String, val time: String)

data class LeaderboardEntry(val rank: Int, val username: String, val winnings: Double)

data class Announcement(val id: String, val title: String, val message: String, val time: String)

data class Offer(val id: String, val title: String, val description: String, val url: String?)

data class AppDeveloperInfo(val visible: Boolean = false, val text: String = "")
