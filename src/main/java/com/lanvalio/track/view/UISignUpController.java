/*
 * Drives a sign-up form inside a fragment's view. It binds name, birth date, email, password and
 * confirmation fields plus an optional terms-of-use checkbox, validates them on send, and asks the
 * cloud profiles manager to create a group from the email and password. The host must call
 * onViewCreated before any other method that touches views, then forward onResume, onPause and
 * onDestroy; the fluent setters may come before or after onViewCreated. The create result arrives
 * asynchronously through a group event listener registered in onResume, which matches events
 * against the typed email and on success stores the credentials and pushes the name and birth date
 * as group settings. The form can live in a bottom sheet; otherwise closing is handed to the
 * listener.
 */
package com.lanvalio.track.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.TextUtils;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.ManagedBottomSheetBehavior;
import com.lanvalio.cloud.CloudGroupEventListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.cloud.CloudUserSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
* This UI is intended to Sign Up in order to create a new Group (Email + Password)
* How it works:
* Call hideBottomSheet() externally to hide the bottom sheet UI
* EventListener 'onSignupClose()' is triggered on close when no BottomSheet is used, it is then up to you to hide / remove the UI
* EventListener 'onSignUpSucceeded()' triggered when Group is created.
*/
public class UISignUpController {

    private static final String DTAG = "UISignUpController";

    /**
     * Locale-sensitive medium-length date style, used for every display of mBirthDay.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.mediumDate();

    private final Context mContext;
    private final Fragment mFragment;
    private final InputMethodManager imm;
    private final APPSettingsManager mSettings;
    private final CloudProfilesManager mCloudProfilesManager;
    private final NetworkController mNetworkController;
    private final KeyboardHeightProvider mKeyboardProvider;

    /**
     * When true, the email and password-confirmation inputs are hidden and onGroupCreate reuses
     * the password as the confirmation.
     */
    private boolean useTwoStepsLogin = false;
    /**
     * Derived in setTermOfUse; it controls whether the terms container is visible and whether the
     * checkbox must be ticked before sending.
     */
    private boolean showTermOfUse = false;

    private String[] mTermOfUseTextFmt = null;
    private String mTermOfUseUrl = null;
    /**
     * -1 marks an unset resource; bindTermOfUse and onGroupCreate only use the disclaimer and
     * alert ids when they are greater than zero.
     */
    private int mTermOfUseAlertRes = -1;
    private int mTermOfUseTextRes = -1;
    private int mTermOfUSeDisclaimerRes = -1;

    /**
     * Null when the sign-up container is missing or carries no usable bottom sheet behavior;
     * onClose then hands closing to mListener.
     */
    private ManagedBottomSheetBehavior<View> mBottomsheetBehavior = null;
    private UISignupControllerListener mListener = null;
    private ProgressDialog mCreateProgress = null;

    private TextInputLayout mFirstNameTextWrapper;
    private TextInputEditText mFirstNameText;

    private TextInputLayout mLastNameTextWrapper;
    private TextInputEditText mLastNameText;

    private TextView mBirthDayText;
    /**
     * Reset to 1 January 1900 in onViewCreated and replaced on each picker confirmation, read in
     * UTC; it goes into the group settings on send.
     */
    private DateTime mBirthDay;


    private TextInputLayout mEmailTextWrapper;
    private TextInputEditText mEmailText = null;

    private TextInputLayout mPasswordTextWrapper;
    private TextInputEditText mPasswordText;

    private TextInputLayout mPasswordConfirmTextWrapper;
    private TextInputEditText mPasswordConfirmText;
    private View mTermOfUseContainer;
    private TextView mTermOfUseText;
    private AppCompatCheckBox mTermOfUseCheckbox;
    private TextView mTermOfUseDisclaimerText;

    private View mSendBtn;

    /**
     * Built by onGroupCreate before the create request and sent only by onUIGroupCreateSucceeded,
     * so it carries the names and birth date as they were when send was pressed.
     */
    private CloudUserSettings mGroupSettings = null;
    /**
     * Recreated after each confirmed date so that the next opening starts at the chosen month.
     */
    private MaterialDatePicker<Long> mPicker = null;

    /**
     * Needs a fragment that is already attached, since the context and activity are taken from it;
     * every collaborator is fetched once here and kept for the controller's life.
     */
    public UISignUpController(Fragment fragment) {
        super();
        this.mContext = fragment.getContext();
        this.mFragment = fragment;
        this.imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mSettings = APPSettingsManager.getInstance(mContext);
        this.mCloudProfilesManager = CloudTrackersManager.getInstance(mContext).getCloudProfilesManager();
        this.mNetworkController = NetworkController.getInstance(mContext);
        this.mKeyboardProvider = new KeyboardHeightProvider(mFragment.getActivity());
    }

    /**
     * Binds every view and listener and returns this for chaining. The layout must contain all the
     * sign-up ids used below, because most lookups are dereferenced without null checks.
     */
    public UISignUpController onViewCreated(View view) {
        Log.i(DTAG, "onViewCreated()");
        // Posting defers the keyboard height provider's start until the view's queue runs; for a
        // view not yet attached, that happens once it is attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardProvider.start();
            }
        });

        View signupContainer = view.findViewById(R.id.login_signup_container);
        // The container is optional; without it there is no close button and no bottom sheet.
        if (signupContainer  != null) {
            signupContainer.setVisibility(View.VISIBLE);

            // BottomSheetBehavior.from throws when the container's layout params carry no bottom
            // sheet behavior, and the cast fails for another behavior type; either way the
            // controller falls back to listener-driven closing.
            try {
                mBottomsheetBehavior = (ManagedBottomSheetBehavior<View>) BottomSheetBehavior.from(signupContainer);
                mBottomsheetBehavior.setHideable(true);
                // The sheet starts hidden until showBottomSheet is called.
                mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                mBottomsheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
            }
            catch (Throwable e) {
                Log.i(DTAG, "BottomSheet not support in this layout");
                mBottomsheetBehavior = null;
            }

            signupContainer.findViewById(R.id.login_signup_close).setOnClickListener(mOnClickListener);
            // Touching the container's background dismisses the keyboard without consuming the
            // touch.
            signupContainer.setOnTouchListener(mEditTextTouchListenerHack);
        }

        mBirthDay = new DateTime(1900, 1,1, 0,0);
        view.findViewById(R.id.login_signup_birthday_container).setOnClickListener(mOnClickListener);
        mBirthDayText = view.findViewById(R.id.login_signup_birthday);
        mBirthDayText.setText(DATE_TIME_FORMATTER.print(mBirthDay));
        // The picker's bounds are UTC milliseconds, so a UTC Calendar converts the Joda dates.
        // Calendar months are zero-based, hence the minus one: January, month 1 in Joda, becomes
        // 0.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(mBirthDay.getYear(), mBirthDay.getMonthOfYear()-1, mBirthDay.getDayOfMonth());
        long selection = calendar.getTimeInMillis();
        calendar.set(mBirthDay.getYear(), mBirthDay.getMonthOfYear()-1, mBirthDay.getDayOfMonth());
        long openAt = calendar.getTimeInMillis();
        // The upper bound is today's date, so the picker cannot page past the current month; the
        // validator also disables each day not before now.
        DateTime now = DateTime.now();
        calendar.set(now.getYear(), now.getMonthOfYear()-1, now.getDayOfMonth());
        long openEnd = calendar.getTimeInMillis();
        // The shared builder already holds the past-date validator; these bounds stay on it and
        // are reused when mDateListener rebuilds the picker.
        CalendarConstraints constraints = this.mCalendarConstraintBuilder
                .setStart(selection)
                .setEnd(openEnd)
                .setOpenAt(openAt)
                .build();

        mPicker = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(constraints)
                .setTitleText(R.string.BIRTH_DATE)
                .build();

        mPicker.addOnPositiveButtonClickListener(mDateListener);

        mFirstNameTextWrapper = (TextInputLayout)view.findViewById(R.id.login_signup_firstname_wrapper);
        mFirstNameText = (TextInputEditText)view.findViewById(R.id.login_signup_firstname);
        mFirstNameText.addTextChangedListener(mEditTextWatcher);
        mLastNameTextWrapper = (TextInputLayout)view.findViewById(R.id.login_signup_lastname_wrapper);
        mLastNameText = (TextInputEditText)view.findViewById(R.id.login_signup_lastname);
        mLastNameText.addTextChangedListener(mEditTextWatcher);
        mSendBtn = view.findViewById(R.id.login_signup_send);
        mSendBtn.setOnClickListener(mOnClickListener);

        mEmailTextWrapper = (TextInputLayout)view.findViewById(R.id.login_signup_email_wrapper);
        // Visibility follows the current two-step flag, so a setUseTwoSteps call made before this
        // method still takes effect.
        mEmailTextWrapper.setVisibility(useTwoStepsLogin ? View.GONE : View.VISIBLE);
        mEmailText = (TextInputEditText)view.findViewById(R.id.login_signup_email);
        mEmailText.addTextChangedListener(mEditTextWatcher);
        mPasswordTextWrapper = (TextInputLayout)view.findViewById(R.id.login_signup_password_wrapper);
        mPasswordText = (TextInputEditText)view.findViewById(R.id.login_signup_password);
        mPasswordText.addTextChangedListener(mEditTextWatcher);
        // Enter in either password field submits the form, just like the send button.
        mPasswordText.setOnKeyListener(mEnterKeyListener);
        mPasswordConfirmTextWrapper = (TextInputLayout)view.findViewById(R.id.login_signup_password_confirm_wrapper);
        mPasswordConfirmText = (TextInputEditText)view.findViewById(R.id.login_signup_password_confirm);
        mPasswordConfirmText.addTextChangedListener(mEditTextWatcher);
        mPasswordConfirmText.setOnKeyListener(mEnterKeyListener);
        mPasswordConfirmTextWrapper.setVisibility(useTwoStepsLogin ? View.GONE : View.VISIBLE);
        mTermOfUseContainer = view.findViewById(R.id.login_signup_agreement_container);
        mTermOfUseContainer.setVisibility(showTermOfUse ? View.VISIBLE : View.GONE);
        mTermOfUseText = (TextView)view.findViewById(R.id.login_signup_agreement_checkbox_label);
        mTermOfUseCheckbox= (AppCompatCheckBox) view.findViewById(R.id.login_signup_agreement_checkbox);
        mTermOfUseDisclaimerText = (TextView)view.findViewById(R.id.login_signup_agreement_disclaimer);
        // Applies any terms configuration that setTermOfUse stored before the views existed.
        bindTermOfUse();

        // Created once and reused for each create request; touches outside it do not dismiss it,
        // and only the group event callbacks close it.
        mCreateProgress = new ProgressDialog(mContext);
        mCreateProgress.setCanceledOnTouchOutside(false);
        mCreateProgress.setIndeterminate(true);
        mCreateProgress.setMessage(getString(R.string.CLOUD_CONNECTING));
        return this;
    }

    /**
     * Keyboard tracking and group events start here. Group events stay registered until onDestroy,
     * while the keyboard observer is removed in onPause.
     */
    public UISignUpController onResume() {
        Log.i(DTAG, "onResume()");
        mKeyboardProvider.setKeyboardHeightObserver(mKeyboardObserver);
        CloudProfilesManager.registerGroupEventListener(mCloudGroupEventListener);
        return this;
    }

    public UISignUpController onPause() {
        Log.i(DTAG, "onPause()");
        // Returns the send button to its resting place, because the observer that would move it
        // back is detached on the next line.
        mSendBtn.setTranslationY(0f);
        mKeyboardProvider.setKeyboardHeightObserver(null);
        return this;
    }

    public UISignUpController onDestroy() {
        Log.i(DTAG, "onDestroy()");
        CloudProfilesManager.unregisterGroupEventListener(mCloudGroupEventListener);
        return this;
    }

    /**
     * Can be called before or after onViewCreated; the null checks skip the view updates while the
     * views are not yet bound.
     */
    public UISignUpController setUseTwoSteps(boolean use2steps) {
        this.useTwoStepsLogin = use2steps;
        if (mEmailTextWrapper != null)
            mEmailTextWrapper.setVisibility(useTwoStepsLogin ? View.GONE : View.VISIBLE);
        if (mPasswordConfirmText != null)
            mPasswordConfirmTextWrapper.setVisibility(!useTwoStepsLogin ? View.VISIBLE : View.GONE);
        return this;
    }

    public UISignUpController  setTermOfUse(String termOfUseLink,
                                            @StringRes int disclaimer,
                                            @StringRes int notAcceptedAlert,
                                            @StringRes int termOfUseText,
                                            String... formatParams) {
        mTermOfUseUrl = termOfUseLink;
        mTermOfUseTextFmt = formatParams;
        mTermOfUseAlertRes = notAcceptedAlert;
        mTermOfUseTextRes = termOfUseText;
        mTermOfUSeDisclaimerRes = disclaimer;
        showTermOfUse = (termOfUseLink != null)
                && !termOfUseLink.isEmpty()
                && (termOfUseLink.contains("https://") || termOfUseLink.contains("http://"))
                && (mTermOfUseTextRes  != R.string.APP_STRING_NONE);
        // Before onViewCreated the container is null, and onViewCreated binds the stored values
        // instead.
        if (mTermOfUseContainer != null)
            bindTermOfUse();

        return this;
    }

    /**
     * The watcher is detached during setText, so filling the email in code does not clear an error
     * on a focused email field.
     */
    public UISignUpController setUser(String user) {
        if (mEmailText != null) {
            mEmailText.removeTextChangedListener(mEditTextWatcher);
            mEmailText.setText(user);
            mEmailText.addTextChangedListener(mEditTextWatcher);
        }
        return this;
    }

    public UISignUpController setListener(UISignupControllerListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Requires a bottom sheet found in onViewCreated. Turning hideable off and setting the peek
     * height to the full display height keeps the sheet from being swiped away or collapsing to a
     * smaller height.
     */
    public UISignUpController showBottomSheet() {
        mBottomsheetBehavior.setHideable(false);
        mBottomsheetBehavior.setPeekHeight(UIUtils.getDisplayHeightPixels());
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return this;
    }

    /**
     * Hideable is restored before the hidden state is requested, because showBottomSheet turned it
     * off and the behavior does not hide a non-hideable sheet.
     */
    public UISignUpController hideBottomSheet() {
        hideKeyboard();
        mBottomsheetBehavior.setHideable(true);
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        return this;
    }

    /**
     * Returns the button whose vertical translation the keyboard observer adjusts.
     */
    public View getSendView() {
        return mSendBtn;
    }

    /**
     * Only the focused field owns the keyboard, so each field is checked and the keyboard is
     * hidden through that field's window token; the views must already be bound by onViewCreated.
     */
    private void hideKeyboard() {
        if (mEmailText.isFocused())
            imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);

        if (mPasswordText.isFocused())
            imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);

        if (mPasswordConfirmText.isFocused())
            imm.hideSoftInputFromWindow(mPasswordConfirmText.getWindowToken(), 0);

        if (mFirstNameText.isFocused())
            imm.hideSoftInputFromWindow(mFirstNameText.getWindowToken(), 0);

        if (mLastNameText.isFocused())
            imm.hideSoftInputFromWindow(mLastNameText.getWindowToken(), 0);

    }

    /**
     * With a bottom sheet the controller hides itself; without one it only notifies the listener,
     * which must then remove the UI.
     */
    private void onClose() {
        hideKeyboard();
        if (mBottomsheetBehavior != null)
            hideBottomSheet();
        else if (mListener != null)
            mListener.onSignupClose();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, flagging only that field. For
     * example, a form with an empty first name and a bad email shows just the first-name error.
     * Nothing is sent unless every check passes.
     */
    private void onGroupCreate() {
        Log.i(DTAG, "Request to create group");

        Context context = mPasswordText.getContext();
        String firstName = mFirstNameText.getText().toString().trim();
        String lastName = mLastNameText.getText().toString().trim();
        String email = mEmailText.getText().toString().trim();
        String password = mPasswordText.getText().toString();
        // In two-step mode the confirmation field is hidden and the password is reused as the
        // confirmation, so the empty and mismatch checks below pass whenever the password is
        // non-empty.
        String confirmPass = useTwoStepsLogin ? password : mPasswordConfirmText.getText().toString();
        // A hidden terms section counts as accepted.
        boolean termOfUseAccepted = !showTermOfUse || mTermOfUseCheckbox.isChecked();
        int color;
        hideKeyboard();

        // The network check comes first, so no field errors appear while offline.
        if (!mNetworkController.networkAvailable()){
            Log.i(DTAG, "No network available for authentication");
            Toast.makeText(context, getString(R.string.CLOUD_NO_INTERNET_CONNECTION), Toast.LENGTH_SHORT).show();
            return;
        }

        if (firstName.isEmpty()) {
            Log.i(DTAG, "Invalid first name supplied...");
            mFirstNameTextWrapper.setError(getString(R.string.INVALID_NAME));
            mFirstNameTextWrapper.setErrorEnabled(true);
            return;
        }

        if (lastName.isEmpty()) {
            Log.i(DTAG, "Invalid last name supplied...");
            mLastNameTextWrapper.setError(getString(R.string.INVALID_NAME));
            mLastNameTextWrapper.setErrorEnabled(true);
            return;
        }
        if (!TextUtils.isEmailValid(email)) {
            Log.i(DTAG, "Trying to connect with invalid email");
            mEmailTextWrapper.setError(getString(R.string.INVALID_EMAIL));
            mEmailTextWrapper.setErrorEnabled(true);
            return;
        }
        // Each passed check clears its field's error, which removes flags left over from an
        // earlier attempt on the email and password fields.
        mEmailTextWrapper.setError(null);

        if(password.isEmpty()) {
            Log.i(DTAG, "Trying to connect with invalid password");
            mPasswordTextWrapper.setError(getString(R.string.PASSWORD_EMPTY));
            mPasswordTextWrapper.setErrorEnabled(true);
            return;
        }
        mPasswordTextWrapper.setError(null);

        if(confirmPass.isEmpty()) {
            Log.i(DTAG, "Trying to connect with invalid confirm password");
            mPasswordConfirmTextWrapper.setError(getString(R.string.PASSWORD_EMPTY));
            mPasswordConfirmTextWrapper.setErrorEnabled(true);
            return;
        }
        mPasswordConfirmTextWrapper.setError(null);

        if(!password.equals(confirmPass)) {
            Log.i(DTAG, "Trying to connect with passwords mismatch");
            mPasswordConfirmTextWrapper.setError(getString(R.string.PASSWORD_MISMATCH));
            mPasswordConfirmTextWrapper.setErrorEnabled(true);
            return;
        }
        mPasswordConfirmTextWrapper.setError(null);

        // An unticked box is tinted with the error color and blinked. Alpha goes from 0.2 to 1
        // over 350 ms, reversing, and repeats 5 times, giving six passes, about 2.1 seconds in
        // all.
        if(!termOfUseAccepted) {
            Log.i(DTAG, "Trying to connect with terms of use unchecked");
            color = getColor(R.color.loginInputError);
            mTermOfUseCheckbox.setButtonTintList(ColorStateList.valueOf(color));
            Animation animation = new AlphaAnimation(0.2f, 1.0f);
            animation.setDuration(350);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(5);
            mTermOfUseCheckbox.startAnimation(animation);

            if (mTermOfUseAlertRes > 0)
                Toast.makeText(context, mTermOfUseAlertRes, Toast.LENGTH_LONG).show();
            return;
        }
        // On acceptance the tint returns to the accent color, in case an earlier attempt had set
        // the error color.
        color = getColor(R.color.colorAccent);
        mTermOfUseCheckbox.setButtonTintList(ColorStateList.valueOf(color));

        // The EULA flag is saved before the request is sent, whatever its outcome.
        mSettings.getSettings().setHasAcceptedEULA(true);
        mGroupSettings = CloudUserSettings.builder()
                .withFirstName(firstName)
                .withLastName(lastName)
                .withBirthDay(mBirthDay)
                .build();

        mSendBtn.setTranslationY(0);
        mCreateProgress.show();
        // The result arrives only through mCloudGroupEventListener, so the dialog is dismissed
        // only if that listener was registered by onResume.
        mCloudProfilesManager.createGroup(email, password);
    }

    /**
     * Reads the password from the field at success time and saves it with the group id as the
     * cloud username. It then sends the settings built in onGroupCreate before notifying the
     * listener.
     */
    private void onUIGroupCreateSucceeded(final String groupId) {
        Log.i(DTAG, "Successfully created Group " + groupId);
        mCreateProgress.dismiss();

        String password = mPasswordText.getText().toString();
        mSettings.setCloudUsername(groupId);
        mSettings.setCloudPassword(password);

        mCloudProfilesManager.updateGroupSettings(mGroupSettings);
        if (mListener != null)
            mListener.onSignUpSucceeded(groupId);
    }

    /**
     * Only dismisses the dialog and shows a toast; the form stays filled so the user can send
     * again.
     */
    private void onUIGroupCreateTimeout(final String groupId) {
        Log.i(DTAG, "Timeout creating Group "+groupId);
        mCreateProgress.dismiss();
        Toast.makeText(mContext, getString(R.string.sip_reg_timeout) , Toast.LENGTH_LONG).show();
    }

    /**
     * A server error is reported on the email field as an address already taken.
     */
    private void onUIGroupCreateServerError(final String groupId) {
        Log.i(DTAG, "Server error while creating Group "+groupId);
        mCreateProgress.dismiss();
        mEmailTextWrapper.setError(getString(R.string.EMAIL_ADDRESS_TAKEN));
        mEmailTextWrapper.setErrorEnabled(true);
    }

    /**
     * Renders the terms label as an HTML anchor pointing at mTermOfUseUrl, and LinkMovementMethod
     * makes it clickable. When params are stored, the text resource is formatted with them, so a
     * resource with one %s and one param gets that param substituted.
     */
    private void bindTermOfUse() {
        mTermOfUseContainer.setVisibility(showTermOfUse ? View.VISIBLE : View.GONE);
        if (!showTermOfUse)
            return;

        String linkStr = getString(mTermOfUseTextRes);
        String linkText = mTermOfUseTextFmt != null ? String.format(linkStr, (Object[]) mTermOfUseTextFmt) : linkStr;
        String termOfProd = String.format("<a href=\"%s\">%s</a>", mTermOfUseUrl, linkText);
        mTermOfUseText.setText(Html.fromHtml(termOfProd));
        mTermOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
        if (this.mTermOfUSeDisclaimerRes > 0)
            mTermOfUseDisclaimerText.setText(mTermOfUSeDisclaimerRes);
        else
            mTermOfUseDisclaimerText.setText("");

    }

    /**
     * Only events whose account string exactly equals the trimmed email currently typed are
     * handled, so events for other groups are ignored; compareTo returning zero means the strings
     * are equal.
     */
    private boolean isRequestedGroup(final String groupId) {
        return mEmailText.getText().toString().trim().compareTo(groupId) == 0;
    }

    private String getString(@StringRes int strId) {
        return mContext.getString(strId);
    }

    private int getColor(@ColorRes int colorId) {
        return UIUtils.getColor(mContext, colorId);
    }

    /**
     * A single instance is shared by every controller, since the validator holds no state.
     */
    private static final CalendarConstraints.DateValidator mDateValidator = new PastDateValidator();

    /** Public, with its CREATOR, as the date picker's saved state holds it. */
    public static final class PastDateValidator implements CalendarConstraints.DateValidator {
        /**
         * A day is selectable only when its milliseconds lie before the current instant, so every
         * future day is disabled.
         */
        @Override
        public boolean isValid(long date) {
            return DateTime.now().isAfter(date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The validator has no fields, so nothing is written and CREATOR rebuilds a fresh
         * instance.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {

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
     * Its setters return the same builder, so the start, end and validator set in onViewCreated
     * persist in every picker that mDateListener rebuilds.
     */
    private final CalendarConstraints.Builder mCalendarConstraintBuilder = new CalendarConstraints.Builder()
            .setValidator(mDateValidator);

    /**
     * Each confirmation updates the date and its label, then builds a new picker that opens at the
     * chosen month; the listener registers itself on that picker so later picks keep working.
     */
    private final MaterialPickerOnPositiveButtonClickListener<Long> mDateListener = new MaterialPickerOnPositiveButtonClickListener<Long>() {
        @Override
        public void onPositiveButtonClick(Long selection) {
            // The selection is UTC milliseconds, so it is read in UTC to keep the chosen day; read
            // in a zone west of UTC, it would show the previous day.
            mBirthDay = new DateTime(selection, DateTimeZone.UTC);
            mBirthDayText.setText(DATE_TIME_FORMATTER.print(mBirthDay));
            CalendarConstraints constraints = mCalendarConstraintBuilder
                    .setOpenAt(selection)
                    .build();

            mPicker = MaterialDatePicker.Builder.datePicker()
                    .setCalendarConstraints(constraints)
                    .setTitleText(R.string.BIRTH_DATE)
                    .build();
            mPicker.addOnPositiveButtonClickListener(this);
        }
    } ;

    /**
     * One listener serves the close button, the send button and the birth date row, dispatched by
     * view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.login_signup_close) {
                onClose();
            }
            else if (viewId == R.id.login_signup_send) {
                onGroupCreate();
            }
            else if (viewId == R.id.login_signup_birthday_container) {
                // Shows the current picker, which mDateListener replaces after each pick.
                mPicker.show(mFragment.getChildFragmentManager(), DTAG);
            }
        }
    };

    /**
     * Maps sheet states to the handlers at the end of the class; other states, such as dragging
     * and settling, are ignored here.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback =
    new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    onBottomSheetHidden();
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    onBottomSheetExpanded();
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    onBottomSheetCollapsed();
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Runs on every slide step while the sheet moves.
            onBottomSheetDragging();
        }
    };

    // Hides the keyboard when the sign up container is touched; the touch event is not consumed.
    final private View.OnTouchListener mEditTextTouchListenerHack = (v, event) -> {
        hideKeyboard();
        return false;
    };

    /**
     * Only beforeTextChanged does work: an edit clears the error of whichever field has focus,
     * judged by focus rather than by which text changed.
     */
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mEmailText.isFocused()) {
                mEmailTextWrapper.setError(null);
                mEmailTextWrapper.setErrorEnabled(false);
            }
            if (mPasswordText.isFocused()) {
                mPasswordTextWrapper.setError(null);
                mPasswordTextWrapper.setErrorEnabled(false);
            }
            if (mPasswordConfirmText.isFocused()) {
                mPasswordConfirmTextWrapper.setError(null);
                mPasswordConfirmTextWrapper.setErrorEnabled(false);
            }
            if (mFirstNameText.isFocused()) {
                mFirstNameTextWrapper.setError(null);
                mFirstNameTextWrapper.setErrorEnabled(false);
            }
            if (mLastNameText.isFocused()) {
                mLastNameTextWrapper.setError(null);
                mLastNameTextWrapper.setErrorEnabled(false);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Moves the send button up by the keyboard height and back down when the keyboard closes. The
     * delta is taken from the current translation so the button lands at minus the height: at
     * translation 0 with height 600 it moves by -600, at height 700 it then moves by -100, and at
     * height 0 it moves back to rest.
     */
    private final KeyboardHeightObserver mKeyboardObserver = new KeyboardHeightObserver() {
        @Override
        public void onKeyboardHeightChanged(int height, int orientation) {
            float posY = mSendBtn.getTranslationY();
            float delta = height == 0 ? - posY : -(height + posY);
            mSendBtn.animate().translationYBy(delta);
        }
    };

    /**
     * Submits when Enter is released; returning false leaves the key event to normal handling.
     */
    private final View.OnKeyListener mEnterKeyListener = (v, keyCode, event) -> {
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP) {
            onGroupCreate();
        }
        return false;
    };

    /**
     * Acts only on server error, timeout and group created; the other events are ignored.
     */
    private final CloudGroupEventListener mCloudGroupEventListener = new CloudGroupEventListener() {
        @Override
        public void onServerAuthFailure(Object account) {

        }

        @Override
        public void onInvalidCredentials(Object account) {

        }

        @Override
        public void onServerError(Object account) {
            // The account object is cast to String and compared with the typed email before
            // anything else happens.
            final String groupId = (String)account;
            Log.e(DTAG, "Server error while creating group " + groupId);
            if (!isRequestedGroup(groupId))
                return;

            onUIGroupCreateServerError(groupId);
        }

        @Override
        public void onServerTimeout(Object account) {
            final String groupId = (String)account;
            Log.e(DTAG, "Server timeout while creating group " + groupId);
            if (!isRequestedGroup(groupId))
                return;

            onUIGroupCreateTimeout(groupId);
        }

        @Override
        public void onGroupCreated(String groupId) {
            Log.i(DTAG, "Group Created for " + groupId);
            if (!isRequestedGroup(groupId))
                return;

            onUIGroupCreateSucceeded(groupId);
        }

        @Override
        public void onGroupExists(String groupId) {

        }

        @Override
        public void onGroupDeleted(String groupId) {

        }

        @Override
        public void onGroupPasswordChanged(String email) {

        }

        @Override
        public void onGroupPasswordReset(String email) {
        }

        @Override
        public void onGroupPasswordResetConfirmed() {}
    };

    /**
     * When the sheet is fully open, the email field gets focus and the keyboard is raised for it.
     */
    private void onBottomSheetExpanded() {
        mEmailText.requestFocus();
        imm.showSoftInput(mEmailText, 0);
    };

    private void onBottomSheetCollapsed() {
       //Nothing to do here
    };

    private void onBottomSheetHidden() {
    };

    private void onBottomSheetDragging() {
        // May be called VERY often, do not waste cpu cycles here !!!
   };

}
