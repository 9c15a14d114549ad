/*
 * Shows a snackbar asking for a second back press, then waits before closing the window in which
 * that press exits.
 */
package com.telvifen.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.telvifen.app.ui.components.showClashySnackbar
import kotlinx.coroutines.delay

internal suspend fun showExitPressHint(snackbarHostState: SnackbarHostState, exitPending: MutableState<Boolean>) {
    snackbarHostState.showClashySnackbar("Press again to exit")
    // The 2000 ms wait starts only after showClashySnackbar returns.
    delay(2000)
    // The second back press only exits while this flag is still set
    exitPending.value = false
}
