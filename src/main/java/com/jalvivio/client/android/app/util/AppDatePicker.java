/*
 * A FrameLayout that shows day, month and year NumberPicker wheels in the order the default
 * locale's date pattern uses, and keeps the chosen date in selectedDate between minDate and
 * maxDate. initView first builds the calendars through setCurrentLocale, then inflates and lays
 * out the wheels and draws them through updatePickers. Every wheel change runs through one
 * listener, which turns the step into a calendar delta on the scratch tempDate, clamps the result
 * with setClampedDate and redraws through updatePickers. The date and its bounds survive
 * recreation as millisecond instants in SavedState.
 */
package com.jalvivio.client.android.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jalvivio.client.android.app.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * View used for month and year and day picker.
 */
public class AppDatePicker extends FrameLayout {

    private final DateFormat dateFormat;
    /**
     * Set by setCurrentLocale: monthCount is the calendar's number of months and monthNames holds
     * the labels shown on the month wheel.
     */
    private int monthCount;
    private String[] monthNames;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker yearPicker;
    private EditText monthInput;
    private EditText dayInput;
    private EditText yearInput;
    private LinearLayout container;
    private Context context;
    private boolean enabled = true;
    /**
     * Scratch calendar reused by the wheel listener, setMinDate and setMaxDate; its value only
     * matters within one call.
     */
    private Calendar tempDate;
    /**
     * Lower bound, which defaults to 1 February 1900 (see getMinDate).
     */
    private Calendar minDate;
    /**
     * Upper bound; setCurrentLocale first creates it from null, so it starts as the instant the
     * view was built until setMaxDate moves it.
     */
    private Calendar maxDate;
    /**
     * The date the wheels show; setClampedDate, setMinDate and setMaxDate keep it between minDate
     * and maxDate.
     */
    private Calendar selectedDate;
    /**
     * updatePickers hides the day wheel when this is false, and the flag is also written to
     * SavedState.
     */
    private boolean dayVisible = true;


    public AppDatePicker(Context context) {
        super(context);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        initView(context);
    }

    public AppDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        initView(context);

    }

    public AppDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        initView(context);
    }

    /**
     * Returns a new calendar for the locale that holds the same instant, so the fields are
     * recomputed while the moment stays the same; a null input yields the current time, which is
     * how each calendar is first created.
     */
    private static Calendar copyCalendar(Calendar calendar, Locale locale) {
        if (calendar == null) {
            Calendar cal = Calendar.getInstance(locale);
            return cal;
        } else {
            long currentTime = calendar.getTimeInMillis();
            Calendar cal = Calendar.getInstance(locale);
            cal.setTimeInMillis(currentTime);
            return cal;
        }
    }

    /**
     * Looks up NumberPicker's private mSelectionDivider by reflection and replaces it with a
     * transparent drawable to hide the lines around the selected row. If no field has that name,
     * the picker is left unchanged; access failures are only printed.
     */
    private static void hideSelectionDivider(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(Color.TRANSPARENT));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Gives every wheel but the last in layout order a Next keyboard action and the last one Done;
     * with count 3, indexes 0 and 1 get NEXT and index 2 gets DONE.
     */
    private static void setImeAction(NumberPicker picker, int count, int index) {
        int ime = index < count - 1 ? EditorInfo.IME_ACTION_NEXT
                : EditorInfo.IME_ACTION_DONE;
        NumberPicker npInput = (NumberPicker) picker;
        EditText text_npInput = NumberPickers.findEditText(npInput);
        text_npInput.setImeOptions(ime);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the calendars and month labels for the new locale before redrawing, because
        // updatePickers reads monthNames.
        setCurrentLocale(newConfig.locale);
        updatePickers();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Lets this view describe the event and returns true without calling super, so the child
        // wheels are not asked to add their own text.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    public int getYear() {
        return selectedDate.get(Calendar.YEAR);
    }

    /**
     * Zero-based like Calendar.MONTH, so January is 0.
     */
    public int getMonth() {
        return selectedDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return selectedDate.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Applies the flag to each wheel and stores it for isEnabled.
        dayPicker.setEnabled(enabled);
        monthPicker.setEnabled(enabled);
        yearPicker.setEnabled(enabled);
        this.enabled = enabled;
    }

    public void initView(Context context) {
        this.context = context;
        // Must run before the wheels are built, since it creates tempDate, minDate, maxDate,
        // selectedDate and the month labels used below.
        setCurrentLocale(Locale.getDefault());
        LayoutInflater inflator = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dateSpinnerContainer = inflator.inflate(
                R.layout.date_picker_container, null);
        container = (LinearLayout) dateSpinnerContainer.findViewById(R.id.parent);

        NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // take keyboard visibility flag
                InputMethodManager inputManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // If one wheel's text field holds the keyboard, its focus is cleared and the
                // keyboard is hidden, so the keyboard closes as soon as a wheel is turned.
                if (inputManager != null) {
                    if (inputManager.isActive(yearInput)) {
                        yearInput.clearFocus();
                        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);

                    } else if (inputManager.isActive(monthInput)) {
                        monthInput.clearFocus();
                        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);

                    } else if (inputManager.isActive(dayInput)) {
                        dayInput.clearFocus();
                        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }

                // Starts from a copy of the current date so the step is applied as a delta and
                // clamped before it replaces selectedDate.
                tempDate.setTimeInMillis(selectedDate.getTimeInMillis());
                if (picker == dayPicker) {
                    final int maxDayOfMonth = tempDate
                            .getActualMaximum(Calendar.DAY_OF_MONTH);
                    // A jump from the last day to 1 counts as a forward wrap of one day, and from
                    // 1 to the last day as one day back; on 31 January, turning 31 to 1 gives 1
                    // February rather than going back 30 days.
                    if (oldVal == maxDayOfMonth && newVal == 1) {
                        tempDate.add(Calendar.DAY_OF_MONTH, 1);
                    } else if (oldVal == 1 && newVal == maxDayOfMonth) {
                        tempDate.add(Calendar.DAY_OF_MONTH, -1);
                    } else {
                        // Any other step moves by the difference, e.g. turning 10 to 25 adds 15
                        // days.
                        tempDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                    }
                } else if (picker == monthPicker) {
                    // Months follow the same wrap rule, so December (11) to January (0) moves into
                    // the next year; Calendar.add pins the day, so 31 January plus one month gives
                    // the last day of February.
                    if (oldVal == 11 && newVal == 0) {
                        tempDate.add(Calendar.MONTH, 1);
                    } else if (oldVal == 0 && newVal == 11) {
                        tempDate.add(Calendar.MONTH, -1);
                    } else {
                        tempDate.add(Calendar.MONTH, newVal - oldVal);
                    }
                } else if (picker == yearPicker) {
                    // The year wheel does not wrap, so its value is taken as the year directly.
                    tempDate.set(Calendar.YEAR, newVal);
                } else {
                    // Only the three wheels share this listener.
                    throw new IllegalArgumentException();
                }
                // now set the date to the adjusted one
                setClampedDate(tempDate.get(Calendar.YEAR),
                        tempDate.get(Calendar.MONTH),
                        tempDate.get(Calendar.DAY_OF_MONTH));
                // Redraws after clamping so the wheels show the clamped date rather than the raw
                // step.
                updatePickers();
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }
        };

        // The day wheel's range is left to updatePickers, which sets it from the selected month.
        dayPicker = (NumberPicker) inflator.inflate(R.layout.number_picker_day_month, container, false);
        dayPicker.setOnLongPressUpdateInterval(100);
        dayPicker.setOnValueChangedListener(onChangeListener);
        dayPicker.setWrapSelectorWheel(true);
        dayInput = NumberPickers.findEditText(dayPicker);

        monthPicker = (NumberPicker) inflator.inflate(R.layout.number_picker_day_month, container, false);
        // Values run from 0 to monthCount-1 to match Calendar.MONTH, and monthNames are shown in
        // place of the numbers.
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(monthCount - 1);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setWrapSelectorWheel(true);
        monthPicker.setOnLongPressUpdateInterval(200);
        monthPicker.setOnValueChangedListener(onChangeListener);

        monthInput = NumberPickers.findEditText(monthPicker);

        // The year wheel's range is set in updatePickers from the years of minDate and maxDate.
        yearPicker = (NumberPicker) inflator.inflate(R.layout.number_picker_year, container, false);
        yearPicker.setOnLongPressUpdateInterval(100);
        yearPicker.setOnValueChangedListener(onChangeListener);
        yearPicker.setWrapSelectorWheel(true);
        yearInput = NumberPickers.findEditText(yearPicker);

        selectedDate.setTimeInMillis(System.currentTimeMillis());
        if (container != null) {
            // Clears whatever the layout placed in the container, so only the wheels added below
            // remain, in locale order.
            container.removeAllViews();
        }

        // ICU.getDateFormatOrder reduces the locale's best pattern for month, day and year to an
        // order of characters. Each d, M or y adds its wheel at that position and sets its
        // keyboard action; any other character throws with the full order in the message.
        char[] order = ICU.getDateFormatOrder(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMddyyyy"));
        int orderLength = order.length;
        for (int i = 0; i < orderLength; i++) {
            switch (order[i]) {
                case 'd':
                    container.addView(dayPicker);
                    setImeAction(dayPicker, orderLength, i);
                    break;
                case 'M':
                    container.addView(monthPicker);
                    setImeAction(monthPicker, orderLength, i);
                    break;
                case 'y':
                    container.addView(yearPicker);
                    setImeAction(yearPicker, orderLength, i);
                    break;
                default:
                    throw new IllegalArgumentException(Arrays.toString(order));
            }
        }

        // AUTO becomes YES so accessibility services report the picker as a whole.
        if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // Styling goes through reflection on NumberPicker internals, so it runs only after the
        // wheels exist.
        hideSelectionDivider(monthPicker);
        hideSelectionDivider(dayPicker);
        hideSelectionDivider(yearPicker);

        applyTextColor(monthPicker);
        applyTextColor(dayPicker);
        applyTextColor(yearPicker);

        // The inflated root is attached to this frame, and updatePickers then sets ranges and
        // values for the first time.
        addView(dateSpinnerContainer);
        updatePickers();

    }

    /**
     * this method is used to customize date picker text color
     *
     * @param numberPicker number picker instance for selected text
     */
    private void applyTextColor(NumberPicker numberPicker) {

        // Reads NumberPicker's private mSelectorWheelPaint and mInputText and gives both the
        // text_select_color resource. If a field is missing or of another type, the exception is
        // swallowed and the remaining colours stay at their defaults.
        try {

            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");

            selectorWheelPaintField.setAccessible(true);

            ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(ContextCompat.getColor(getContext(), R.color.text_select_color));

            // Setting the text color
            Field field = NumberPicker.class.getDeclaredField("mInputText");
            field.setAccessible(true);
            EditText inputField = (EditText) field.get(numberPicker);
            inputField.setTextColor(ContextCompat.getColor(getContext(), R.color.text_select_color));

        } catch (ClassCastException | IllegalAccessException | NoSuchFieldException e) {
        }

    }

    /**
     * True when the first month label starts with a digit, such as "1"; setCurrentLocale must have
     * set monthNames first.
     */
    private boolean hasNumericMonths() {
        return Character.isDigit(monthNames[0].charAt(0));
    }

    protected void setCurrentLocale(Locale locale) {
        // On the first call minDate gets the default minimum. After that minDate, maxDate and
        // selectedDate keep their instants.
        tempDate = copyCalendar(tempDate, locale);
        minDate = minDate == null ? getMinDate() : copyCalendar(minDate, locale);
        maxDate = copyCalendar(maxDate, locale);
        selectedDate = copyCalendar(selectedDate, locale);

        // Calendar months count from 0, so the count is the highest month plus one: 11 + 1 = 12
        // for a Gregorian calendar.
        monthCount = tempDate.getActualMaximum(Calendar.MONTH) + 1;
        DateFormatSymbols symbols = new DateFormatSymbols();
        monthNames = symbols.getShortMonths();
        // Locales whose short names are numbers get the labels "1" to monthCount; other names are
        // upper-cased, e.g. "Jan" becomes "JAN".
        if (hasNumericMonths()) {
            monthNames = new String[monthCount];
            for (int i = 0; i < monthCount; i++) {
                monthNames[i] = String.format("%d", i + 1);
            }
        } else {
            for (int i = 0; i < monthNames.length; i++) {
                monthNames[i] = monthNames[i].toUpperCase();
            }
        }
    }


    /**
     * Default lower bound of 1 February 1900; set(year, month, day) leaves the time-of-day fields
     * untouched, so the bound keeps the current time of day.
     */
    private Calendar getMinDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(1900, Calendar.FEBRUARY, 1);
        return cal;
    }

    /**
     * Writes the fields into selectedDate, keeping its time of day, then snaps it to the exact
     * minDate or maxDate instant if it falls outside. A lenient Calendar rolls out-of-range fields
     * over, e.g. 30 February 2023 becomes 2 March. Landing exactly on a bound is what makes
     * updatePickers narrow the day wheel.
     */
    private void setClampedDate(int year, int month, int day) {
        selectedDate.set(year, month, day);
        if (selectedDate.before(minDate)) {
            selectedDate.setTimeInMillis(minDate.getTimeInMillis());
        } else if (selectedDate.after(maxDate)) {
            selectedDate.setTimeInMillis(maxDate.getTimeInMillis());
        }
    }

    /**
     * Does nothing when year, month and day already match, so a repeated call sends no
     * accessibility event; month is zero-based.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        if (selectedDate.get(Calendar.YEAR) != year
                || selectedDate.get(Calendar.MONTH) != month
                || selectedDate.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
            setClampedDate(year, month, dayOfMonth);
            updatePickers();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    private void updatePickers() {

        // Refreshes every wheel from selectedDate, minDate and maxDate, beginning with the day
        // wheel's visibility.
        dayPicker.setVisibility(dayVisible ? View.VISIBLE : View.GONE);
        // Calendar.equals compares the whole calendar state, instant included, so this branch runs
        // only when selectedDate sits exactly on minDate, as after clamping. The day wheel then
        // runs from that day to the month's end without wrapping, e.g. 1 to 28 for February 1900.
        if (selectedDate.equals(minDate)) {
            dayPicker.setMinValue(selectedDate.get(Calendar.DATE));
            dayPicker.setMaxValue(selectedDate
                    .getActualMaximum(Calendar.DATE));
            dayPicker.setWrapSelectorWheel(false);
            // Month labels are cleared in every branch and set again after it as the slice from
            // the month wheel's min to max value, which initView fixed at 0 to monthCount-1.
            monthPicker.setDisplayedValues(null);
            monthPicker.setWrapSelectorWheel(false);
        } else if (selectedDate.equals(maxDate)) {
            // On exactly maxDate the day wheel runs from the first day up to the selected day,
            // e.g. 1 to 15 when maxDate falls on the 15th.
            dayPicker.setMinValue(selectedDate
                    .getActualMinimum(Calendar.DATE));
            dayPicker.setMaxValue(selectedDate.get(Calendar.DATE));
            dayPicker.setWrapSelectorWheel(false);
            monthPicker.setDisplayedValues(null);
            monthPicker.setWrapSelectorWheel(false);
        } else {
            // Otherwise the whole month shows and wraps, e.g. 1 to 29 for February of a leap year.
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(selectedDate
                    .getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(true);
            monthPicker.setDisplayedValues(null);
            monthPicker.setWrapSelectorWheel(true);
        }
        monthPicker.setDisplayedValues(Arrays.copyOfRange(monthNames,
                monthPicker.getMinValue(), monthPicker.getMaxValue() + 1));

        // Ranges are set before values because NumberPicker fits a value into its current range;
        // the year wheel spans the years of the two bounds and never wraps.
        yearPicker.setMinValue(minDate.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(selectedDate.get(Calendar.YEAR));
        monthPicker.setValue(selectedDate.get(Calendar.MONTH));
        dayPicker.setValue(selectedDate.get(Calendar.DAY_OF_MONTH));

        if (hasNumericMonths()) {
            // We can assume as soon as there is a number hint the system
            // will allow numbers on the software keyboard
            monthInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private String getOrderJellyBeanMr2() {
        java.text.DateFormat format;

        if (monthNames[0].startsWith("1")) {
            format = android.text.format.DateFormat.
                    getDateFormat(getContext());
        } else {
            format = android.text.format.DateFormat.
                    getMediumDateFormat(getContext());
        }

        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        } else {
            return new String(android.text.format.DateFormat.getDateFormatOrder
                    (getContext()));
        }

    }

    /**
     * Compares the new bound with the current minDate by calendar day, using tempDate; a time on
     * the same year and day of year is ignored. Otherwise selectedDate is raised to the new
     * minimum if it falls before it, and the wheels are redrawn.
     */
    public void setMinDate(long minDate) {
        tempDate.setTimeInMillis(minDate);
        if (tempDate.get(Calendar.YEAR) == this.minDate.get(Calendar.YEAR)
                && tempDate.get(Calendar.DAY_OF_YEAR) == this.minDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        this.minDate.setTimeInMillis(minDate);
        if (selectedDate.before(this.minDate)) {
            selectedDate.setTimeInMillis(this.minDate.getTimeInMillis());
        }
        updatePickers();
    }

    /**
     * Mirrors setMinDate for the upper bound: a value on the same day is ignored, and a selected
     * date after the new maximum is pulled back to it.
     */
    public void setMaxDate(long maxDate) {
        tempDate.setTimeInMillis(maxDate);
        if (tempDate.get(Calendar.YEAR) == this.maxDate.get(Calendar.YEAR)
                && tempDate.get(Calendar.DAY_OF_YEAR) == this.maxDate
                .get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        this.maxDate.setTimeInMillis(maxDate);
        if (selectedDate.after(this.maxDate)) {
            selectedDate.setTimeInMillis(this.maxDate.getTimeInMillis());
        }
        updatePickers();
    }

    /**
     * The wheels and selectedDate are set to the given date, clamped to the min and max dates.
     */
    public void setSelectedDate(Calendar calendar) {
        // The wheels get the raw fields first; updatePickers then overwrites them with the clamped
        // selectedDate and the current ranges.
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        setClampedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        updatePickers();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the three instants and the day flag are stored, and the calendars are rebuilt from
        // them on restore.
        return new SavedState(superState, selectedDate, minDate, maxDate, dayVisible);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The new calendars use the default locale; tempDate and the month labels keep the values
        // initView set.
        selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(ss.selectedMillis);
        minDate = Calendar.getInstance();
        minDate.setTimeInMillis(ss.minMillis);
        maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(ss.maxMillis);
        updatePickers();
    }

    /**
     * Parcels the three instants and the day flag. The Parcel constructor must read in exactly the
     * order writeToParcel writes: selected, min, max, then the flag as one byte.
     */
    private static final class SavedState extends BaseSavedState {

        /**
         * Required by the Parcelable contract to rebuild a SavedState from a Parcel and to create
         * arrays of it.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        final long maxMillis;
        final long minMillis;
        final long selectedMillis;
        final boolean dayVisible;


        private SavedState(Parcel in) {
            super(in);
            selectedMillis = in.readLong();
            minMillis = in.readLong();
            maxMillis = in.readLong();
            // Any nonzero byte reads as true, which matches the 1 or 0 written in writeToParcel.
            dayVisible = in.readByte() != 0;
        }

        SavedState(Parcelable superState, Calendar selectedDate, Calendar minDate, Calendar maxDate, boolean dayVisible) {
            super(superState);
            selectedMillis = selectedDate.getTimeInMillis();
            minMillis = minDate.getTimeInMillis();
            maxMillis = maxDate.getTimeInMillis();
            this.dayVisible = dayVisible;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(selectedMillis);
            dest.writeLong(minMillis);
            dest.writeLong(maxMillis);
            dest.writeByte((byte) (dayVisible ? 1 : 0));
        }
    }
}
