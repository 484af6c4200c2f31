/*
 * Shows a bottom-sheet dialog for choosing a date and reports the choice to a listener when the
 * apply area is tapped. Callers set the title, the mm flag and a listener before showing it,
 * because onCreateDialog reads the title and mmEnabled once, when it builds the view. With the
 * flag off, a wheel picker starts at today and a change listener copies each selection into
 * fields. With the flag on, an AppDatePicker limited to today through one year ahead is shown
 * instead and read only at tap time. The String overload of setOnApplyListener wraps the raw
 * callback and formats the result.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppDatePicker;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateBottomSheet extends BottomSheetDialogFragment {
    View contentView;
    TextView titleView;
    private String title;
    private int screenHeight;
    private int screenWidth;
    int horizontalPadding;
    int verticalPadding;
    ImageView closeIcon;
    TextView applyButton;
    WheelDatePicker wheelDatePicker;
    private WheelDatePicker selectedPicker;
    /**
     * Last values reported by the wheel picker's change listener. They stay 0 until the first
     * change, and they are never written in mm mode.
     */
    private int pickerValue1,pickerValue2,pickerValue3,dayOfMonth,selectedMonth,selectedYear;
    FrameLayout mmDatePickerLayout;

    /**
     * Reset in onCreateDialog and set by the first wheel change. In wheel mode it tells the
     * listener whether dayOfMonth, selectedMonth and selectedYear hold a picked date.
     */
    boolean dateChanged=false;
    ApplyListener applyListener;
    private boolean mmEnabled = false;

    /**
     * Fills screenWidth and screenHeight in pixels from the default display. It uses the window
     * service of the application context held by FacebookSdk, not this fragment's context.
     */
    protected void initializeActivityDefaults() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) FacebookSdk.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }
    /**
     * Chooses the AppDatePicker (true) or the wheel picker (false). It only takes effect if called
     * before onCreateDialog runs.
     */
    public void isMMEnabled(boolean isMMEnabled) {
        this.mmEnabled = isMMEnabled;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        contentView = View.inflate(getContext(), R.layout.date_picker_layout, null);
        // Back presses and outside taps do nothing, so the sheet closes only through the close
        // icon, or through apply when a listener is set.
        setCancelable(false);
        // Screen size must be known before the padding is derived from it. A 1080 by 1920 pixel
        // screen gives 16 horizontal and 17 vertical after truncation.
        initializeActivityDefaults();
        horizontalPadding = (int) (screenWidth * 0.0153);
        verticalPadding = (int) (screenHeight * 0.0089);
        titleView = (TextView) contentView.findViewById(R.id.tv_bottom_sheet_dob);
        applyButton = (TextView) contentView.findViewById(R.id.tv_bottom_sheet_apply);
        closeIcon = (ImageView) contentView.findViewById(R.id.bottom_sheet_close_icon);
        final AppDatePicker ageDatePicker = (AppDatePicker) contentView.findViewById(R.id.ageDatePicker);
        mmDatePickerLayout = contentView.findViewById(R.id.mmDatePicker);
        wheelDatePicker = contentView.findViewById(R.id.datepicker);
        if(!mmEnabled){
            wheelDatePicker.setVisibility(View.VISIBLE);
            mmDatePickerLayout.setVisibility(View.GONE);
        }else{
            wheelDatePicker.setVisibility(View.GONE);
            mmDatePickerLayout.setVisibility(View.VISIBLE);
        }

        Calendar calendar = Calendar.getInstance();

        // The minimum is read before the year is bumped on the same Calendar, so the range runs
        // from now to the same moment a year later.
        ageDatePicker.setMinDate(calendar.getTimeInMillis());
        calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) + 1));
        new StringBuilder().append(" The calender values: Month: ").append(calendar.get(Calendar.MONTH)).append(" ,Date: ").append(calendar.get(Calendar.DATE)).append(" ,:Year ").append(calendar.get(Calendar.YEAR));
        ageDatePicker.setMaxDate(calendar.getTimeInMillis());

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        RelativeLayout applyLayout = (RelativeLayout) contentView.findViewById(R.id.applyLayout);
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the sheet stays open.
                if (applyListener!=null) {
                    // In mm mode the AppDatePicker month is sent plus one and isDateChanged is
                    // always true. In wheel mode the stored fields are sent along with
                    // dateChanged.
                    if (mmEnabled) {
                        applyListener.OnApplyListener(selectedPicker, pickerValue1, pickerValue2, pickerValue3, ageDatePicker.getDayOfMonth(), (ageDatePicker.getMonth() + 1), ageDatePicker.getYear(), true);
                    } else {
                        applyListener.OnApplyListener(selectedPicker, pickerValue1, pickerValue2, pickerValue3, dayOfMonth, selectedMonth, selectedYear, dateChanged);
                    }
                    dismiss();
                }
            }
        });
        // Cleared on every dialog creation, so a newly built sheet reports no change until its
        // wheel moves.
        dateChanged=false;
        if(!mmEnabled) {
            Calendar calender = Calendar.getInstance();
            int year = calender.get(Calendar.YEAR);
            int month = calender.get(Calendar.MONTH);
            int day = calender.get(Calendar.DAY_OF_MONTH);
            // Calendar months are 0-based, so month plus one is passed. For example, Calendar
            // month 0 becomes 1.
            wheelDatePicker.setDay(day);
            wheelDatePicker.setMonth((month+1));
            wheelDatePicker.setYear(year);
            int nextyear = (calender.get(Calendar.YEAR)+1);

            wheelDatePicker.setLocale(Locale.US);
            wheelDatePicker.setVisibleItems(3);
            wheelDatePicker.setMinMaxYears(1970,2070);
            // Each change overwrites every stored value, so apply sends only the latest selection.
            wheelDatePicker.addDateChangedListener(new WheelDatePicker.IDateChangedListener() {
                @Override
                public void onChanged(WheelDatePicker seletedPicker, int firstValue, int secondValue, int thirdValue, int dayOfMonth, int currentMonth, int currentYear) {
                    dateChanged=true;
                    selectedPicker = seletedPicker;
                    DateBottomSheet.this.pickerValue1 = firstValue;
                    DateBottomSheet.this.pickerValue2 = secondValue;
                    DateBottomSheet.this.pickerValue3 = thirdValue;
                    DateBottomSheet.this.dayOfMonth = dayOfMonth;
                    selectedMonth = currentMonth;
                    selectedYear = currentYear;
                }
            });
        }
        // If updateTitle was not called first, title is null and the view shows no text.
        titleView.setText(title);
        String primaryFont = getResources().getString(R.string.primary_font);
        AssetManager assets = getResources().getAssets();

        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                // Opening the asset only checks that the font exists. A missing file throws, the
                // exception is printed, and the default typeface stays.
                InputStream stream = assets.open(primaryFont);
                if (stream != null) {
                    stream.close();
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), primaryFont);
                    titleView.setTypeface(tf);
                    applyButton.setTypeface(tf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // In mm mode only the title gets the secondary color and the header font, replacing the
        // primary font. The apply button keeps the primary font.
        if(mmEnabled) {
            titleView.setTextColor(getResources().getColor(R.color.secondary_color));
            String headerFont = getResources().getString(R.string.header_font);
            AssetManager headerAssets = getResources().getAssets();

            if (!TextUtils.isEmpty(headerFont)) {
                try {
                    InputStream stream = headerAssets.open(headerFont);
                    if (stream != null) {
                        stream.close();
                        Typeface tfc = Typeface.createFromAsset(getActivity().getAssets(), headerFont);
                        titleView.setTypeface(tfc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The view is attached only after all lookups and listeners are set up on it.
        dialog.setContentView(contentView);
        return dialog;
    }

    public void setOnApplyListener(ApplyListener applyListener){
        this.applyListener=applyListener;
    }

    /**
     * Only dynamicDate, dynamicMonth, dynamicYear and isDateChanged are used. This replaces any
     * ApplyListener set earlier.
     */
    public void setOnApplyListener(final OnApplyListener onApplyListener) {
        setOnApplyListener(new ApplyListener() {
            @Override
            public void OnApplyListener(WheelDatePicker picker, int year, int month, int dayOfMonth, int dynamicDate, int dynamicMonth, int dynamicYear, boolean isDateChanged) {
                Calendar calendar = Calendar.getInstance();
                if (isDateChanged) {
                    // dynamicMonth is 1-based, so one is subtracted for Calendar.set: 3 becomes
                    // Calendar month 2 and is formatted as 03. The time of day stays at now, and
                    // the format drops it.
                    calendar.set(dynamicYear, dynamicMonth - 1, dynamicDate);
                }
                onApplyListener.onApply(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(calendar.getTime()));
            }
        });
    }

    /**
     * Receives the picked date as MM-dd-yyyy, or today's date when none was picked.
     */
    public interface OnApplyListener {
        void onApply(String date);
    }

    /**
     * The last three ints carry a 1-based date, and the boolean says whether they were set. The
     * first three carry the wheel's first, second and third values.
     */
    public interface ApplyListener{
        void OnApplyListener(WheelDatePicker picker,int year, int month, int dayOfMonth, int dynamicDate, int dynamicMonth, int dynamicYear , boolean isDateChanged);
    }
    /**
     * Uses the activity's support fragment manager with the tag DateBottomSheet.
     */
    public void show(FragmentActivity fragmentManager){
        show(fragmentManager.getSupportFragmentManager(),"DateBottomSheet");
    }

    /**
     * Read only when the dialog is built, so calling this afterwards does not change the shown
     * text.
     */
    public void updateTitle(@NonNull String title) {
        this.title=title;
    }
}
