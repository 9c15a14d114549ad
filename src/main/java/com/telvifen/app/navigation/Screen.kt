/*
 * Every destination of the NavHost, with helpers that fill in the route arguments.
 */
package com.telvifen.app.navigation

sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Register : Screen("register")
    data object Home : Screen("home")
    data object Games : Screen("games")
    data object HubGames : Screen("hub_games/{hubId}") {
        fun createRoute(hubId: String) = "hub_games/$hubId"
    }
    data object Matches : Screen("matches/{gameId}") {
        fun createRoute(gameId: String) = "matches/$gameId"
    }
    data object MatchDetail : Screen("match/{matchId}") {
        fun createRoute(matchId: String) = "match/$matchId"
    }
    data object MatchResultDetail : Screen("match_result/{matchId}") {
        fun createRoute(matchId: String) = "match_result/$matchId"
    }
    data object JoinSlot : Screen("join_slot/{matchId}") {
        fun createRoute(matchId: String) = "join_slot/$matchId"
    }
    data object JoinConfirm : Screen("join_confirm/{matchId}/{slots}") {
        fun createRoute(matchId: String, slots: List<Int>) = "join_confirm/$matchId/${slots.joinToString(",")}"
    }
    data object Wallet : Screen("wallet")
    data object AddMoney : Screen("add_money")
    data object TransactionHistory : Screen("transactions")
    data object Offers : Screen("offers")
    data object LeaderboardTab : Screen("leaderboard_tab")
    data object Leaderboard : Screen("leaderboard")
    data object Announcements : Screen("announcements")
    data object Profile : Screen("profile")
    data object MyProfile : Screen("my_profile")
    data object Referral : Screen("referral")
    data object Settings : Screen("settings")
    data object PrivacyPolicy : Screen("privacy")
    data object TermsConditions : Screen("terms")
    data object AppDeveloper : Screen("app_developer")
}
