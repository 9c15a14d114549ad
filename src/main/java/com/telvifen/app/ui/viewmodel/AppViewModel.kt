/*
 * Holds the app's state as flows the screens collect, and runs every backend call through
 * ApiClient. Failures land in errorMessage; finished actions that a screen waits for set
 * successMessage.
 */
package com.telvifen.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telvifen.app.R
import com.telvifen.app.data.ApiClient
import com.telvifen.app.data.ApiException
import com.telvifen.app.data.model.Announcement
import com.telvifen.app.data.model.AppDeveloperInfo
import com.telvifen.app.data.model.CoinPackOffer
import com.telvifen.app.data.model.Game
import com.telvifen.app.data.model.Hub
import com.telvifen.app.data.model.LeaderboardEntry
import com.telvifen.app.data.model.Match
import com.telvifen.app.data.model.Offer
import com.telvifen.app.data.model.Transaction
import com.telvifen.app.data.model.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Tests fetch this same instance through ViewModelProvider on the activity, so screens and tests
 * read the same flows. Each public flow is a read-only view of a private MutableStateFlow that
 * only this class writes.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The base URL comes from a string resource. The client's token is what setUser and logout use
     * to tell whether a session is open.
     */
    private val api = ApiClient(application.getString(R.string.api_base_url))

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()
    private val _balance = MutableStateFlow(0.0)
    val balance: StateFlow<Double> = _balance.asStateFlow()
    /**
     * run raises _isLoading by default. Only the refresh functions raise _isRefreshing, and calls
     * that pass null raise neither.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()
    /**
     * Holds one message at a time: a newer failure replaces the older one, and clearError resets
     * it.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    private val _hubs = MutableStateFlow<List<Hub>>(emptyList())
    val hubs: StateFlow<List<Hub>> = _hubs.asStateFlow()
    private val _games = MutableStateFlow<List<Game>>(emptyList())
    val games: StateFlow<List<Game>> = _games.asStateFlow()
    private val _matches = MutableStateFlow<List<Match>>(emptyList())
    val matches: StateFlow<List<Match>> = _matches.asStateFlow()
    private val _selectedMatch = MutableStateFlow<Match?>(null)
    val selectedMatch: StateFlow<Match?> = _selectedMatch.asStateFlow()

    private val _coinPacks = MutableStateFlow<List<CoinPackOffer>>(emptyList())
    val coinPacks: StateFlow<List<CoinPackOffer>> = _coinPacks.asStateFlow()
    /**
     * paymentInProgress turns true once an order has been created and false when
     * handlePaymentWebViewResult finishes. paymentCompleted stays true until clearPaymentCompleted
     * is called.
     */
    private val _paymentInProgress = MutableStateFlow(false)
    val paymentInProgress: StateFlow<Boolean> = _paymentInProgress.asStateFlow()
    private val _paymentCompleted = MutableStateFlow(false)
    val paymentCompleted: StateFlow<Boolean> = _paymentCompleted.asStateFlow()
    private val _transactions = MutableStateFlow<List<Transaction>>(emptyList())
    val transactions: StateFlow<List<Transaction>> = _transactions.asStateFlow()

    private val _leaderboard = MutableStateFlow<List<LeaderboardEntry>>(emptyList())
    val leaderboard: StateFlow<List<LeaderboardEntry>> = _leaderboard.asStateFlow()
    private val _announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val announcements: StateFlow<List<Announcement>> = _announcements.asStateFlow()
    private val _offers = MutableStateFlow<List<Offer>>(emptyList())
    val offers: StateFlow<List<Offer>> = _offers.asStateFlow()
    private val _settings = MutableStateFlow<Map<String, String>>(emptyMap())
    val settings: StateFlow<Map<String, String>> = _settings.asStateFlow()
    private val _developerInfo = MutableStateFlow(AppDeveloperInfo())
    val developerInfo: StateFlow<AppDeveloperInfo> = _developerInfo.asStateFlow()

    /**
     * No flag is passed, so a failed settings load only sets errorMessage.
     */
    init {
        // The legal texts are needed before login, from the register screen.
        viewModelScope.launch { guarded { loadSettings() } }
    }

    /** Runs block with flag raised, turning a failure into errorMessage. */
    private suspend fun guarded(flag: MutableStateFlow<Boolean>? = null, block: suspend () -> Unit) {
        // Raised before the block and lowered in finally, so the flag drops even when the block
        // throws.
        flag?.value = true
        try {
            block()
        } catch (e: ApiException) {
            _errorMessage.value = e.message
        } catch (e: IOException) {
            _errorMessage.value = "Network error, please check your connection"
        } catch (e: org.json.JSONException) {
            _errorMessage.value = "Unexpected server response"
        } finally {
            flag?.value = false
        }
    }

    /**
     * Returns at once while the work runs in viewModelScope, so callers cannot wait for it. The
     * default flag is _isLoading; passing null skips the flag.
     */
    private fun run(flag: MutableStateFlow<Boolean>? = _isLoading, block: suspend () -> Unit) {
        viewModelScope.launch { guarded(flag, block) }
    }

    private fun setUser(user: User) {
        // An answer that arrives after logout must not sign the user back in.
        if (api.token == null) return
        // The balance is taken from the user object, so every call that returns a user also
        // updates the wallet balance.
        _currentUser.value = user
        _balance.value = user.balance
    }

    fun clearError() { _errorMessage.value = null }
    fun clearSuccess() { _successMessage.value = null }

    fun login(username: String, password: String) {
        clearError()
        // The blank check runs before trimming, so a username made only of spaces is refused here.
        // The username is trimmed before sending; the password is sent exactly as typed.
        if (username.isBlank() || password.isBlank()) {
            _errorMessage.value = "Please enter username and password"
            return
        }
        run { setUser(api.login(username.trim(), password)) }
    }

    /**
     * A single blank field stops the request with one shared message. AuthTest checks this with
     * only the username filled in.
     */
    fun register(username: String, email: String, phone: String, password: String) {
        clearError()
        if (listOf(username, email, phone, password).any { it.isBlank() }) {
            _errorMessage.value = "Please fill all fields"
            return
        }
        run { setUser(api.register(username.trim(), email.trim(), phone.trim(), password)) }
    }

    /**
     * The token is cleared first, so setUser drops any answer still on its way. Only user-bound
     * state and the messages are reset; hubs, games, matches, packs and the other lists are kept.
     */
    fun logout() {
        api.token = null
        _currentUser.value = null
        _balance.value = 0.0
        _selectedMatch.value = null
        _transactions.value = emptyList()
        clearError()
        clearSuccess()
    }

    /**
     * Both fetch the same profile. loadProfile raises isLoading, while loadBalance runs without a
     * flag for background refreshes such as WalletScreen's.
     */
    fun loadProfile() = run { setUser(api.me()) }
    fun loadBalance() = run(null) { setUser(api.me()) }

    /**
     * successMessage is set only when the update returned, because an exception skips the rest of
     * the block.
     */
    fun updateProfileNames(firstName: String, lastName: String) = run {
        setUser(api.updateNames(firstName.trim(), lastName.trim()))
        _successMessage.value = "Profile updated"
    }

    /**
     * The checks run in order, mismatch first: with "abc" and "abd" the user sees the mismatch,
     * not the length rule. A 5-character password is refused and 6 characters pass. The old
     * password is not checked here.
     */
    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) {
        clearError()
        clearSuccess()
        when {
            newPassword != confirmPassword -> _errorMessage.value = "New passwords do not match"
            newPassword.length < 6 -> _errorMessage.value = "New password must be at least 6 characters"
            else -> run {
                api.changePassword(oldPassword, newPassword)
                _successMessage.value = "Password changed"
            }
        }
    }

    /**
     * The two requests run one after the other in one block. If hubs fails, announcements are not
     * fetched and the old list stays.
     */
    fun loadHome() = run(null) {
        _hubs.value = api.hubs()
        _announcements.value = api.announcements()
    }

    fun loadGames() = run(null) {
        _hubs.value = api.hubs()
        _games.value = api.games()
    }

    fun loadMatches(gameId: String) = run { _matches.value = api.matches(gameId) }
    /**
     * Same request as loadMatches, but it raises isRefreshing instead of isLoading.
     */
    fun refreshMatches(gameId: String) = run(_isRefreshing) { _matches.value = api.matches(gameId) }

    fun loadMatchDetail(matchId: Int) = run { _selectedMatch.value = api.match(matchId) }
    /**
     * The user is fetched again as well, so the balance follows any change to the match.
     */
    fun refreshMatchDetail(matchId: Int) = run(_isRefreshing) {
        _selectedMatch.value = api.match(matchId)
        setUser(api.me())
    }

    /**
     * The join answer carries the updated user, so the fee shows in the balance at once. The match
     * is reloaded only when matchId parses as an Int. Slots [3, 4] give "Joined 2 slots"; [5]
     * gives "Joined 1 slot".
     */
    fun joinMatch(matchId: String, slots: List<Int>, names: List<String>) = run {
        setUser(api.join(matchId, slots, names))
        matchId.toIntOrNull()?.let { _selectedMatch.value = api.match(it) }
        _successMessage.value = "Joined ${slots.size} slot${if (slots.size > 1) "s" else ""}"
    }

    fun loadWalletOffers() = run(null) { _coinPacks.value = api.coinPacks() }
    fun refreshWallet() = run(_isRefreshing) {
        _coinPacks.value = api.coinPacks()
        setUser(api.me())
    }

    /**
     * Unlike run, this suspends until the order call ends, so the caller can act on the result.
     * result becomes a success only if createOrder returns. When guarded catches an error, the
     * initial failure is returned and the reason is in errorMessage. paymentInProgress is set only
     * after a successful order.
     */
    suspend fun startCoinPurchase(packId: Int): Result<Pair<String, String>> {
        var result: Result<Pair<String, String>> = Result.failure(IllegalStateException("No payment session"))
        guarded(_isLoading) {
            result = Result.success(api.createOrder(packId))
            _paymentInProgress.value = true
        }
        return result
    }

    /**
     * Any status other than "success", or a blank order id, ends the payment at once. Example:
     * status "cancelled" gives "Payment cancelled".
     */
    fun handlePaymentWebViewResult(status: String, orderId: String) {
        if (status != "success" || orderId.isBlank()) {
            _paymentInProgress.value = false
            _errorMessage.value = "Payment $status"
            return
        }
        viewModelScope.launch {
            // The order is checked with the server before anything is credited. Only a true answer
            // reloads the user and sets both completion signals.
            guarded(_isLoading) {
                if (api.verifyOrder(orderId)) {
                    setUser(api.me())
                    _successMessage.value = "Coins added to your wallet"
                    _paymentCompleted.value = true
                } else {
                    _errorMessage.value = "Payment not confirmed"
                }
            }
            // Sits outside guarded, so it is reset whether the check passed, was refused or failed
            // with a caught error.
            _paymentInProgress.value = false
        }
    }

    fun clearPaymentCompleted() { _paymentCompleted.value = false }

    fun loadTransactions() = run { _transactions.value = api.transactions() }
    fun loadLeaderboard() = run(null) { _leaderboard.value = api.leaderboard() }
    fun loadAnnouncements() = run(null) { _announcements.value = api.announcements() }
    fun loadOffers() = run(null) { _offers.value = api.offers() }

    /**
     * developer_visible must be exactly "true"; any other value or a missing key hides the
     * developer page. A missing developer_text becomes an empty string.
     */
    private suspend fun loadSettings() {
        val values = api.settings()
        _settings.value = values
        _developerInfo.value = AppDeveloperInfo(values["developer_visible"] == "true", values["developer_text"].orEmpty())
    }

    /**
     * Suspends until the reload ends, so a test can wait for it with runBlocking. No flag is
     * raised.
     */
    suspend fun refreshDeveloperText() = guarded { loadSettings() }
}
