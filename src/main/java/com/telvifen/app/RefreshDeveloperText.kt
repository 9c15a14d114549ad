/*
 * Wraps the view model's developer text refresh as a suspending callable object.
 */
package com.telvifen.app

import com.telvifen.app.ui.viewmodel.AppViewModel

internal class RefreshDeveloperText(private val viewModel: AppViewModel) {
    suspend operator fun invoke() {
        viewModel.refreshDeveloperText()
    }
}
