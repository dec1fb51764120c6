package be.weltedex.ui

import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import be.weltedex.R
import be.weltedex.base.BaseActivity

/** Hosts the navigation graph; its start destination is the splash screen. */
class MainActivity : BaseActivity<ViewModel, Unit, ViewBinding>(R.layout.activity_main)
