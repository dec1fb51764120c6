/*
 * Shows a loyalty programme's detail screen: a vertical score bar filled in proportion to the
 * user's points, numbered step markers placed along that bar for each reward, a header image, and
 * a panel for the selected reward with its redeem button. The view model pushes LoyaltyDetailState
 * into render, which shows a spinner, a "loyalty off" message or the detail. On the first render,
 * panels fade in and the VM is told, so later renders only refresh. Every path through
 * showAppbarImage ends in drawStepLoyalty, which positions steps from the measured bar height.
 * onResume reloads data each time; step taps and the coupon button go back to the VM or open the
 * redeem bottom sheet.
 */
package be.weltedex.feature.home.tabLoyalty.loyaltyDetail

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import be.weltedex.R
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.gone
import be.weltedex.coreSDK.extensions.invisible
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.popBackStack
import be.weltedex.coreSDK.extensions.setOnClickListener
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.smoothVisible
import be.weltedex.coreSDK.extensions.textFormatDisplay
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.coreSDK.utils.SimpleAnimationListener
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.loyalty.Reward
import be.weltedex.data.model.response.loyalty.backgroundOfReward
import be.weltedex.data.model.response.loyalty.canShowIconReward
import be.weltedex.data.model.response.loyalty.isDiscount
import be.weltedex.data.model.response.loyalty.isPhysical
import be.weltedex.data.model.response.workspace.firstGalleryPath
import be.weltedex.databinding.ItemStepLoyaltyBinding
import be.weltedex.databinding.LoyaltyDetailFragmentBinding
import be.weltedex.extensions.showSnackBar
import be.weltedex.feature.home.tabCart.dialog.NotifyConfirmSheet
import be.weltedex.feature.home.tabLoyalty.bottomSheetDiaog.LoyaltyBottomSheet
import be.weltedex.template.utils.getColorStateEnableList
import be.weltedex.template.utils.isAppGeneral
import be.weltedex.template.utils.isDarkModeEnabled
import be.weltedex.template.utils.mixColor
import be.weltedex.widget.textView.CenteredImageSpan
import be.weltedex.widget.utils.ResizeAnimation

import coil.load
import coil.request.CachePolicy
import coil.size.Scale

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.color.MaterialColors

import dagger.hilt.android.AndroidEntryPoint

/**
 * Fragment bound to LoyaltyDetailState, its view binding and LoyaltyDetailVM; the Hilt entry point
 * lets viewModels() obtain the injected VM.
 */
@AndroidEntryPoint
class LoyaltyDetail : BaseVMFragment<LoyaltyDetailState,
        LoyaltyDetailFragmentBinding, LoyaltyDetailVM>(R.layout.loyalty_detail_fragment) {

    override val viewModel: LoyaltyDetailVM by viewModels()

    override val binding: LoyaltyDetailFragmentBinding by viewBinding(LoyaltyDetailFragmentBinding::bind)

    companion object {
        const val LOYALTY_ID = "loyalty.id"
        const val IS_TEMPLATE = "loyalty.is_template"

        // Stores only the id; IS_TEMPLATE is then absent, so onAttach reads it as false.
        fun newInstance(id: Long): LoyaltyDetail {
            return LoyaltyDetail().apply {
                arguments = Bundle().apply {
                    putLong(LOYALTY_ID, id)
                }
            }
        }

        // Stores only the flag; LOYALTY_ID is then absent, so onAttach reads it as 0 and replaces
        // the -1 default.
        fun newInstance(isTemplate: Boolean = false): LoyaltyDetail {
            return LoyaltyDetail().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_TEMPLATE, isTemplate)
                }
            }
        }
    }

    private var _loyaltyId: Long = -1
    private var _isTemplate: Boolean = false
    /**
     * Icon size in pixels for the title's info icon, computed on first use.
     */
    private val _infoIconSize by lazy { SizeUtils.dp2px(16f) }
    /**
     * Screen width in pixels, read once and reused by every header resize.
     */
    private val _screenWidth by lazy { ScreenUtils.getScreenWidth() }
    /**
     * Last photo path loaded into the header; a repeat of it takes the cheap reload branch in
     * showAppbarImage without the fade and resize.
     */
    private var _oldPhoto: String? = null

    /**
     * Refreshed in onResume and passed to backgroundOfReward so step colours follow the current
     * theme.
     */
    internal var isDarkMode = false
    /**
     * Height last given to the score bar; together with its current layout height it lets
     * animateScoreView skip replaying an unchanged fill.
     */
    private var oldScoreHeight: Int = 0

    /**
     * The checks run in order: loading returns early and leaves the other blocks as they were,
     * then disabled loyalty, then the detail. If loyalty is null after loading, nothing past the
     * spinner changes.
     */
    override fun render(state: LoyaltyDetailState) {

        if (state.isLoading) {
            binding.loadingProgress.visible()
            return
        }

        binding.loadingProgress.invisible()

        // Only an explicit false shows the off block; null counts as enabled.
        if (state.isEnableLoyalty == false) {
            binding.blockLoyaltyOff.visible()
            binding.blockLoyaltyDetail.invisible()
            // The restaurant name is put into an HTML string; a missing name becomes empty text.
            binding.loyaltyMessage.text =
                HtmlCompat.fromHtml(
                    getString(
                        R.string.template_loyalty_off,
                        (state.restaurantDetail?.name ?: "")
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            BarUtils.addMarginTopEqualStatusBarHeight(binding.blockLoyaltyOff)
            return
        }

        state.loyalty?.run {

            showAppbarImage(this, state.rewardsData, state.rewardSelected)

            binding.blockLoyaltyOff.invisible()
            binding.blockLoyaltyDetail.visible()

            binding.txtTitle.text = workspace?.name
            // Both values are truncated, so 12.7 points out of 50.0 shows "12/50".
            binding.txtProcess.text = "${point.toLong()}/${highestPoint.toLong()}"

            // animateScoreView scales from scoreViewBg.height, so it runs from a task posted with
            // a delay rather than inline.
            binding.imgAppbar.postDelayed({
                // On a view's first render the background fades in and the VM records it. Later
                // renders only resize the bar.
                if (!state.loadScoreView || binding.scoreViewBg.visibility != View.VISIBLE) {
                    animateScoreView(point, highestPoint)
                    binding.scoreViewBg.smoothVisible(250)
                    viewModel.loadScoreWithAnimation()
                } else
                    animateScoreView(point, highestPoint)
            }, 64)

            // A view's first render fades the detail panel in and draws steps once the container is
            // about to draw. Later renders only refresh the reward block; steps are redrawn through
            // showAppbarImage.
            if (!state.loadDetailView || binding.detailContainer.visibility != View.VISIBLE) {
                binding.detailContainer.postDelayed({
                    drawReward(state.rewardSelected, this@run)
                    // Step offsets come from scoreViewBg.measuredHeight, so drawing waits for the
                    // pre-draw pass.
                    binding.containerStep.doOnPreDraw {
                        drawStepLoyalty(this@run, state.rewardsData, state.rewardSelected)
                    }
                }, 200)
                binding.detailContainer.smoothVisible(400)
                // The VM marks the detail as loaded, so the next state takes the branch that only
                // redraws the reward.
                viewModel.loadDetailViewAnimation()
            } else drawReward(state.rewardSelected, this@run)
        }
    }

    /**
     * Mixes the template and group colours; a non-null result tints the score bar, fake status
     * bar, toolbar and credit text and is returned, while null leaves the views as they are.
     */
    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? {
        return requireContext().mixColor(templateColor, groupColor)?.also {
            binding.scoreView.backgroundTint(it)
            binding.fakeStatusBar.backgroundTint(it)
            binding.customToolBar.backgroundTint(it)
            binding.txtLoyaltyCredits.setTextColor(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Read before the reload so that steps drawn from the resulting state use the current
        // theme.
        isDarkMode = resources.isDarkModeEnabled()
        viewModel.getLoyaltyDetail()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A key absent from the arguments yields 0 or false; with no arguments at all the field
        // defaults stay.
        arguments?.run {
            _loyaltyId = getLong(LOYALTY_ID)
            _isTemplate = getBoolean(IS_TEMPLATE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFakeStatusBar(binding.fakeStatusBar)
    }

    override fun initViews() {
        // Back button visibility follows isAppGeneral().
        binding.btnBack.setVisibility(isAppGeneral())
        binding.btnBack.setOnClickListener { popBackStack() }

        // Needs a selected reward. A physical reward already redeemed, with repeat 0 or more
        // points needed than held, opens the sheet; everything else goes to useRewardRedeem.
        // Example: physical, redeemed, repeat 1, score 100, points 120 redeems through the VM.
        // With no loyalty loaded, points count as 0.0.
        binding.btnLoyaltyGetCoupon.setOnClickListener {
            viewModel.stateValue.rewardSelected?.run {
                val point = viewModel.stateValue.loyalty?.point ?: 0.0
                if (isPhysical() && isRedeem == true && (repeat == 0 || score > point))
                    showRedeemDialog(this)
                else
                    viewModel.useRewardRedeem()
            }
        }
    }

    /**
     * Opens the loyalty bottom sheet with the reward's formatted expiry date (null when it has
     * none) and the VM's email.
     */
    private fun showRedeemDialog(reward: Reward) {
        navigate(
            R.id.tabLoyaltyBottomSheetTemplate,
            param = LoyaltyBottomSheet.withArguments(
                reward.expireDate?.textFormatDisplay(),
                viewModel.email
            )
        )
    }

    override fun observeVM() {
        // Null errors are ignored; any other message shows as a snackbar.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            if (it != null) {
                showSnackBar(binding.root, message = it)
            }
        }

        // A non-null expiry date is shown in a confirm sheet whose submit listener does nothing
        // here.
        viewModel.messageExpire.observe(viewLifecycleOwner) { expireDate: String? ->
            expireDate?.let { date ->
                NotifyConfirmSheet()
                    .setContentDisplay(date)
                    .setOnSubmitListener { }
                    .show(childFragmentManager, "NotifyConfirmSheet")
            }
        }

        // The pair opens the redeem dialog only when its flag is true and its reward is non-null.
        viewModel.showPopupPhysical.observe(viewLifecycleOwner) {

            if (it.second)
                it.first?.let { reward -> showRedeemDialog(reward) }
        }
    }

    /**
     * The photo is the selected reward's, else the workspace's first gallery image. Each branch
     * ends by drawing the steps; a new photo draws them only after its fade finishes.
     */
    private fun showAppbarImage(loyalty: Loyalty, rewards: List<Reward>?, rewardSelected: Reward?) {
        val photo = rewardSelected?.photo ?: loyalty.workspace?.firstGalleryPath()
        // No photo hides the header and draws the steps at once.
        if (photo == null) {
            binding.imgAppbar.gone()
            drawStepLoyalty(loyalty, rewards, rewardSelected)
            return
        }

        // Same photo as last time: reload it with no animation and draw the steps right away.
        if (photo == _oldPhoto) {
            binding.imgAppbar.load(_oldPhoto) {
                lifecycle(viewLifecycleOwner)
                scale(Scale.FILL)
                crossfade(true)
                fallback(R.drawable.ic_no_img)
                placeholder(R.drawable.ic_no_img)
                diskCachePolicy(CachePolicy.ENABLED)
            }
            drawStepLoyalty(loyalty, rewards, rewardSelected)
            return
        }

        if (photo != null) {
            // The view is hidden while the 400 ms fade runs; smoothVisible after the resize
            // reveals it.
            binding.imgAppbar.invisible()
            binding.imgAppbar.startAnimation(AnimationSet(true).apply {
                this.isFillEnabled = true
                this.interpolator = AnticipateOvershootInterpolator()
                setAnimationListener(object : SimpleAnimationListener() {
                    override fun onAnimationEnd(animation: Animation) {
                        // Once the fade ends, the header is resized to the default height from
                        // appbarImageHeightDefault.
                        val scaleAnimation =
                            createScaleAnimation(requireContext().appbarImageHeightDefault())
                        binding.imgAppbar.startAnimation(scaleAnimation)
                        drawStepLoyalty(loyalty, rewards, rewardSelected)
                    }
                })
                addAnimation(AlphaAnimation(0f, 1f).apply {
                    duration = 400L
                    fillAfter = true
                    isFillEnabled = true
                    interpolator = DecelerateInterpolator()
                })

            })

            binding.imgAppbar.load(photo) {
                lifecycle(viewLifecycleOwner)
                scale(Scale.FILL)
                crossfade(true)
                fallback(R.drawable.ic_no_img)
                placeholder(R.drawable.ic_no_img)
                diskCachePolicy(CachePolicy.ENABLED)
            }
            // Recorded only after the load starts, so the next render with the same photo skips
            // the animation.
            _oldPhoto = photo
        } else {
            binding.imgAppbar.gone()
            binding.imgAppbar.post {
                drawStepLoyalty(loyalty, rewards, rewardSelected)
            }
        }
    }

    /**
     * Builds a 200 ms ResizeAnimation of imgAppbar from the given header height, 0f and the screen
     * width. On its end the final size is applied as layout params.
     */
    private fun createScaleAnimation(newHeaderHeight: Float): Animation {
        val scaleAnimation =
            ResizeAnimation(
                binding.imgAppbar,
                newHeaderHeight,
                0f,
                getScreenWidth(),
                getScreenWidth(),
                200
            )
        scaleAnimation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                // Fresh params carry only a size, so the header ends up fixed at screen width by
                // newHeaderHeight pixels.
                binding.imgAppbar.layoutParams =
                    ConstraintLayout.LayoutParams(
                        getScreenWidth().toInt(),
                        newHeaderHeight.toInt()
                    )
                binding.imgAppbar.requestLayout()
                binding.imgAppbar.smoothVisible()
            }
        })
        return scaleAnimation
    }

    /**
     * Fills the reward panel and sets the button's text, enabled state and tint from the reward,
     * its flags and the user's points.
     */
    private fun drawReward(reward: Reward?, loyalty: Loyalty) {

        // Active tint list built from primaryColor and the grey loyalty colour.
        val btnLoyaltyActiveColor = getColorStateEnableList(
            primaryColor,
            ContextCompat.getColor(
                requireContext(),
                R.color.grey_500_LOYALTY
            )
        )

        // Inactive tint list from the theme attribute loyaltyButtonInActive, falling back to the
        // same grey.
        val btnLoyaltyInactiveColor = getColorStateEnableList(
            MaterialColors.getColor(
                requireContext(),
                R.attr.loyaltyButtonInActive,
                ContextCompat.getColor(requireContext(), R.color.grey_500_LOYALTY)
            ),
            ContextCompat.getColor(requireContext(), R.color.grey_500_LOYALTY)
        )

        // The title gets a clickable info icon when canShowIconReward holds; a null reward gives
        // an empty title.
        showInfoIconAndText(binding.txtLoyaltyTitle, reward?.title ?: "", reward.canShowIconReward())
        binding.txtLoyaltyCredits.text = reward?.run {
            // Zero uses its own string; other scores pick the plural form, e.g. 1 gives the
            // singular and 5 the plural. A null reward gives empty text.
            if (score == 0)
                getString(R.string.format_score_credits_zero)
            else
                resources.getQuantityString(
                    R.plurals.format_score_credits,
                    score,
                    score
                )
        } ?: ""

        val type = reward?.type
        // The name row is shown only for type 1 rewards.
        if (reward?.type == 1) {
            binding.txtLoyaltyName.visible()
        } else binding.txtLoyaltyName.gone()

        binding.txtLoyaltyName.text = reward?.description ?: ""
        binding.btnLoyaltyGetCoupon.isEnabled = true
        // Type 1 shows a discount: discountType 2 formats the percentage truncated (15.6 gives
        // 15), 1 the amount as a float, anything else 0. Type 2 shows the description; other types
        // show nothing.
        when (type) {
            1 ->
                binding.txtLoyaltyDes.text = when (reward?.discountType) {
                    2 -> requireContext().getString(
                        R.string.format_value_discount_loyalty_percent,
                        reward?.percentage?.toInt() ?: 0
                    )

                    1 -> requireContext().getString(
                        R.string.format_value_discount_loyalty,
                        reward?.reward?.toFloat() ?: 0f
                    )

                    else -> requireContext().getString(
                        R.string.format_value_discount_loyalty,
                        0f
                    )
                }

            2 -> binding.txtLoyaltyDes.text = reward?.description ?: ""
            else -> binding.txtLoyaltyDes.text = ""
        }

        // With no reward selected, the button is blank, disabled and grey.
        if (reward == null) {
            binding.btnLoyaltyGetCoupon.text = ""
            binding.btnLoyaltyGetCoupon.isEnabled = false
            binding.btnLoyaltyGetCoupon.backgroundTintList = btnLoyaltyInactiveColor
            return
        }

        binding.btnLoyaltyGetCoupon.isEnabled = true

        // Enough points. Redeemed physical: repeat 1 shows an active Redeem, otherwise "already
        // redeemed" in grey but still enabled. Redeemed non-physical: "already redeemed", grey,
        // enabled.
        if (reward.score <= loyalty.point) {
            if (reward.isRedeem == true) {
                if (reward.isPhysical()) {
                    binding.btnLoyaltyGetCoupon.text = if (reward.repeat == 1)
                        getString(R.string.text_redeem)
                    else getString(R.string.text_already_redeemed)
                    binding.btnLoyaltyGetCoupon.backgroundTintList =
                        if (reward.repeat == 1) btnLoyaltyActiveColor else btnLoyaltyInactiveColor
                } else {
                    binding.btnLoyaltyGetCoupon.text = getString(R.string.text_already_redeemed)
                    binding.btnLoyaltyGetCoupon.backgroundTintList = btnLoyaltyInactiveColor
                }
            } else {
                // Not yet redeemed: physical rewards and repeat 1 rewards show an active Redeem.
                if (reward.isPhysical()) {
                    binding.btnLoyaltyGetCoupon.text = getString(R.string.text_redeem)
                    binding.btnLoyaltyGetCoupon.backgroundTintList = btnLoyaltyActiveColor
                }
                else if(reward.repeat == 1) {
                    binding.btnLoyaltyGetCoupon.text = getString(R.string.text_redeem)
                    binding.btnLoyaltyGetCoupon.backgroundTintList = btnLoyaltyActiveColor
                }

                else {
                    // Otherwise isUsed decides: true gives a grey "already redeemed" and false an
                    // active Redeem. A null isUsed shows the active Redeem, but the button is
                    // disabled because only false enables it.
                    binding.btnLoyaltyGetCoupon.text =
                        if (reward.isUsed == true) getString(R.string.text_already_redeemed)
                        else getString(R.string.text_redeem)
                    binding.btnLoyaltyGetCoupon.backgroundTintList =
                        if (reward.isUsed == true) btnLoyaltyInactiveColor else btnLoyaltyActiveColor
                    binding.btnLoyaltyGetCoupon.isEnabled = reward.isUsed == false
                }
            }
        } else {
            // Shows the missing points truncated: score 100 with 62.5 points gives 37.5, shown as
            // 37.
            binding.btnLoyaltyGetCoupon.text = getString(
                R.string.text_need_score_to_use_loyalty,
                (reward.score - loyalty.point).toInt()
            )
            binding.btnLoyaltyGetCoupon.isEnabled = false
            binding.btnLoyaltyGetCoupon.backgroundTintList = btnLoyaltyInactiveColor

            // Discount rewards override the text. Redeemed ones read "already redeemed" and stay
            // enabled. Used ones keep the needed-points text when repeat is 1, otherwise "already
            // redeemed", and stay disabled.
            if (reward.isDiscount()) {
                if (reward.isRedeem == true) {
                    binding.btnLoyaltyGetCoupon.text = getString(R.string.text_already_redeemed)
                    binding.btnLoyaltyGetCoupon.isEnabled = true
                } else if (reward.isUsed == true) {
                    if (reward.repeat == 1)
                        binding.btnLoyaltyGetCoupon.text = getString(
                            R.string.text_need_score_to_use_loyalty,
                            (reward.score - loyalty.point).toInt()
                        )
                    else
                        binding.btnLoyaltyGetCoupon.text = getString(R.string.text_already_redeemed)
                }

            } else if (reward.isPhysical() && reward.isRedeem == true) {
                // Kept enabled so the click handler can route this physical, redeemed,
                // short-of-points case to the redeem dialog.
                binding.btnLoyaltyGetCoupon.text = getString(R.string.text_already_redeemed)
                binding.btnLoyaltyGetCoupon.backgroundTintList = btnLoyaltyInactiveColor
                binding.btnLoyaltyGetCoupon.isEnabled = true
            }
        }

    }

    /**
     * Fill ratio is value over highestPoint, capped at 1, with 0 treated as 1. Example: bar height
     * 600, 30 of 120 points gives 0.25, so 150 px; 200 of 120 caps at 600 px.
     */
    internal fun animateScoreView(value: Double = 0.0, highestPoint: Double) {
        val layoutParams = binding.scoreView.layoutParams
        val height = binding.scoreViewBg.height
        val heightByPercent = (value / if (highestPoint == 0.0) 1.0 else highestPoint).let {
            if (it >= 1.0) 1.0 else it
        }
        val newHeight = (height * heightByPercent).toInt()

        // Returns only when both the remembered and the current layout height already match, so
        // repeated renders don't replay the fill.
        if (newHeight == oldScoreHeight && newHeight == layoutParams.height) return
        layoutParams.height = newHeight
        oldScoreHeight = newHeight

        binding.scoreView.layoutParams = layoutParams
        // Vertical scale from 0 to 1 pivoted at the view's bottom edge, so the bar grows upward to
        // its new height.
        binding.scoreView.animation = ScaleAnimation(
            1F,
            1F,
            0F,
            1F,
            Animation.ABSOLUTE,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        ).apply {
            duration = 350L
            fillAfter = true
            isFillEnabled = true
            interpolator = AccelerateDecelerateInterpolator()
            setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationStart(animation: Animation) {
                    // The bar becomes visible when the scale starts, so it is not shown at full
                    // height beforehand.
                    binding.scoreView.visibility = View.VISIBLE
                }
            })
        }
        binding.scoreView.animation.start()
    }

    /**
     * The coroutine runs only while the fragment is resumed. It clears the container first so
     * repeated calls don't stack step views.
     */
    internal fun drawStepLoyalty(loyalty: Loyalty, rewards: List<Reward>?, rewardSelected: Reward?) {
        lifecycleScope.launchWhenResumed {
            binding.containerStep.removeAllViews()

            // Before measurement this is 0, which puts every step at the top.
            val heightContainer = binding.scoreViewBg.measuredHeight
            val highestPoint = loyalty.highestPoint
            val size = rewards?.size ?: 0
            var preScore = -1
            rewards?.forEachIndexed { index, reward ->

                if (highestPoint < reward.score)
                    return@forEachIndexed

                preScore = reward.score
                val stepView =
                    LayoutInflater.from(requireContext())
                        .inflate(
                            R.layout.item_step_loyalty,
                            binding.containerStep,
                            false
                        )
                val itemBinding = ItemStepLoyaltyBinding.bind(stepView)

                itemBinding.root.id = ViewCompat.generateViewId()
                val layoutParams = (itemBinding.root.layoutParams as FrameLayout.LayoutParams)
                // Distance from the top grows with how far the score falls below the highest
                // point: height 600, highest 120, score 30 gives 90 × 600 / 120 = 450 px; a score
                // at or above the highest gives 0.
                layoutParams.topMargin = if (reward.score >= highestPoint)
                    0 else ((highestPoint - reward.score) * heightContainer / highestPoint).toInt()
                itemBinding.root.layoutParams = layoutParams

                // Labels count down from the full list size (4 rewards read 4, 3, 2, 1), and
                // skipped rewards still use up their number.
                itemBinding.step.text = (size - index).toString()

                // Get the drawable and set its color filter
                val background = itemBinding.step.background.mutate()
                // Colour comes from backgroundOfReward, given the selection, theme and points;
                // SRC_ATOP keeps the shape and replaces its colour.
                background.colorFilter = PorterDuffColorFilter(
                    reward
                        .backgroundOfReward(
                            requireContext(),
                            isDarkMode,
                            rewardSelected,
                            loyalty.point
                        ), PorterDuff.Mode.SRC_ATOP
                )

                // The callback hands the VM the step's top offset negated, e.g. -450 for the
                // score-30 step above.
                stepView.setOnClickListener(500) {
                    viewModel.onRewardItemSelected(reward) {
                        if (reward.score >= highestPoint) 0
                        else -((highestPoint - reward.score) * heightContainer / highestPoint).toInt()
                    }
                }

                binding.containerStep.addView(stepView)
            }
        }
    }

    /**
     * Sets the plain text first; without the icon it stops there.
     */
    private fun showInfoIconAndText(textView: TextView, newText: String, showIcon: Boolean) {

        // Set the text to the TextView
        textView.text = SpannableString(newText)

        if (!showIcon) return

        // Load the info icon from the drawable resources
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_loyalty_done)

        drawable?.apply {
            // The icon is tinted with primaryColor only when one is set, then sized to a square of
            // _infoIconSize.
            primaryColor?.let {
                DrawableCompat.setTint(DrawableCompat.wrap(this), it)
            }
            setBounds(0, 0, _infoIconSize, _infoIconSize)
        }

        // Create the CenteredImageSpan for the icon
        val span = if (drawable == null)
            CenteredImageSpan(
                requireContext(),
                R.drawable.ic_loyalty_done
            )
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                CenteredImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
            else CenteredImageSpan(
                drawable,
                DynamicDrawableSpan.ALIGN_BASELINE
            )
        }

        val originalText = textView.text
        val spannable = SpannableStringBuilder(originalText)
        // The icon and click spans both cover the appended trailing space.
        spannable.append("\t ")
        spannable.setSpan(
            span,
            spannable.length - 1,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Make the info icon clickable
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Reads the selection when tapped, so the dialog uses the current reward, not the
                // one shown when the span was built.
                viewModel.stateValue.rewardSelected?.run { showRedeemDialog(this) }
            }
        }, spannable.length - 1, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set the spannable as the text of the TextView
        textView.text = spannable

        // Set a movement method so the ClickableSpan will receive click events
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns the cached screen width as a float for the resize arguments.
     */
    private fun getScreenWidth(): Float {
        return _screenWidth.toFloat()
    }
}
