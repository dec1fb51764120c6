package be.weltedex.feature.spash

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import be.weltedex.R
import be.weltedex.databinding.FragmentSplashBinding

class SplashFragment : Fragment(R.layout.fragment_splash) {
    lateinit var binding: FragmentSplashBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
    }
}
