package be.weltedex

import android.app.Application

/** The application: builds the object graph once, by hand (no annotation processor runs). */
class App : Application()
