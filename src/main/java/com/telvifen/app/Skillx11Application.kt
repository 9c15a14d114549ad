/*
 * Declares the app's Application subclass, which adds no behaviour to the platform default.
 */
package com.telvifen.app

import android.app.Application

class Skillx11Application : Application()
