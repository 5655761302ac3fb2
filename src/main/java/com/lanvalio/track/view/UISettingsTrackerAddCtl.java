/*
 * Drives the bottom sheet a fragment uses to add a tracker, switching it between cloud-connecting,
 * Bluetooth, country, onboarding pager, usage, denied and error panels. The constructor builds the
 * two onboarding pages and loads the country list. onViewCreated then binds every view, registers
 * each top-level panel in mBottomsheetContainers and hides the sheet. The show methods route
 * through showContainer, which makes one panel visible, hides the other registered panels and
 * expands the sheet. A single click listener handles the buttons by view id, stores the chosen
 * usage in mTrackerUsage and reports to UISettingsTrackerAddCtlListener. The Bluetooth listener is
 * registered in onResume and removed in onDestroy.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIPage;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.ManagedBottomSheetBehavior;
import com.lanvalio.ble.core.BleEventListener;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.track.R;
import com.lanvalio.track.UISettingsTrackerAddCloser;
import com.lanvalio.track.UISettingsTrackerAddPower;
import com.lanvalio.track.cloud.CloudTrackerCountries;
import com.lanvalio.track.cloud.CloudTrackerCountry;
import com.lanvalio.track.cloud.CloudTrackerUsageAnimal;
import com.lanvalio.track.cloud.CloudTrackerUsageBeing;
import com.lanvalio.track.cloud.CloudTrackerUsageBike;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.cloud.CloudTrackerUsageOther;
import com.lanvalio.track.cloud.CloudTrackerUsageVehicle;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.shawnlin.numberpicker.NumberPicker;

import java.lang.annotation.Documented;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Has no view references until onViewCreated runs. Call onViewCreated before setCountries or any
 * show, expand or hide method, because all of them dereference the view fields it fills.
 */
public class UISettingsTrackerAddCtl {

	// ***********************************************************************************
	//
	// Private fields
	//
	// ***********************************************************************************

	/** Debug tag */
	private static final String DTAG = "UISettingsTrackerAddCtl";

	/** Context */
	private final Context mContext;

	/** Fragment */
	private final Fragment mFragment;

	/**
	 * Root of the sheet. It owns the BottomSheetBehavior, is the parent that showContainer fades
	 * and re-lays out, and is the view that delayed show calls are posted on.
	 */
	private ViewGroup mBottomSheet;

	/**
	 * Obtained by casting the behavior attached to mBottomSheet, so the layout must declare a
	 * ManagedBottomSheetBehavior or onViewCreated fails with a ClassCastException.
	 */
	private ManagedBottomSheetBehavior mBottomsheetBehavior;

	private View mCloudConnectingContainer;

	/**
	 * Its drawable is swapped between the connecting, done and cloud-off animations, and each one
	 * is started after the swap.
	 */
	private ImageView mCloudConnectingAvatar;

	private View mBluetoothContainer;

	/**
	 * Enabled only while Bluetooth is off, so it offers activation only when activation is needed.
	 */
	private View mBluetoothConnectBtn;

	/**
	 * Enabled only while Bluetooth is on. It is kept in step by onBluetoothStateChanged.
	 */
	private ImageView mBluetoothAvatar;

	private View mOnboardingContainer;

	private ViewPager mOnboardingViewPager;

	private ViewGroup mOnboardingPageSteps;

	/**
	 * Built in the constructor around mOnboardingPages. It serves as the pager adapter and is also
	 * added as a page change listener.
	 */
	private final UIPage.UIPageAdapter mOnboardingPagesAdapter;

	/**
	 * Filled by setupOnboardingPages with the power page and then the closer page, so list
	 * positions 0 and 1 match the TrackerAddPage constants.
	 */
	private final List<UIPage.UIPageInfo<? extends UIPage>> mOnboardingPages = new ArrayList<>();

	/**
	 * Hosts four overlapping panels: LWT1 usages, LWT2 usages, vehicle sharing and vehicle alarms.
	 * The onShowUsage methods keep exactly one of them visible.
	 */
	private ViewGroup mUsagesContainer;

	/**
	 * Shared title whose text each usage panel method replaces.
	 */
	private TextView mUsagesTitle;

	/**
	 * Panel with the vehicle, person and other choices.
	 */
	private View mUsagesLWT1;

	/**
	 * Panel with the cat, dog, bike and other choices.
	 */
	private View mUsagesLWT2;

	/**
	 * Single and multiple choices, reached only through the vehicle choice on LWT3 hardware.
	 */
	private View mUsageVehicleSharing;

	/**
	 * Accept and cancel buttons plus the optional smart-alarm switch; it is reached from the
	 * single-sharing choice.
	 */
	private View mUsageVehicleAlarms;

	private View mCountryContainer;

	/**
	 * Shown when the user taps the missing-country message. Its OK button asks the listener to
	 * quit.
	 */
	private View mCountryMissingContainer;

	/**
	 * Parent of the chooser and default views. onShowCountry and showCountryChooser fade between
	 * these two inside it.
	 */
	private ViewGroup mCountryDataContainer;

	private View mCountryChooserContainer;

	private View mCountryDefaultContainer;

	/**
	 * Disabled by onCountrySelected and re-enabled by onShowCountry or showCountryChooser.
	 */
	private View mCountrySelectBtn;

	private View mDeniedContainer;

	private TextView mDeniedContent;

	private View mErrorContainer;

	private ImageView mErrorAvatar;

	private TextView mErrorTitle;

	private TextView mErrorMessage;

	/**
	 * Hidden by every onShowError call. Only showErrorRetry(true) makes it visible again.
	 */
	private View mErrorRetryBtn;

	/** Usage buttons */
	ImmutableList<View> mUsagesButtons = ImmutableList.of();

	/** Tracker hardware revision */
	private int mHwRevision = ONBOARDING_TRACKER_LWT1;

	/** Pickers */
	private NumberPicker mCountryPicker = null;

	/** Store default value displayed by country UI if user did not select */
	private TextView mCountryDefault;

	/** Countries. */
	private final CloudTrackerCountries mCountries;

	/** Containers. */
	private ImmutableList<View> mBottomsheetContainers = ImmutableList.of();

	/**
	 * Colour resource that onBottomSheetHidden restores. expand always applies the sheet's own
	 * status-bar colour instead.
	 */
	private int mStatusBarDefaultColor = R.color.settings_tracker_add_bottomsheet_statusBar;

	/** Vehicle alarm views */
	private Switch mUsageVehicleAlarmSmartSwitch;

	private TextView mUsageVehicleSmartAlarmHelp;

	/**
	 * Shown, with the switch checked, only when hasSmartAlarm is true. Otherwise it is gone and
	 * the switch is unchecked.
	 */
	private View mUsageVehicleAlarmSmartSwitchContainer;

	/** Listener. */
	private UISettingsTrackerAddCtlListener mListener = null;

	/** Tracker add current usage. */
	private CloudTrackerUsageMeta mTrackerUsage;

	/**
	 * Set by setSmartAlarmSupported and read each time the alarm panel opens.
	 */
	private boolean hasSmartAlarm = false;

	// ***********************************************************************************
	//
	// Public fields
	//
	// ***********************************************************************************

	public static final int ONBOARDING_TRACKER_PAGE_POWER = 0;
	public static final int ONBOARDING_TRACKER_PAGE_CLOSER = 1;
	@Documented
	@IntDef({
		ONBOARDING_TRACKER_PAGE_POWER, ONBOARDING_TRACKER_PAGE_CLOSER
	})
	public @interface TrackerAddPage {}

	/**
	 * Usage codes grouped under TrackerAddUsage.
	 */
	public static final int ONBOARDING_TRACKER_USAGE_OTHER = 0;
	public static final int ONBOARDING_TRACKER_USAGE_DOG = 1;
	public static final int ONBOARDING_TRACKER_USAGE_CAT = 2;
	public static final int ONBOARDING_TRACKER_USAGE_VEHICLE = 3;
	public static final int ONBOARDING_TRACKER_USAGE_PERSON = 4;
	@Documented
	@IntDef({
		ONBOARDING_TRACKER_USAGE_DOG,
		ONBOARDING_TRACKER_USAGE_CAT,
		ONBOARDING_TRACKER_USAGE_VEHICLE,
		ONBOARDING_TRACKER_USAGE_PERSON,
		ONBOARDING_TRACKER_USAGE_OTHER
	})
	public @interface TrackerAddUsage {}

	/**
	 * Hardware revision codes. showUsages compares against LWT2, and the vehicle click compares
	 * against LWT3.
	 */
	public static final int ONBOARDING_TRACKER_LWT1 = 1;

	public static final int ONBOARDING_TRACKER_LWT2 = 2;

	public static final int ONBOARDING_TRACKER_LWT3 = 3;

	@SuppressWarnings("SpellCheckingInspection")
	@IntDef({
		ONBOARDING_TRACKER_LWT1, ONBOARDING_TRACKER_LWT2, ONBOARDING_TRACKER_LWT3
	})
	public @interface TrackerHwRevision {}

	// ***********************************************************************************
	//
	// Constructors
	//
	// ***********************************************************************************

	public UISettingsTrackerAddCtl(Fragment fragment)
	{
		mContext =  fragment.requireContext();
		mFragment = fragment;
		// The child fragment manager makes the onboarding page fragments belong to this fragment
		// rather than to its activity.
		final FragmentManager fragmentManager = fragment.getChildFragmentManager();
		// The adapter receives the list before setupOnboardingPages fills it, so setup must finish
		// before the pager asks for pages in onViewCreated.
		mOnboardingPagesAdapter = new UIPage.UIPageAdapter(fragmentManager, mOnboardingPages);

		// Create onboarding pages info if necessary
		if(mOnboardingPages.isEmpty()) {
			setupOnboardingPages();
		}

		mCountries = CloudTrackersManager.getInstance(mContext).getCountries();

		// Default usage until a choice is clicked. It is not a CloudTrackerUsageAnimal, so
		// showCurrentUsages with it opens the LWT1 panel.
		mTrackerUsage = new CloudTrackerUsageMeta("other").setIconID(TrackerIcons.getUsageOtherIconID());
	}

	// ***********************************************************************************
	//
	// Public methods
	//
	// ***********************************************************************************

	public UISettingsTrackerAddCtl onViewCreated(View view, Bundle bundle)
	{
		Log.i(DTAG, "onViewCreated()");

		// Collects each top-level panel. The finished list is what showContainer hides and shows.
		final ImmutableList.Builder<View> containersBuilder = ImmutableList.builder();

		// BottomSheet
		mBottomSheet = view.findViewById(R.id.settings_tracker_add_bottomsheet_container);
		mBottomsheetBehavior = (ManagedBottomSheetBehavior) BottomSheetBehavior.from(mBottomSheet);
		// The callback's only effective case is STATE_HIDDEN, which restores the default
		// status-bar colour.
		mBottomsheetBehavior.addBottomSheetCallback(mBottomSheetCallback);

		// Cloud container
		mCloudConnectingContainer = mBottomSheet.findViewById(R.id.settings_tracker_add_bottomsheet_cloud_container);
		// Each panel gets the status-bar height added to its top padding, so content clears the
		// status bar when the sheet fills the screen.
		offsetStatusBar(mCloudConnectingContainer);
		mCloudConnectingAvatar = mCloudConnectingContainer.findViewById(R.id.settings_tracker_add_bottomsheet_cloud_illustrator);
		containersBuilder.add(mCloudConnectingContainer);

		// Bluetooth container
		mBluetoothContainer = mBottomSheet.findViewById(R.id.settings_tracker_add_bottomsheet_bluetooth_container);
		offsetStatusBar(mBluetoothContainer);
		final String bluetoothTitleFormat = mContext.getString(R.string.BLE_DEACTIVATED_TOP_FMT);
		final TextView bluetoothTitle = mBluetoothContainer.findViewById(R.id.settings_tracker_add_bottomsheet_bluetooth_header_title);
		// The format string gets "Android" as its single argument.
		bluetoothTitle.setText(String.format(bluetoothTitleFormat, "Android"));
		mBluetoothConnectBtn = mBluetoothContainer.findViewById(R.id.settings_tracker_add_bottomsheet_bluetooth_connect_btn);
		// Both the button and the avatar start from the current Bluetooth state. Later changes
		// arrive through mBleEventListener once onResume has registered it.
		mBluetoothConnectBtn.setEnabled(!BleManager.isBTEnabled());
		mBluetoothConnectBtn.setOnClickListener(mOnClickListener);
		mBluetoothAvatar = mBluetoothContainer.findViewById(R.id.settings_tracker_add_bottomsheet_bluetooth_illustrator_avatar);
		mBluetoothAvatar.setEnabled(BleManager.isBTEnabled());
		containersBuilder.add(mBluetoothContainer);

		// Country container
		mCountryContainer = mBottomSheet.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_container);
		offsetStatusBar(mCountryContainer);
		mCountryPicker = mCountryContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_picker);
		mCountryPicker.setOnClickListener(mOnClickListener);
		mCountrySelectBtn = mCountryContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_select_btn);
		mCountrySelectBtn.setOnClickListener(mOnClickListener);
		// Tapping this message opens the missing-country panel rather than choosing a country.
		final View countryMissingMsgView = mCountryContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_missing_message);
		countryMissingMsgView.setOnClickListener(mOnClickListener);
		containersBuilder.add(mCountryContainer);
		mCountryDataContainer = mCountryContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_data_container);
		mCountryChooserContainer = mCountryDataContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_chooser_container);
		mCountryDefaultContainer = mCountryDataContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_default_container);
		mCountryDefault = mCountryDefaultContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_default_user);
		final View countryDefaultChangeBtn = mCountryDefaultContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_default_change_btn);
		countryDefaultChangeBtn.setOnClickListener(mOnClickListener);

		// Country missing container
		mCountryMissingContainer = view.findViewById(R.id.settings_tracker_add_bottomsheet_missing_country_container);
		offsetStatusBar(mCountryMissingContainer);
		mCountryMissingContainer.findViewById(R.id.settings_tracker_add_bottomsheet_missing_country_ok_btn).setOnClickListener(mOnClickListener);
		containersBuilder.add(mCountryMissingContainer);

		// Onboarding container
		mOnboardingContainer = mBottomSheet.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_container);
		offsetStatusBar(mOnboardingContainer);
		mOnboardingViewPager = (ViewPager)mOnboardingContainer.findViewById(R.id.settings_tracker_add_bottomsheet_viewpager);
		mOnboardingPageSteps = mOnboardingContainer.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_steps);
		// Two page listeners are added. Ours recolours the stepper bullets and notifies mListener,
		// and the adapter gets the same events.
		mOnboardingViewPager.addOnPageChangeListener(mOnPageChangeListener);
		mOnboardingViewPager.addOnPageChangeListener(mOnboardingPagesAdapter);
		mOnboardingViewPager.setAdapter(mOnboardingPagesAdapter);
		// A limit of 5 is above the two pages, so both page fragments stay created while the user
		// swipes.
		mOnboardingViewPager.setOffscreenPageLimit(5);
		// Must follow setAdapter, because it reads the adapter's page count and the pager's
		// current item to build and colour the bullets.
		bindPageStepViews();
		containersBuilder.add(mOnboardingContainer);

		// Usages container
		final ImmutableList.Builder<View> usagesBuilder = ImmutableList.builder();
		mUsagesContainer = view.findViewById(R.id.settings_tracker_add_bottomsheet_usages_container);
		offsetStatusBar(mUsagesContainer);
		mUsagesTitle = view.findViewById(R.id.settings_tracker_add_bottomsheet_usages_header_title);
		mUsagesLWT1 = mUsagesContainer.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_container);
		final View usageLWT1Vehicle = mUsagesLWT1.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_container);
		usageLWT1Vehicle.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageLWT1Vehicle);
		final View usageLWT1Person = mUsagesLWT1.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_container);
		usageLWT1Person.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageLWT1Person);
		final View usagesLWT1Other = mUsagesLWT1.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_container);
		usagesLWT1Other.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usagesLWT1Other);

		mUsagesLWT2 = mUsagesContainer.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_container);
		final View usageLWT2Cat = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_container);
		usageLWT2Cat.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageLWT2Cat);
		final View usageLWT2Dog = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_container);
		usageLWT2Dog.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageLWT2Dog);
		final View usageLWT2Bike = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_container);
		usageLWT2Bike.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageLWT2Bike);
		final View usagesLWT2Other = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_other_container);
		usagesLWT2Other.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usagesLWT2Other);

		mUsageVehicleSharing = mUsagesContainer.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_container);
		final View usageVehicleSharingSingle = mUsageVehicleSharing.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_single);
		usageVehicleSharingSingle.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageVehicleSharingSingle);
		final View usageVehicleSharingMultiple = mUsageVehicleSharing.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple);
		usageVehicleSharingMultiple.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageVehicleSharingMultiple);

		mUsageVehicleAlarms = mUsagesContainer.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarms_container);
		final View usageVehicleAlarmsAccept = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_accept_btn);
		usageVehicleAlarmsAccept.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageVehicleAlarmsAccept);
		final View usageVehicleAlarmsCancel = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_cancel_btn);
		usageVehicleAlarmsCancel.setOnClickListener(mOnClickListener);
		usagesBuilder.add(usageVehicleAlarmsCancel);
		mUsageVehicleAlarmSmartSwitchContainer = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_smart_switch_container);
		mUsageVehicleAlarmSmartSwitch = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_smart_switch);
		mUsageVehicleSmartAlarmHelp = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_message);
		// Loads the alarm detail format string with "Android" as its argument.
		final String trkAlarmDetail = mContext.getString(R.string.TRK_ALARM_DETAIL_FMT, "Android");
		mUsageVehicleSmartAlarmHelp.setText(trkAlarmDetail);

		mUsagesButtons = usagesBuilder.build();
		containersBuilder.add(mUsagesContainer);

		// Denied container
		mDeniedContainer = view.findViewById(R.id.settings_tracker_add_bottomsheet_denied_container);
		offsetStatusBar(mDeniedContainer);
		mDeniedContent = mDeniedContainer.findViewById(R.id.tracker_bottomsheet_dialog_help_text);
		final ImageView deniedContainerAvatar = mDeniedContainer.findViewById(R.id.tracker_bottomsheet_dialog_help_avatar);
		// Restyles the shared help dialog views into a red lock screen whose only action is
		// contacting support.
		deniedContainerAvatar.setImageResource(R.drawable.ic_lock_outline_ired_24dp);
		final TextView deniedContainerAccept = mDeniedContainer.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept);
		TextViewCompat.setTextAppearance(deniedContainerAccept, R.style.UISettings_Tracker_BottomSheet_TextBtn_Outlined_Red);
		deniedContainerAccept.setBackgroundResource(R.drawable.btn_rounded_stroked_red_bg);
		deniedContainerAccept.setText(R.string.CONTACT_SUPPORT);
		// Routes the accept button straight to onContactSupport instead of through
		// mOnClickListener.
		deniedContainerAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (mListener != null) {
					mListener.onContactSupport();
				}
			}
		});
		final View deniedContainerCancel = mDeniedContainer.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_cancel);
		// Hides cancel, so this panel offers no way back other than contacting support.
		deniedContainerCancel.setVisibility(View.GONE);
		containersBuilder.add(mDeniedContainer);

		// Error container
		mErrorContainer = view.findViewById(R.id.settings_tracker_add_bottomsheet_error_container);
		offsetStatusBar(mErrorContainer);
		mErrorTitle = mErrorContainer.findViewById(R.id.settings_tracker_add_bottomsheet_error_header_title);
		mErrorMessage = mErrorContainer.findViewById(R.id.settings_tracker_add_bottomsheet_error_message);
		mErrorAvatar = mErrorContainer.findViewById(R.id.settings_tracker_add_bottomsheet_error_illustrator_avatar);
		// Shares mOnClickListener. onShowError hides it, so callers that allow a retry must call
		// showErrorRetry(true) after showError.
		mErrorRetryBtn = mErrorContainer.findViewById(R.id.settings_tracker_add_bottomsheet_error_retry_container);
		mErrorRetryBtn.setOnClickListener(mOnClickListener);
		mErrorContainer.findViewById(R.id.settings_tracker_add_bottomsheet_error_help).setOnClickListener(mOnClickListener);
		containersBuilder.add(mErrorContainer);

		// Hide all containers
		mBottomsheetContainers = containersBuilder.build();
		// Panels are made INVISIBLE, not GONE, so they keep their layout. showContainer switches
		// between them by visibility and z-order.
		for(View sheetContainer : mBottomsheetContainers) {
			sheetContainer.setVisibility(View.INVISIBLE);
		}

		// Make sure bottomsheet is hidden
		hide();

		// Returns this so setup calls can be chained.
		return this;
	}

	public void onResume()
	{
		Log.i(DTAG, "onResume()");

		// Pairs with the unregister in onDestroy. Bluetooth changes update the Bluetooth panel
		// only while registered.
		BleManager.register(mBleEventListener);
	}

	public void onDestroy()
	{
		Log.i(DTAG, "onDestroy()");

		BleManager.unregister(mBleEventListener);
	}

	public UISettingsTrackerAddCtl setListener(UISettingsTrackerAddCtlListener listener)
	{
		mListener = listener;
		return this;
	}

	/**
	 * Returns this for chaining. The colour is applied only when the sheet next reaches
	 * STATE_HIDDEN.
	 */
	public UISettingsTrackerAddCtl setStatusBarDefaultColor(@ColorRes int color)
	{
		mStatusBarDefaultColor = color;
		return this;
	}

	public int getCountriesCount()
	{
		return mCountries.size();
	}

	/**
	 * Sets the picker range to 0 to size minus 1 and selects the user's country, or index 0 when
	 * there is none. The list therefore must not be empty; callers can check getCountriesCount
	 * first.
	 */
	public UISettingsTrackerAddCtl setCountries()
	{
		mCountryPicker.setMinValue(0);
		mCountryPicker.setMaxValue(mCountries.size()-1);
		// Picker rows show getTitle of each country, while the default label below shows getName.
		mCountryPicker.setFormatter(mCountryFormatter);

		CloudTrackerCountry country = mCountries.getUserCountry();
		int position;
		if (country == null) {
			position = 0;
			mCountryPicker.setValue(position);
			country = mCountries.get(position);
		} else {
			// Selects the row holding the user's country. For example, if the user country is at
			// index 4 of 10, the picker starts on 4 and the default label names that entry.
			position = mCountries.indexOf(country);
			mCountryPicker.setValue(position);
			country = mCountries.get(position);
		}
		mCountryDefault.setText(country.getName());

		return this;
	}

	public UISettingsTrackerAddCtl setSmartAlarmSupported(boolean supportSmartAlarm)
	{
		hasSmartAlarm = supportSmartAlarm;
		return this;
	}

	// ***********************************************************************************
	//
	// Public methods (UI)
	//
	// ***********************************************************************************

	public void showUsages(final int hwVersion, final boolean alarmSupported)
	{
		Log.i(DTAG, "Request to show usages UI...");

		mHwRevision = hwVersion;
		for(View btn : mUsagesButtons) {
			btn.setClickable(true);
		}
		// postDelayed on the sheet runs the lambda on the UI thread. The lambda captures both
		// arguments as they were when this method was called.
		mBottomSheet.postDelayed(() -> onShowUsages(!alarmSupported && hwVersion == ONBOARDING_TRACKER_LWT2), 500);
	}

	/**
	 * Shows the panel for the usage already chosen, with the choices unclickable. A
	 * CloudTrackerUsageAnimal, which the dog and cat clicks create, opens the pet panel; any other
	 * usage opens the LWT1 panel.
	 */
	public void showCurrentUsages()
	{
		Log.i(DTAG, "Request to show UI for "+mTrackerUsage);

		for(View btn : mUsagesButtons) {
			btn.setClickable(false);
		}
		onShowUsages(mTrackerUsage instanceof CloudTrackerUsageAnimal);
	}

	public void showCloudConnectionError()
	{
		Log.i(DTAG, "Request to show cloud connection off");

		onShowCloudConnectionError();
	}

	public void showCloudConnecting()
	{
		Log.i(DTAG, "Request to show cloud connecting UI");

		onShowCloudConnecting(false);
	}

	/**
	 * Swaps in the done animation and returns this for chaining.
	 */
	public UISettingsTrackerAddCtl showCloudConnected()
	{
		Log.i(DTAG, "Request to show cloud connected UI");

		onShowCloudConnecting(true);
		return this;
	}

	public void showBluetooth()
	{
		Log.i(DTAG, "Request to show bluetooth UI");

		onShowBluetooth();
	}

	/**
	 * Posts onShowCountry one second later on the sheet, so the country panel opens with the
	 * default view in front.
	 */
	public void showCountry()
	{
		Log.i(DTAG, "Request to show Country UI");

		mBottomSheet.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				onShowCountry();
			}
		}, 1000);
	}

	public void showOnboarding()
	{
		Log.i(DTAG, "Request to show onboarding UI");

		onShowOnboarding();
	}

	/**
	 * A non-null message switches the text to the fixed ADD_TRACKER_CONFLICT string, and its own
	 * content is not displayed. A null message keeps whatever text the view already holds.
	 */
	public void showDenied(@Nullable String message)
	{
		if(message != null) {
			mDeniedContent.setText(R.string.ADD_TRACKER_CONFLICT);
		}

		onShowDenied();
	}

	@SuppressWarnings("SameParameterValue")
	public void showError(@StringRes int strTitleId, @DrawableRes int strResIcon)
	{
		// APP_STRING_NONE becomes an empty title instead of a resource lookup. The message is
		// always empty in this overload.
		onShowError(strTitleId == R.string.APP_STRING_NONE ? "" : mContext.getString(strTitleId), "", strResIcon);
	}

	public void showError(String strTitle, @DrawableRes int strResIcon)
	{
		onShowError(strTitle, "", strResIcon);
	}

	@SuppressWarnings("SameParameterValue")
	public void showError(@StringRes int strTitleId, @StringRes int strMsgId, @DrawableRes int strResIcon)
	{
		// Each id is resolved on its own terms, so either the title or the message can be blanked
		// with APP_STRING_NONE.
		onShowError(strTitleId == R.string.APP_STRING_NONE ? "" : mContext.getString(strTitleId),
						 strMsgId == R.string.APP_STRING_NONE ? "" : mContext.getString(strMsgId), strResIcon);
	}

	public void showError(String strTitle, String strMsg, @DrawableRes int strResIcon)
	{
		onShowError(strTitle, strMsg, strResIcon);
	}

	public void showErrorRetry(boolean status)
	{
		// Only meaningful after showError, because onShowError hides the button again each time it
		// runs.
		mErrorRetryBtn.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	public void showOnboardingStartingPage()
	{
		// Moves the pager to the power page before showing the panel, so onboarding starts from
		// its first step.
		setOnboardingPage(ONBOARDING_TRACKER_PAGE_POWER).showOnboarding();
	}

	@SuppressWarnings("UnusedReturnValue")
	public UISettingsTrackerAddCtl setOnboardingPage(@TrackerAddPage int page)
	{
		// Changing the page fires onPageSelected, which recolours the bullets and notifies the
		// listener.
		mOnboardingViewPager.setCurrentItem(page);
		return this;
	}

	// ***********************************************************************************
	//
	// Public methods (BottomSheetBehavior)
	//
	// ***********************************************************************************

	public void expand()
	{
		// Applies the sheet's own status-bar colour on every expand. hide() leaves the restore to
		// onBottomSheetHidden.
		UIUtils.setStatusBarColor(mFragment, R.color.settings_tracker_add_bottomsheet_statusBar);

		final int maxHeight = UIUtils.getDisplayHeightPixels();
		// Peek height equal to the display height makes the collapsed sheet fill the screen.
		// Turning hideable off stops the user from swiping it away.
		mBottomsheetBehavior.setPeekHeight(maxHeight);
		mBottomsheetBehavior.setHideable(false);
		mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public void hide()
	{
		// Zero peek height and hideable are both required before STATE_HIDDEN can be applied. The
		// callback then restores the status-bar colour.
		mBottomsheetBehavior.setPeekHeight(0);
		mBottomsheetBehavior.setHideable(true);
		mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	public boolean isVisible()
	{
		// Dragging and settling states count as not visible.
		return isCollapsed() || isExpanded();
	}

	public boolean isExpanded()
	{
		return (mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
	}

	public boolean isCollapsed()
	{
		return (mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);
	}

	public boolean isHidden()
	{
		return (mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN);
	}

	// ***********************************************************************************
	//
	// Getters / Setters
	//
	// ***********************************************************************************

	public CloudTrackerCountry getSelectedCountry()
	{
		// Returns null before onViewCreated has bound the picker. Otherwise it returns the country
		// at the picker's current index.
		return mCountryPicker == null ? null : mCountries.get(mCountryPicker.getValue());
	}

	private void setupOnboardingPages()
	{
		Log.i(DTAG, "Setup onboarding pages");

		// The position argument ties each page to its TrackerAddPage constant.
		UIPage.UIPageInfo<UISettingsTrackerAddPower> pageInfo = new UIPage.UIPageInfo<>(mContext, UISettingsTrackerAddPower.class, "Tracker power page", ONBOARDING_TRACKER_PAGE_POWER, R.layout.settings_tracker_add_bottomsheet_onboarding_power, -1, -1);
		mOnboardingPages.add(pageInfo);

		UIPage.UIPageInfo<UISettingsTrackerAddCloser> pageInfo1 = new UIPage.UIPageInfo<>(mContext, UISettingsTrackerAddCloser.class, "Tracker closer page", ONBOARDING_TRACKER_PAGE_CLOSER, R.layout.settings_tracker_add_bottomsheet_onboarding_closer, -1, -1);
		mOnboardingPages.add(pageInfo1);
	}

	/**
	 * When the usages panel is already on screen, the change animates inside it and the sheet
	 * stays as it is. Otherwise showContainer swaps top-level panels and expands. In both branches
	 * one sub-panel becomes VISIBLE and the other three INVISIBLE.
	 */
	private void onShowUsages(boolean showPet)
	{
		mUsagesTitle.setText(showPet ? R.string.PET_TRACKER_WHAT_USAGE : R.string.TRACKER_WHAT_USAGE);

		final boolean done = mUsagesContainer.getVisibility() == View.VISIBLE;
		if (done) {
			TransitionManager.beginDelayedTransition(mUsagesContainer);
		}
		if(showPet) {
			// The sub-panels overlap, so bringToFront plus a new layout pass keeps the chosen one
			// drawn above the others.
			mUsagesLWT2.bringToFront();
			mUsagesContainer.requestLayout();
			mUsagesContainer.invalidate();
			// Hide all others containers and force show
			mUsagesLWT1.setVisibility(View.INVISIBLE);
			mUsageVehicleSharing.setVisibility(View.INVISIBLE);
			mUsageVehicleAlarms.setVisibility(View.INVISIBLE);
			mUsagesLWT2.setVisibility(View.VISIBLE);
		} else {
			mUsagesLWT1.bringToFront();
			mUsagesContainer.requestLayout();
			mUsagesContainer.invalidate();
			// Hide all others containers
			mUsagesLWT2.setVisibility(View.INVISIBLE);
			mUsageVehicleSharing.setVisibility(View.INVISIBLE);
			mUsageVehicleAlarms.setVisibility(View.INVISIBLE);
			// And show usages container
			mUsagesLWT1.setVisibility(View.VISIBLE);
		}
		if (!done) {
			showContainer(mUsagesContainer);
		}
	}

	/**
	 * Reached only from the LWT1 vehicle choice on LWT3 hardware. It uses the same in-place or
	 * full switch as onShowUsages.
	 */
	private void onShowUsageVehicleSharing()
	{
		mUsagesTitle.setText(R.string.TRK_WHO_HELPER);

		final boolean done = mUsagesContainer.getVisibility() == View.VISIBLE;
		if (done) {
			TransitionManager.beginDelayedTransition(mUsagesContainer);
		}
		mUsageVehicleSharing.bringToFront();
		mUsagesContainer.requestLayout();
		mUsagesContainer.invalidate();
		// Hide all others containers
		mUsagesLWT1.setVisibility(View.INVISIBLE);
		mUsagesLWT2.setVisibility(View.INVISIBLE);
		mUsageVehicleAlarms.setVisibility(View.INVISIBLE);
		// And show usages container
		mUsageVehicleSharing.setVisibility(View.VISIBLE);
		if (!done) {
			showContainer(mUsagesContainer);
		}
	}

	/**
	 * With smart alarm supported, the switch is shown and starts checked. Without it, the switch
	 * is hidden and unchecked, so accepting records setAlarmSmart(false). Either way the title and
	 * panel switch like the other usage panels.
	 */
	private void onShowUsageVehicleAlarm()
	{
		mUsagesTitle.setText(R.string.TRK_ALARM_TITLE);

		final boolean done = mUsagesContainer.getVisibility() == View.VISIBLE;
		if (done) {
			TransitionManager.beginDelayedTransition(mUsagesContainer);
		}
		if (hasSmartAlarm) {
			mUsageVehicleSmartAlarmHelp.setVisibility(View.VISIBLE);
			mUsageVehicleAlarmSmartSwitch.setChecked(true);
			mUsageVehicleAlarmSmartSwitchContainer.setVisibility(View.VISIBLE);
		}
		else {
			mUsageVehicleSmartAlarmHelp.setVisibility(View.GONE);
			mUsageVehicleAlarmSmartSwitch.setChecked(false);
			mUsageVehicleAlarmSmartSwitchContainer.setVisibility(View.GONE);
		}
		mUsageVehicleAlarms.bringToFront();
		mUsagesContainer.requestLayout();
		mUsagesContainer.invalidate();
		// Hide all others containers
		mUsagesLWT1.setVisibility(View.INVISIBLE);
		mUsagesLWT2.setVisibility(View.INVISIBLE);
		mUsageVehicleSharing.setVisibility(View.INVISIBLE);
		// And show usages container
		mUsageVehicleAlarms.setVisibility(View.VISIBLE);
		if (!done) {
			showContainer(mUsagesContainer);
		}
	}

	private void onShowBluetooth()
	{
		showContainer(mBluetoothContainer);
	}

	private void onShowOnboarding()
	{
		showContainer(mOnboardingContainer);
	}

	/**
	 * Re-enables the select button that onCountrySelected turned off, fades the default view in
	 * front of the chooser, then shows the country panel.
	 */
	private void onShowCountry()
	{
		mCountrySelectBtn.setEnabled(true);
		mCountrySelectBtn.setClickable(true);
		TransitionManager.beginDelayedTransition(mCountryDataContainer, new Fade().setDuration(250));
		mCountryDefaultContainer.bringToFront();
		mCountryDataContainer.requestLayout();
		mCountryDataContainer.invalidate();
		// Hide chooser
		mCountryChooserContainer.setVisibility(View.INVISIBLE);
		mCountryDefaultContainer.setVisibility(View.VISIBLE);
		showContainer(mCountryContainer);
	}

	/**
	 * Mirror of onShowCountry, fading the picker in front of the default view.
	 */
	private void showCountryChooser()
	{
		mCountrySelectBtn.setEnabled(true);
		mCountrySelectBtn.setClickable(true);
		TransitionManager.beginDelayedTransition(mCountryDataContainer, new Fade().setDuration(250));
		mCountryChooserContainer.bringToFront();
		mCountryDataContainer.requestLayout();
		mCountryDataContainer.invalidate();
		// Hide default
		mCountryDefaultContainer.setVisibility(View.INVISIBLE);
		mCountryChooserContainer.setVisibility(View.VISIBLE);
		showContainer(mCountryContainer);
	}

	/**
	 * The button stays disabled until onShowCountry or showCountryChooser runs again, so repeated
	 * taps do not report the selection again.
	 */
	private void onCountrySelected()
	{
		mCountrySelectBtn.setEnabled(false);
		mCountrySelectBtn.setClickable(false);
		if(mListener != null) {
			mListener.onCountrySelected();
		}
	}

	private void onShowCountryMissing()
	{
		showContainer(mCountryMissingContainer);
	}

	private void onShowDenied()
	{
		showContainer(mDeniedContainer);
	}

	/**
	 * Stops the running cloud animation, swaps in the animated cloud-off drawable and starts it
	 * before showing the cloud panel.
	 */
	private void onShowCloudConnectionError()
	{
		// Stop previous animation
		((Animatable)mCloudConnectingAvatar.getDrawable()).stop();
		mCloudConnectingAvatar.setImageResource(R.drawable.ic_cloud_off_blue_animated);
		// And start new one
		((Animatable)mCloudConnectingAvatar.getDrawable()).start();
		showContainer(mCloudConnectingContainer);
	}

	/**
	 * The drawable is checked against Animatable before stopping and after swapping, so a
	 * non-animated image is shown without starting anything.
	 */
	private void onShowCloudConnecting(boolean done)
	{
		final Drawable avatar = mCloudConnectingAvatar.getDrawable();
		// Only reset if it is possible
		if(avatar instanceof Animatable) {
			((Animatable)avatar).stop();
		}
		// Set new drawable
		mCloudConnectingAvatar.setImageResource(done ? R.drawable.ic_cloud_done_blue_animated : R.drawable.ic_cloud_outline_blue_animated);
		final Drawable newAvatar = mCloudConnectingAvatar.getDrawable();
		// Only start if animation is possible
		if(newAvatar instanceof Animatable) {
			((Animatable)newAvatar).start();
		}
		showContainer(mCloudConnectingContainer);
	}

	/**
	 * Every call hides the retry button and replaces the title and message. ic_none clears the
	 * avatar instead of being loaded as an image.
	 */
	private void onShowError(String strTitle, String strMsg, @DrawableRes int strResIcon)
	{
		mErrorTitle.setText(strTitle);
		mErrorMessage.setText(strMsg);

		mErrorRetryBtn.setVisibility(View.GONE);
		if(strResIcon == R.drawable.ic_none) {
			mErrorAvatar.setImageDrawable(null);
		} else {
			mErrorAvatar.setImageResource(strResIcon);
		}

		showContainer(mErrorContainer);
	}

	/**
	 * Hides every registered panel whose id differs from the target's, brings the target to the
	 * front and shows it, then expands the sheet. For example, switching from the country panel to
	 * the error panel while expanded fades between them.
	 */
	private void showContainer(final View container)
	{
		// Find containers to hide
		final ImmutableList<View> toHide = FluentIterable.from(mBottomsheetContainers)
																			  .filter(new Predicate<View>() {
			@Override
			public boolean apply(@Nullable View view)
			{
				// Panels are matched by id rather than identity, which is why each registered
				// panel must have a distinct id.
				return view != null && view.getId() != container.getId();
			}
		}).toList();

		// Swap the container target
		if(isExpanded()) {
			// The fade runs only when the sheet is already open. From the hidden state the panel
			// appears while the sheet slides up.
			TransitionManager.beginDelayedTransition(mBottomSheet, new Fade().setDuration(250));
		}
		container.bringToFront();
		mBottomSheet.requestLayout();
		mBottomSheet.invalidate();
		for(View hideContainer : toHide) {
			hideContainer.setVisibility(View.INVISIBLE);
		}
		container.setVisibility(View.VISIBLE);

		// Display container
		expand();
	}

	/**
	 * Disables the button as soon as enableBT reports success. The avatar waits for onBTEnabled
	 * from the registered listener.
	 */
	private void onActivateBluetooth()
	{
		final boolean isEnabled = BleManager.enableBT();
		TransitionManager.beginDelayedTransition((ViewGroup)mBluetoothContainer);
		mBluetoothConnectBtn.setEnabled(!isEnabled);
	}

	private void onBluetoothStateChanged(boolean enabled)
	{
		TransitionManager.beginDelayedTransition((ViewGroup)mBluetoothContainer);
		mBluetoothAvatar.setEnabled(enabled);
		mBluetoothConnectBtn.setEnabled(!enabled);
	}

	/**
	 * Turns off every bullet before and after the position and lights the current one. For
	 * example, with two pages and position 1, bullet 0 goes inactive, the following pass starts at
	 * 2 and returns at once, and bullet 1 goes active.
	 */
	private void onNewPageSelected(final int position)
	{
		setBtnPagePreviousStepsActive(position - 1, false);
		setBtnPageFollowingStepsActive(position + 1, false);
		setBtnPageStepActive(position, true);
		if(mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	// ***********************************************************************************
	//
	// Private callbacks
	//
	// ***********************************************************************************

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// One handler for all buttons bound in onViewCreated except the denied panel's accept
		// button. Each branch is chosen by view id.
		@Override
		public void onClick(View view)
		{
			final int id = view.getId();
			if(id == R.id.settings_tracker_add_bottomsheet_error_help) {
				if(mListener != null) {
					mListener.onContactSupport();
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_error_retry_container) {
				if(mListener != null) {
					mListener.onRetryRequested();
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_onboarding_country_select_btn) {
				onCountrySelected();

			} else if(id == R.id.settings_tracker_add_bottomsheet_onboarding_country_default_change_btn) {
				showCountryChooser();

			} else if(id == R.id.settings_tracker_add_bottomsheet_onboarding_country_missing_message) {
				onShowCountryMissing();

			} else if(id == R.id.settings_tracker_add_bottomsheet_bluetooth_connect_btn) {
				onActivateBluetooth();

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_container) {
				// Dog and cat choices store a CloudTrackerUsageAnimal and pass the matching avatar
				// view to the listener for the transition.
				mTrackerUsage = new CloudTrackerUsageAnimal("dog").setIconID(TrackerIcons.getUsageDogIconID());
				if(mListener != null) {
					final View selected = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_avatar_container);
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_container) {
				mTrackerUsage = new CloudTrackerUsageAnimal("cat").setIconID(TrackerIcons.getUsageCatIconID());
				if(mListener != null) {
					final View selected = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_avatar_container);
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt2_other_container) {
				// The LWT2 "other" choice reports nothing. It switches the panel to the LWT1 set,
				// since showPet is false.
				onShowUsages(false);

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_container) {
				// Bike, vehicle and alarm results set the same transition name on their avatar, so
				// the listener's transition targets one shared name.
				mTrackerUsage = new CloudTrackerUsageBike().setIconID(TrackerIcons.getUsageBikeIconID());
				if(mListener != null) {
					final View selected = mUsagesLWT2.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_avatar_container);
					selected.setTransitionName(mContext.getString(R.string.UISettingsTrackerUsageVehicleAvatar));
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_container) {
				mTrackerUsage = new CloudTrackerUsageOther().setIconID(TrackerIcons.getUsageOtherIconID());
				if(mListener != null) {
					final View selected = mUsagesLWT1.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_avatar_container);
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_container) {
				mTrackerUsage = new CloudTrackerUsageBeing("person").setIconID(TrackerIcons.getUsagePersonIconID());
				if(mListener != null) {
					final View selected = mUsagesLWT1.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_avatar_container);
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_container) {
				// The vehicle usage is stored first either way. On LWT3 the sharing panel opens
				// and the listener is not called yet; on other revisions the listener is told at
				// once, with no alarm settings applied.
				mTrackerUsage = new CloudTrackerUsageVehicle().setIconID(TrackerIcons.getUsageVehicleIconID());
				if (mHwRevision == ONBOARDING_TRACKER_LWT3) {
					onShowUsageVehicleSharing();
				} else if (mListener != null) {
					final View selected = mUsagesLWT1.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_avatar_container);
					selected.setTransitionName(mContext.getString(R.string.UISettingsTrackerUsageVehicleAvatar));
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if (id == R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_single) {
				onShowUsageVehicleAlarm();

			} else if (id == R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple) {
				if(mListener != null) {
					final View selected = mUsageVehicleSharing.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple_avatar_container);
					selected.setTransitionName(mContext.getString(R.string.UISettingsTrackerUsageVehicleAvatar));
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if (id == R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_accept_btn) {
				((CloudTrackerUsageVehicle) mTrackerUsage).setAlarm(true)
					.setAlarmSmart(mUsageVehicleAlarmSmartSwitch.isChecked());
				if(mListener != null) {
					final View selected = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_illustrator_avatar);
					selected.setTransitionName(mContext.getString(R.string.UISettingsTrackerUsageVehicleAvatar));
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if (id == R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_cancel_btn) {
				((CloudTrackerUsageVehicle) mTrackerUsage).setAlarm(false).setAlarmSmart(false);
				if(mListener != null) {
					final View selected = mUsageVehicleAlarms.findViewById(R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_illustrator_avatar);
					selected.setTransitionName(mContext.getString(R.string.UISettingsTrackerUsageVehicleAvatar));
					mListener.onUsageSelected(selected, mTrackerUsage);
				}

			} else if(id == R.id.settings_tracker_add_bottomsheet_missing_country_ok_btn) {
				if(mListener != null) {
					mListener.onQuit();
				}
			}
		}
	};

	/**
	 * Maps a picker value straight to the title of the country at that index in mCountries.
	 */
	private final NumberPicker.Formatter mCountryFormatter =
		new NumberPicker.Formatter() {
			@Override
			public String format(int value)
			{
				return mCountries.get(value).getTitle();
			}
		};

	/**
	 * Active only between onResume and onDestroy. It forwards both Bluetooth transitions to
	 * onBluetoothStateChanged.
	 */
	private final BleEventListener mBleEventListener = new BleEventListener() {
		@Override
		public void onBTEnabled()
		{
			onBluetoothStateChanged(true);
		}

		@Override
		public void onBTDisabled()
		{
			onBluetoothStateChanged(false);
		}
	};

	/**
	 * Only STATE_HIDDEN has an effect. The collapsed, expanded and slide hooks are empty.
	 */
	private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback =
		new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int state)
			{
				switch(state) {
					case BottomSheetBehavior.STATE_HIDDEN:
						onBottomSheetHidden(bottomSheet);
						break;

					case BottomSheetBehavior.STATE_COLLAPSED:
						onBottomSheetCollapsed(bottomSheet);
						break;

					case BottomSheetBehavior.STATE_EXPANDED:
						onBottomSheetExpanded(bottomSheet);
						break;
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset)
			{
				onBottomSheetDragging(bottomSheet, slideOffset);
			}
		};

	/**
	 * Only page selection matters here; it drives the stepper bullets and the listener.
	 */
	private final ViewPager.OnPageChangeListener mOnPageChangeListener =
		new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Ignored
			}

			@Override
			public void onPageSelected(int position)
			{
				onNewPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Ignored
			}
		};

	private void onBottomSheetHidden(View bottomSheet)
	{
		// Brings the status bar back to the configured colour once the sheet is fully hidden.
		UIUtils.setStatusBarColor(mFragment, mStatusBarDefaultColor);
	}

	private void onBottomSheetCollapsed(View bottomSheet)
	{
		// Ignored
	}

	private void onBottomSheetExpanded(View bottomSheet)
	{
		// Ignored
	}

	private void onBottomSheetDragging(View bottomSheet, float slideOffset)
	{
		// Ignored
	}

	// ***********************************************************************************
	//
	// Privates
	//
	// ***********************************************************************************

	private void bindPageStepViews()
	{
		final int maxPages = mOnboardingPagesAdapter.getCount();
		mOnboardingPageSteps.removeAllViews();

		// The Integer loop variable means each tag is an Integer, which findViewWithTag later
		// matches with equals.
		for(Integer position = 0; position < maxPages; position++) {
			final View step = LayoutInflater.from(mContext).inflate(R.layout.stepper_bullet, mOnboardingPageSteps, false);
			step.setTag(position);
			mOnboardingPageSteps.addView(step);
		}

		final int index = Math.max(mOnboardingViewPager.getCurrentItem(), 0);
		setBtnPagePreviousStepsActive(index - 1, false);
		setBtnPageFollowingStepsActive(index + 1, false);
		setBtnPageStepActive(index, true);
	}

	/**
	 * Update color of specific step at given position.
	 */
	private void setBtnPageStepActive(final Integer position, final boolean active)
	{
		final ImageView step = mOnboardingPageSteps.findViewWithTag(position);
		if(step == null) {
			return;
		}

		final int color = active ? R.color.stepper_bullet_active : R.color.stepper_bullet_inactive;
		UIUtils.setDrawableColorFilter(mContext, step, color);
	}

	/**
	 * Update all following step colors from given position.
	 */
	private void setBtnPageFollowingStepsActive(Integer position, final boolean active)
	{
		final int maxPages = mOnboardingPagesAdapter.getCount();
		if(position == maxPages) {
			return;
		}

		while(position < maxPages) {
			setBtnPageStepActive(position, active);
			position++;
		}
	}

	/**
	 * Update all previous step colors from given position.
	 */
	private void setBtnPagePreviousStepsActive(Integer position, final boolean active)
	{
		final int maxPages = mOnboardingPagesAdapter.getCount();
		if(position == maxPages) {
			return;
		}

		while(position >= 0) {
			setBtnPageStepActive(position, active);
			position--;
		}
	}

	/**
	 * Adds to the padding already there, so running this twice on the same view doubles the
	 * offset. onViewCreated calls it once per panel.
	 */
	private void offsetStatusBar(View container)
	{
		int statusBarSize = UIUtils.getStatusBarHeight(mContext);
		container.setPadding(container.getPaddingLeft(), container.getPaddingTop() + statusBarSize, container.getPaddingRight(), container.getPaddingBottom());
	}
}
