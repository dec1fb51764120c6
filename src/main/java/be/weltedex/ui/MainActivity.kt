package be.weltedex.ui

import androidx.appcompat.app.AppCompatActivity
import be.weltedex.R

/** Hosts the navigation graph; its start destination is the splash screen. */
class MainActivity : AppCompatActivity(R.layout.activity_main)
