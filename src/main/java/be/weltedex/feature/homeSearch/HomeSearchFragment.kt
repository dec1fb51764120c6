/*
 * Lets the user type a place, shows grouped suggestions from HomeSearchVM, picks an address and
 * submits it. Each text change goes through doAfterTextChanged. There, two flags set just before a
 * programmatic setText choose one of three paths: a quick search, no search, or a normal debounced
 * search that runs on a cancellable jobSearch. render reacts to HomeSearchState: it shows
 * progress, fills the adapter and tracks which street-number address btnSubmit will send. Once the
 * insert succeeds, render either saves the address through the repository or returns it as a
 * fragment result, then pops the back stack.
 */
package be.weltedex.feature.homeSearch

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import be.weltedex.R
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.delayer
import be.weltedex.coreSDK.extensions.hasLocationPermission
import be.weltedex.coreSDK.extensions.invisible
import be.weltedex.coreSDK.extensions.popBackStack
import be.weltedex.coreSDK.extensions.progressBackgroundTint
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.toDp
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.coreSDK.utils.location.GpsUtils
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.source.repository.Repository
import be.weltedex.databinding.FragmentHomeSearchBinding
import be.weltedex.template.utils.mixColor
import be.weltedex.ui.IEventListener
import com.blankj.utilcode.util.KeyboardUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@AndroidEntryPoint
class HomeSearchFragment : FormSheetFragment<HomeSearchVM, FragmentHomeSearchBinding, HomeSearchState>(R.layout.fragment_home_search) {
    override val viewModel: HomeSearchVM by viewModels()
    override val binding: FragmentHomeSearchBinding by viewBinding(FragmentHomeSearchBinding::bind)

    @Inject
    lateinit var gpsUtils: GpsUtils

    @Inject
    lateinit var repository: Repository

    /**
     * Holds the host only while attached and only if it implements IEventListener; otherwise it
     * stays null and every call through it is skipped.
     */
    private var iEventListener: IEventListener? = null
    /**
     * Read from the arguments in onCreate; render uses it to choose between saving the address and
     * returning a fragment result.
     */
    private var searchFrom: SearchFromType? = null

    /**
     * The address that btnSubmit sends. It is set by tapping a street-number child, or by render
     * when that child is selected.
     */
    private var selectedAddress: PlaceAutocomplete? = null
    /**
     * The pending debounced search. Each text change cancels it before launching a new one, so
     * typing "a" then "ab" within 450 ms runs only one search, for "ab".
     */
    private var jobSearch: Job? = null
    private var jobCurrentLocation: Job? = null
    // Next text change comes from a picked suggestion; search it right away
    private var updateFirstPosition = false

    // Next text change is set by code and must not trigger a new search
    private var blockCompletion = false

    /**
     * Takes three callbacks: item click, delete, and one that joins the typed search with a
     * suggestion. It is lazy, so it is built when initViews first uses it.
     */
    private val adapter: HomeSearchAdapter by lazy {
        HomeSearchAdapter({ data, childAdapter, position ->
            if (data.isCurrentLocation == true && !hasLocationPermission()) {
                iEventListener?.requestLocationPermission()
                jobCurrentLocation = lifecycleScope.launch {
                    repository.getCurrentLocation().collect { addressAuto ->
                        addressAuto?.let { viewModel.getAllPlace(it) }
                    }
                }
            } else {
                when {
                    data.isStreetNumber -> {
                        // Set before setText because the watcher runs during setText; the flag
                        // makes it skip that change, so the chosen address is not replaced by a
                        // new search.
                        blockCompletion = true
                        selectedAddress = data
                        binding.btnSubmit.visible()
                        binding.textSearch.setText(data.fullText)
                        binding.textSearch.setSelection(binding.textSearch.length())
                        // Clears every selection first, so only the tapped child ends up marked.
                        adapter.clearAllItemSelection()
                        childAdapter.itemSelected(position)
                        KeyboardUtils.hideSoftInput(requireActivity())
                    }

                    data.fullText == getString(R.string.text_use_current_location) -> {
                        // Neither flag is set here, so the empty text runs a normal debounced
                        // search and resets the adapter filter.
                        binding.textSearch.setText("")
                    }

                    data.isCurrentLocation == true -> viewModel.getAllPlace(data)
                    // History and home rows set updateFirstPosition, so their text runs the
                    // shorter 350 ms search with true as the second argument.
                    data.iconId == R.drawable.ic_clock_search_home || data.iconId == R.drawable.ic_home -> {
                        updateFirstPosition = true
                        binding.textSearch.setText(data.fullText)
                    }

                    else -> binding.textSearch.setText(data.fullText)
                }
            }
        }, { data, position ->
            viewModel.deleteSearchAddress(data)
        }, { data, search ->
            updateFirstPosition = true
            // Joins the search with the suggestion text, e.g. search "12" and fullText "Main St"
            // give "12 Main St", which then gets the quick search.
            binding.textSearch.setText("$search ${data.fullText}")
        })
    }

    override fun render(state: HomeSearchState) {
        binding.progressBar.setVisibility(state.isLoading || state.isShowDialogLoading)
        adapter.submitList(state.data)

        // Only the first child of the first group drives the button: a selected street number
        // shows it, anything else hides it. An empty list leaves the button unchanged.
        state.data.firstOrNull()?.children?.firstOrNull()?.let { placeAddress ->
            when {
                placeAddress.isStreetNumber && placeAddress.isSelected == true -> {
                    selectedAddress = placeAddress
                    binding.btnSubmit.visible()
                }
                else -> binding.btnSubmit.invisible()
            }
        }
        // An address picked in the current-location group (getAllPlace picks its first) is submitted as well.
        state.data.getOrNull(HomeSearchVM.USE_CURRENT_LOCATION)?.children?.firstOrNull { it.isSelected && it.isStreetNumber }?.let { selectedAddress = it }


        if (!state.isLoading && !state.isShowDialogLoading && state.isInsertSearchSuccess) {
            // CONFIRM_DELIVERY stores the address in the repository. Any other source, null
            // included, returns it under "search_location_key" together with searchFrom.
            if (searchFrom == SearchFromType.CONFIRM_DELIVERY) {
                state.insertedAddress?.let { address ->
                    lifecycleScope.launch {
                        repository.saveSelectedLocation(address)
                    }
                }
            } else {
                setFragmentResult(
                    "search_location_key",
                    bundleOf(
                        "place_address" to state.insertedAddress,
                        "searchFrom" to searchFrom
                    )
                )
            }
            // Hides submit, then pops after 64 ms in a coroutine tied to the fragment lifecycle.
            lifecycleScope.launch {
                binding.btnSubmit.invisible()
                delay(64L)
                popBackStack()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IEventListener) {
            iEventListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        iEventListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast gives null when the argument is missing or of another type; the view model
        // receives the same value.
        searchFrom = arguments?.getSerializable("searchFrom") as? SearchFromType
        viewModel.searchFrom = searchFrom
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.fakeStatusBar.apply {
            setupFakeStatusBar(this)
        }
    }

    override fun initViews() {
        binding.btnBack.setOnClickListener { popBackStack() }
        binding.listData.apply {
            setHasFixedSize(true)
            adapter = this@HomeSearchFragment.adapter
        }

        binding.btnSubmit.setOnClickListener {
            // Does nothing until an address has been selected.
            selectedAddress?.let { viewModel.findAndSavePlaceAddress(it) }
        }

        binding.layoutSearch.setEndIconOnClickListener {
            binding.btnSubmit.invisible()
            binding.textSearch.setText(null)
        }

        // The search key asks the view model to select the first result and consumes the event;
        // other actions return false so the default handling runs.
        binding.textSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.updateSelectedForFirst()
                return@setOnEditorActionListener true
            }
            false
        }
        binding.textSearch.doAfterTextChanged { text ->
            if (text == null) {
                binding.btnSubmit.invisible()
            } else {
                val search = text.trim().toString()
                when {
                    // updateFirstPosition is checked first. If both flags are set, blockCompletion
                    // survives and swallows the following change.
                    updateFirstPosition -> {
                        updateFirstPosition = false
                        jobSearch?.cancel()
                        jobSearch = lifecycleScope.launch {
                            viewModel.searchPlace = true
                            delay(350L)
                            viewModel.getSuggestionOfPlace(search, true)
                        }
                    }
                    blockCompletion -> {
                        blockCompletion = false
                    }
                    else -> {
                        // Only ordinary typing updates the adapter's text filter.
                        adapter.setTextFilter(search)
                        jobSearch?.cancel()
                        jobSearch = lifecycleScope.launch {
                            viewModel.searchPlace = true
                            delay(450L)
                            viewModel.getSuggestionOfPlace(search)
                        }
                    }
                }
            }
        }

        lifecycleScope.delayer(100L) {
            KeyboardUtils.showSoftInput(binding.textSearch)
        }

        // Sets the list's bottom margin to the keyboard height plus 8.toDp(), keeping the list
        // above the keyboard. onDestroyView removes this listener.
        KeyboardUtils.registerSoftInputChangedListener(requireActivity()) {
            val params = binding.listData.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = it + 8.toDp()
            binding.listData.layoutParams = params
        }
    }

    override fun observeVM() {
        viewModel.searchPlaceComplete.observe(viewLifecycleOwner) { show ->
            if (show) binding.progressBarSearch.visible() else binding.progressBarSearch.invisible()
        }

        viewModel.hideSoftKeyBoard.observe(viewLifecycleOwner) { hide ->
            if (hide == true) KeyboardUtils.hideSoftInput(binding.root)
        }

        viewModel.placeText.observe(viewLifecycleOwner) { placeText ->
            placeText?.let {
                // Text pushed by the view model must not start a new search.
                blockCompletion = true
                binding.textSearch.setText(placeText)
            }
        }

        viewModel.showSubmitButton.observe(viewLifecycleOwner) { show ->
            if (show == true) binding.btnSubmit.visible() else binding.btnSubmit.invisible()
        }
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? {
        // When mixColor is null, nothing is tinted and null is returned.
        val mixColor = requireContext().mixColor(templateColor, groupColor)
        mixColor?.let { color ->
            binding.apply {
                bgToolbar.backgroundTint(color)
                fakeStatusBar.backgroundTint(color)
                progressBarSearch.progressBackgroundTint(color)
                layoutSearch.setStartIconTintList(ColorStateList.valueOf(color))
            }
        }
        return mixColor
    }

    override fun onDestroyView() {
        // The keyboard is hidden and the listener removed while the activity is still reachable,
        // before super.
        KeyboardUtils.hideSoftInput(requireActivity())
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().window)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        jobSearch?.cancel()
        jobSearch = null
    }

    companion object {
        /**
         * Uses the same "searchFrom" key that onCreate reads.
         */
        fun withArguments(searchFrom: SearchFromType? = null) = bundleOf(
            "searchFrom" to searchFrom
        )
    }
}
