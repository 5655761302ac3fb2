/*
 * Abstract base fragment for a form that edits a tracker's usage profile: name, type, breed and
 * weight fields, plus a birth date chosen through a Material date picker for beings. The static
 * allocate picks a concrete screen by the usage's kind and hands it the usage through prepare.
 * Each lifecycle callback re-reads getTrackerUsage and goes back to the parent when it is null.
 * onResume binds mListener to the parent fragment and switches the window to pan mode, saving the
 * earlier soft input mode so onDestroy can restore it. Tapping the avatar opens an image screen
 * with shared-element transitions.
 */
package com.lanvalio.track;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionSet;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.track.cloud.CloudTrackerUsageAnimal;
import com.lanvalio.track.cloud.CloudTrackerUsageBeing;
import com.lanvalio.track.cloud.CloudTrackerUsageBike;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.cloud.CloudTrackerUsageVehicle;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class UISettingsTrackerUsage extends UIBase {

    /**
     * Always returns null in this class.
     */
    public View getAvatar() {
        return null;
    }

    private static final String DTAG = "UISettingsTrackerUsage";

    protected UISettingsTrackerUsageListener mListener = null;

    /**
     * Read only in onViewCreated, so setBtnLaterText takes effect only when called before the view
     * is created.
     */
    private int mBtnLaterTextRes = R.string.wizard_skip;

    private TextView mTitle = null;

    private TextInputEditText mNameText = null;
    private TextInputLayout mNameTextWrapper = null;

    private TextInputEditText mTypeText = null;
    private TextInputLayout mTypeTextWrapper = null;

    private TextInputEditText mBreedText = null;
    private TextInputLayout mBreedTextWrapper = null;

    private TextInputEditText mWeightText = null;
    private TextInputLayout mWeightTextWrapper = null;

    private View mCloseBtn = null;

    /**
     * Like mBtnLaterTextRes, this is applied once in onViewCreated.
     */
    private boolean isBtnCloseVisible = true;

    /**
     * Built only when the usage is a being and the birthday view exists. The birthday container
     * gets its click listener under that same condition, so show() is reached only once a picker
     * exists. It is rebuilt after every confirmed date.
     */
    private MaterialDatePicker<Long> mPicker = null;

    private TextView mBirthDateText = null;

    /**
     * Assigned in onCreate only when a usage is present; hideKeyboard relies on it.
     */
    private InputMethodManager imm;

    /**
     * Keys for values kept through UIBase putBoolean and putInt: written in onResume, read back in
     * onDestroy.
     */
    private static final String SAVE_INSTANCE_INPUT_CHANGED = "com.lanvalio.appkit.UIFeedback.input_changed";
    private static final String SAVE_INSTANCE_INPUT_BACKUP = "com.lanvalio.appkit.UIFeedback.input_backup";

    /**
     * Earliest selectable day and the default birthday when none is stored; built in the default
     * time zone.
     */
    private static final DateTime CALENDAR_START_TIME = new DateTime(1900, 1, 1, 0, 0);
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.mediumDate();
    /**
     * Keeps at most one fractional digit and drops a zero fraction, e.g. 72.46 prints as "72.5"
     * and 70.0 as "70".
     */
    private static final DecimalFormat WEIGHT_FORMAT = new DecimalFormat("#.#");

    /**
     * One stateless validator is shared by every picker this class builds.
     */
    private static final CalendarConstraints.DateValidator mDateValidator = new PastDateValidator();

    /** Public, with its CREATOR, as the date picker's saved state holds it. */
    public static final class PastDateValidator implements CalendarConstraints.DateValidator {
        @Override
        public boolean isValid(long date) {
            // A day is allowed only when its millis fall before the current instant, so days after
            // today cannot be picked.
            return DateTime.now().isAfter(date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Parcelable.Creator<PastDateValidator> CREATOR = new Parcelable.Creator<PastDateValidator>() {
            @Override
            public PastDateValidator createFromParcel(Parcel source) {
                return new PastDateValidator();
            }

            @Override
            public PastDateValidator[] newArray(int size) {
                return new PastDateValidator[size];
            }
        };
    }

    /**
     * Every callback here re-reads this value rather than caching it, and treats null as a reason
     * to leave the screen.
     */
    public abstract CloudTrackerUsageMeta getTrackerUsage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
        CloudTrackerUsageMeta usage = getTrackerUsage();
        if (usage == null) {
            Log.i(DTAG, "Null Usage meta received");
            onUIBaseBackToParent();

            return;
        }
        this.imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    private final View.OnClickListener mOnClickListener = view -> {
        // The close and later buttons both report a cancel with the current usage to mListener.
        // That listener is set in onResume, so these clicks expect the screen to have resumed.
        switch (view.getId()) {
            case R.id.settings_tracker_toolbar_btn_close:
                mListener.onUISettingsTrackerUsageCancel(this, getTrackerUsage());
                break;

            case R.id.settings_tracker_usage_later_btn:
                mListener.onUISettingsTrackerUsageCancel(this, getTrackerUsage());
                break;

            case R.id.settings_tracker_usage_avatar_container:
                onShowImagePicker(view);
                break;
            case R.id.settings_tracker_usage_birthday_container:
                mPicker.show(getChildFragmentManager(), DTAG);
                break;
            default:
                break;
        }
    };

    /**
     * Set on the root view, so a touch outside the fields hides the keyboard. Returning false lets
     * the touch continue to normal handling.
     */
    private final View.OnTouchListener mEditTextTouchListenerHack = (view, event) -> {
        hideKeyboard();

        /* Pass the touch event to the actual object */
        return false;
    };

    /**
     * Shared by all four fields; the focus checks pick the field being edited, so an error shown
     * by a hasValid check is cleared as soon as the user starts changing that field.
     */
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mNameText != null && mNameText.isFocused()) {
                mNameTextWrapper.setErrorEnabled(false);
            }
            if (mTypeText != null && mTypeText.isFocused()) {
                mTypeTextWrapper.setErrorEnabled(false);
            }
            if (mBreedText != null && mBreedText.isFocused()) {
                mBreedTextWrapper.setErrorEnabled(false);
            }
            if (mWeightText != null && mWeightText.isFocused()) {
                mWeightTextWrapper.setErrorEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing to do here
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Nothing to do here
        }
    };

    /**
     * Shared between the first build in onViewCreated and later rebuilds. The start and end set
     * there stay on the builder, so the date listener only has to move openAt.
     */
    private final CalendarConstraints.Builder mCalendarConstraintBuilder = new CalendarConstraints.Builder().setValidator(mDateValidator);

    private final MaterialPickerOnPositiveButtonClickListener<Long> mDateListener = new MaterialPickerOnPositiveButtonClickListener<Long>() {
        @Override
        public void onPositiveButtonClick(Long selection) {
            // The picker returns the chosen day as UTC midnight millis, so reading it in UTC keeps
            // the same calendar date. For example, picking 5 March prints 5 March, where a zone
            // west of UTC would print 4 March.
            DateTime dateTime = new DateTime(selection, DateTimeZone.UTC);
            mBirthDateText.setText(DATE_TIME_FORMATTER.print(dateTime));
            // This cast holds because this listener is attached only when the usage is a
            // CloudTrackerUsageBeing.
            CloudTrackerUsageBeing trackerUsage = (CloudTrackerUsageBeing) getTrackerUsage();
            trackerUsage.setBirthDay(dateTime);
            // A new picker opens on the chosen month next time. Because it is a fresh instance,
            // this listener has to be added again; here this refers to the listener itself.
            CalendarConstraints constraints = mCalendarConstraintBuilder.setOpenAt(selection).build();
            mPicker = MaterialDatePicker.Builder.datePicker().setCalendarConstraints(constraints).setTitleText(R.string.BIRTH_DATE).build();
            mPicker.addOnPositiveButtonClickListener(this);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");
        CloudTrackerUsageMeta usage = getTrackerUsage();
        if (usage == null) {
            Log.i(DTAG, "Null Usage meta received");
            onUIBaseBackToParent();
            return;
        }

        // Root touches hide the keyboard through mEditTextTouchListenerHack.
        view.setOnTouchListener(mEditTextTouchListenerHack);

        mCloseBtn = view.findViewById(R.id.settings_tracker_toolbar_btn_close);
        mCloseBtn.setOnClickListener(mOnClickListener);
        // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
        mCloseBtn.setVisibility(isBtnCloseVisible ? View.VISIBLE : View.INVISIBLE);

        mTitle = view.findViewById(R.id.settings_tracker_usage_header_title);

        final ImageView avatar = view.findViewById(R.id.settings_tracker_usage_avatar);
        if (avatar != null) {
            avatar.setImageResource(usage.getIconRes());
        }

        mNameTextWrapper = view.findViewById(R.id.settings_tracker_name_wrapper);

        mNameText = view.findViewById(R.id.settings_tracker_name);
        if (mNameText != null) {
            // Only the name is filled from the usage here; type, breed and weight are left to the
            // setters below.
            mNameText.setText(usage.getName());
            mNameText.addTextChangedListener(mEditTextWatcher);
        }

        mTypeTextWrapper = view.findViewById(R.id.settings_tracker_usage_type_wrapper);

        mTypeText = view.findViewById(R.id.settings_tracker_usage_type_text);
        if (mTypeText != null) {
            mTypeText.addTextChangedListener(mEditTextWatcher);
        }

        mBreedTextWrapper = view.findViewById(R.id.settings_tracker_usage_breed_wrapper);

        mBreedText = (TextInputEditText) view.findViewById(R.id.settings_tracker_usage_breed_text);
        if (mBreedText != null) {
            mBreedText.addTextChangedListener(mEditTextWatcher);
        }

        mWeightTextWrapper = view.findViewById(R.id.settings_tracker_usage_weight_wrapper);

        mWeightText = view.findViewById(R.id.settings_tracker_usage_weight_text);
        if (mWeightText != null) {
            mWeightText.addTextChangedListener(mEditTextWatcher);
        }

        mBirthDateText = view.findViewById(R.id.settings_tracker_usage_birthday);
        // The birthday row is wired only for beings; for any other usage mPicker stays null.
        if (mBirthDateText != null && usage instanceof CloudTrackerUsageBeing) {
            view.findViewById(R.id.settings_tracker_usage_birthday_container).setOnClickListener(mOnClickListener);
            CloudTrackerUsageBeing trackerUsage = (CloudTrackerUsageBeing) usage;
            // The UTC calendar turns the Joda dates into UTC millis, the form the picker uses for
            // days. set(year, month, day) leaves the time of day at the current clock time.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            DateTime dateTime;
            if (trackerUsage.hasBirthDay()) {
                // The stored birthday is parsed as an ISO date-time string.
                dateTime = DateTime.parse(trackerUsage.getBirthDay());
            } else {
                // if the user does not enter the date return start of the calendar
                dateTime = CALENDAR_START_TIME;
            }
            // Written back even when it is the 1900 default, so after this the usage always holds
            // a birthday, even if the user never picks one.
            trackerUsage.setBirthDay(dateTime);
            mBirthDateText.setText(DATE_TIME_FORMATTER.print(dateTime));
            // Calendar months start at zero while Joda months start at one, so March (3 in Joda)
            // becomes 2 here. The same shift is applied to openAt and end.
            calendar.set(CALENDAR_START_TIME.getYear(), CALENDAR_START_TIME.getMonthOfYear() - 1, CALENDAR_START_TIME.getDayOfMonth());
            long start = calendar.getTimeInMillis();
            calendar.set(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
            long openAt = calendar.getTimeInMillis();
            DateTime now = DateTime.now();
            calendar.set(now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
            long end = calendar.getTimeInMillis();
            // The range runs from 1900 to today and opens on the current birthday; the validator
            // still blocks days after now.
            CalendarConstraints constraints = mCalendarConstraintBuilder.setStart(start).setEnd(end).setOpenAt(openAt).build();
            mPicker = MaterialDatePicker.Builder.datePicker().setCalendarConstraints(constraints).setTitleText(R.string.BIRTH_DATE).build();
            mPicker.addOnPositiveButtonClickListener(mDateListener);
        }

        TextView btnLater = view.findViewById(R.id.settings_tracker_usage_later_btn);
        if (btnLater != null) {
            btnLater.setText(mBtnLaterTextRes);
            btnLater.setOnClickListener(mOnClickListener);
        }

        View avatarContainer = view.findViewById(R.id.settings_tracker_usage_avatar_container);
        if (avatarContainer != null) {
            avatarContainer.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();
        CloudTrackerUsageMeta usage = getTrackerUsage();
        if (usage == null) {
            Log.i(DTAG, "Null Usage meta received");
            onUIBaseBackToParent();
            return;
        }

        // The parent is found by the UIBase parent tag. A parent of the wrong type gets a
        // ClassCastException whose message names it.
        checkParentInterface(getFragmentManager().findFragmentByTag(
                getUIBaseParentTag()));

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            // The original mode is saved only on the first resume. Later resumes would otherwise
            // save the ADJUST_PAN mode set below and lose the mode to restore.
            if (!hasChangedInputMode()) {
                WindowManager.LayoutParams attr = window.getAttributes();
                putBoolean(SAVE_INSTANCE_INPUT_CHANGED, true);
                putInt(SAVE_INSTANCE_INPUT_BACKUP, attr.softInputMode);
            }
            // Pan mode shifts the window so the focused field stays visible above the keyboard
            // instead of resizing the layout.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Leaves the screen the same way the null-usage paths do.
     */
    public void close() {
        Log.i(DTAG, "Request to close: " + this);
        onUIBaseBackToParent();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The mode is restored only if onResume recorded a backup.
            if (hasChangedInputMode()) {
                activity.getWindow().setSoftInputMode(getBackupInputMode());
            }
        }

        super.onDestroy();
    }

    /**
     * Must be called before onViewCreated to take effect.
     */
    void setBtnLaterText(int id) {
        mBtnLaterTextRes = id;
    }

    /**
     * Must be called before onViewCreated to take effect.
     */
    void setBtnCloseVisible(boolean open) {
        isBtnCloseVisible = open;
    }

    /**
     * Each focused field is checked and its window token is used to close the soft keyboard.
     */
    final void hideKeyboard() {
        if (mNameText != null && mNameText.isFocused()) {
            imm.hideSoftInputFromWindow(mNameText.getWindowToken(), 0);
        }
        if (mTypeText != null && mTypeText.isFocused()) {
            imm.hideSoftInputFromWindow(mTypeText.getWindowToken(), 0);
        }
        if (mBreedText != null && mBreedText.isFocused()) {
            imm.hideSoftInputFromWindow(mBreedText.getWindowToken(), 0);
        }
        if (mWeightText != null && mWeightText.isFocused()) {
            imm.hideSoftInputFromWindow(mWeightText.getWindowToken(), 0);
        }
    }

    /**
     * Returns false without showing an error when the layout lacks the field or its wrapper. A
     * blank or whitespace-only name shows an error and returns false. Otherwise the error text is
     * cleared and it returns true.
     */
    boolean hasValidName() {
        if (mNameText == null || mNameTextWrapper == null) {
            return false;
        }

        // name cannot be empty
        if (mNameText.getText().toString().trim().isEmpty()) {
            Log.i(DTAG, "Invalid name");
            mNameTextWrapper.setError(getString(R.string.INVALID_NAME));
            mNameTextWrapper.setErrorEnabled(true);
            return false;
        }
        mNameTextWrapper.setError(null);
        return true;
    }

    /**
     * Same rules as hasValidName; the error uses the vehicle-type string.
     */
    boolean hasValidType() {
        if (mTypeText == null || mTypeTextWrapper == null) {
            return false;
        }

        // type cannot be empty
        if (mTypeText.getText().toString().trim().isEmpty()) {
            Log.i(DTAG, "Invalid type");
            mTypeTextWrapper.setError(getString(R.string.INFO_VEHICLE_TYPE));
            mTypeTextWrapper.setErrorEnabled(true);
            return false;
        }
        mTypeTextWrapper.setError(null);
        return true;
    }

    /**
     * Same rules as hasValidName, for the breed field.
     */
    boolean hasValidBreed() {
        if (mBreedText == null || mBreedTextWrapper == null) {
            return false;
        }

        // breed cannot be empty
        if (mBreedText.getText().toString().trim().isEmpty()) {
            Log.i(DTAG, "Invalid breed");
            mBreedTextWrapper.setError(getString(R.string.PET_BREED_1));
            mBreedTextWrapper.setErrorEnabled(true);
            return false;
        }
        mBreedTextWrapper.setError(null);
        return true;
    }

    /**
     * Only checks that the field is not blank; whether it parses is left to getWeight.
     */
    boolean hasValidWeight() {
        if (mWeightText == null || mWeightTextWrapper == null) {
            return false;
        }

        // weight cannot be empty
        if (mWeightText.getText().toString().trim().isEmpty()) {
            Log.i(DTAG, "Invalid weight");
            mWeightTextWrapper.setError(getString(R.string.WEIGHT));
            mWeightTextWrapper.setErrorEnabled(true);
            return false;
        }
        mWeightTextWrapper.setError(null);
        return true;
    }

    /**
     * Returns the trimmed text, or null when the layout has no name field.
     */
    protected String getName() {
        return (mNameText == null) ? null : mNameText.getText().toString().trim();
    }

    /**
     * Returns the trimmed text, or null when the layout has no type field.
     */
    protected String getType() {
        return (mTypeText == null) ? null : mTypeText.getText().toString().trim();
    }

    void setType(String type) {
        if (mTypeText != null) {
            // Null and empty input both clear the field.
            mTypeText.setText(type == null || type.isEmpty() ? "" : type);
        }
    }

    /**
     * Returns the trimmed text, or null when the layout has no breed field.
     */
    String getBreed() {
        return (mBreedText == null) ? null : mBreedText.getText().toString().trim();
    }

    void setBreed(String breed) {
        if (mBreedText != null) {
            // Null and empty input both clear the field.
            mBreedText.setText(breed == null || breed.isEmpty() ? "" : breed);
        }
    }

    /**
     * Returns 0 when the field is absent and also when the text cannot be parsed, so 0 cannot tell
     * a missing weight from a real zero.
     */
    float getWeight() {
        if (mWeightText == null) {
            return 0.0F;
        }

        try {
            String weightStr = mWeightText.getText().toString().trim();
            // A comma is first turned into a dot so "72,46" parses. The value is then rounded
            // through WEIGHT_FORMAT: 72.46 formats to "72.5" and parses back as 72.5. The same
            // format both writes and reads, so a locale that prints a comma separator still reads
            // its own output.
            return WEIGHT_FORMAT.parse(WEIGHT_FORMAT.format(Float.valueOf(weightStr.replace(',', '.')))).floatValue();
        } catch (Throwable tr) {
            Log.e(DTAG, "Exception while parsing weight", tr);
            return 0.0F;
        }
    }

    void setWeight(float weight) {
        if (mWeightText != null) {
            // Shows one decimal at most, e.g. 70.0 is shown as "70" and 72.46 as "72.5".
            mWeightText.setText(WEIGHT_FORMAT.format(weight));
        }
    }

    /**
     * Checks run in this order and the first matching kind wins. A usage that matches none, null
     * included, gets the Other screen, whose prepare receives it unchanged.
     */
    public static UISettingsTrackerUsage allocate(UIBase ui,
                                                  CloudTrackerUsageMeta usage) {
        UISettingsTrackerUsage child;
        if (usage instanceof CloudTrackerUsageAnimal) {
            UISettingsTrackerUsageAnimal child2;
            child2 = UIBase.Allocate(UISettingsTrackerUsageAnimal.class, ui);
            child2.prepare((CloudTrackerUsageAnimal) usage);
            child = child2;
        } else if (usage instanceof CloudTrackerUsageBeing) {
            UISettingsTrackerUsagePerson child2;
            child2 = UIBase.Allocate(UISettingsTrackerUsagePerson.class, ui);
            child2.prepare((CloudTrackerUsageBeing) usage);
            child = child2;
        } else if (usage instanceof CloudTrackerUsageVehicle) {
            UISettingsTrackerUsageVehicle child2;
            child2 = UIBase.Allocate(UISettingsTrackerUsageVehicle.class, ui);
            child2.prepare((CloudTrackerUsageVehicle) usage);
            child = child2;
        } else if (usage instanceof CloudTrackerUsageBike) {
            UISettingsTrackerUsageBike child2;
            child2 = UIBase.Allocate(UISettingsTrackerUsageBike.class, ui);
            child2.prepare((CloudTrackerUsageBike) usage);
            child = child2;
        } else {
            UISettingsTrackerUsageOther child2;
            child2 = UIBase.Allocate(UISettingsTrackerUsageOther.class, ui);
            child2.prepare(usage);
            child = child2;
        }

        return child;
    }

    /**
     * Opens the image screen for the same usage. The avatar, and the close button and title when
     * present, move across as shared elements by their transition names.
     */
    private void onShowImagePicker(View avatar) {
        final UISettingsTrackerImage child = Allocate(
                UISettingsTrackerImage.class, this);

        // Transitions and the shared-element callback below must be set on the child before
        // onUIBaseShowChild is called.
        child.prepare(getTrackerUsage());

        /* This has to be set before onUIBaseShowChild. */
        final TransitionInflater inflater = TransitionInflater.from(avatar
                .getContext());

        TransitionSet sharedElementEnterTransition = new TransitionSet()
                .addTransition(inflater
                        .inflateTransition(android.R.transition.move));
        TransitionSet enterTransition = new TransitionSet()
                .addTransition(inflater
                        .inflateTransition(android.R.transition.slide_right));
        TransitionSet reeinterTransition = new TransitionSet()
                .addTransition(inflater
                        .inflateTransition(android.R.transition.slide_left));

        child.setEnterTransition(enterTransition);
        child.setSharedElementEnterTransition(sharedElementEnterTransition);
        // The child leaves with the same slide it entered with.
        child.setReturnTransition(enterTransition);
        child.setEnterSharedElementCallback(new SharedElementCallback() {

            @Override
            public void onMapSharedElements(List<String> names,
                                            Map<String, View> sharedElements) {
                // Shared-element name mapping is handed to the child so it can match its own views
                // to these names.
                child.onMapSharedElements(names, sharedElements);
            }

        });

        /* On the way out, we want no transition. */
        setExitTransition(null);
        // This screen stays still while the child opens and slides back in from the left when the
        // child returns.
        setReturnTransition(null);
        setReenterTransition(reeinterTransition);
        setEnterTransition(null);

        /* Map of the shared elements. */
        Map<View, String> elements = new HashMap<View, String>();
        elements.put(avatar, avatar.getTransitionName());
        if (mCloseBtn != null) {
            elements.put(mCloseBtn, mCloseBtn.getTransitionName());
        }
        if (mTitle != null) {
            elements.put(mTitle, mTitle.getTransitionName());
        }

        onUIBaseShowChild(child, elements);
    }

    private boolean hasChangedInputMode() {
        return getBoolean(SAVE_INSTANCE_INPUT_CHANGED);
    }

    private int getBackupInputMode() {
        return getInt(SAVE_INSTANCE_INPUT_BACKUP);
    }

    private void checkParentInterface(Fragment parent) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        try {
            // Casting null succeeds, so only a parent of the wrong type reaches the catch below.
            mListener = (UISettingsTrackerUsageListener) parent;
        } catch (ClassCastException e) {
            throw new ClassCastException(parent.toString()
                    + " must implement UISettingsTrackerUsageListener");
        }
    }

}
