/*
 * A compound view of three wheels picking a year, month and day, where each wheel index maps to a
 * value: year = index + minYear, month = index + 1, day = index + 1. The year and month listeners
 * rebuild the day wheel when the month length changes, clamping or restoring the selected day.
 * Every wheel change notifies the registered IDateChangedListener objects with the old and new
 * date. The day field remembers the user's last chosen day, and updatingDay mutes the day listener
 * while code moves that wheel. That way a day cut off by a short month comes back in a longer one.
 * Month labels come from MonthsAdapter in one of two locales.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.NumericWheelAdapter;
import com.jalvivio.client.android.app.bottomsheet.OnWheelChangedListener;
import com.jalvivio.client.android.app.bottomsheet.WheelView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

public class WheelDatePicker extends LinearLayout {

	/**
	 * initView starts on 15 July 2000: year index 2000 - 1970 = 30, month index 6, day index 14.
	 */
	public static final int DEFAULT_VISIBLE_ITEMS = 3;
	public static final int DEFAULT_MIN_YEAR = 1970;
	public static final int DEFAULT_MAX_YEAR = 2070;
	public static final int DEFAULT_YEAR = 2000;
	public static final int DEFAULT_MONTH = 7;
	public static final int DEFAULT_DAY = 15;
	
	/**
	 * Notified in insertion order. addDateChangedListener refuses null and duplicates.
	 */
	private List<IDateChangedListener> changedListeners = new ArrayList<IDateChangedListener>();
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private int minYear;
    private int maxYear;
    /**
     * True while code moves the day wheel, so the day listener neither overwrites day nor
     * notifies.
     */
    private boolean updatingDay;
    /**
     * Updated only by the day listener while updatingDay is false. It can exceed the current
     * month's length; for example, 31 is kept while February shows 28.
     */
    private int day;
    /**
     * The minimum year that the year wheel's previous index is relative to. It differs from
     * minYear only while setMinMaxYears re-selects the year.
     */
    private int oldIndexMinYear;
	

	public WheelDatePicker(Context context) {
		super(context);
		initView(context);
	}

	public WheelDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WheelDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(final Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// minYear and the other fields below must be set before the adapters and the year index
		// use them.
		final View v = inflater.inflate(R.layout.wheel_datepicker, this, true);
		
		minYear = DEFAULT_MIN_YEAR;
		maxYear = DEFAULT_MAX_YEAR;
		oldIndexMinYear = minYear;
		updatingDay = false; 
		day = DEFAULT_DAY;

		// YEARS +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		yearWheel = (WheelView) v.findViewById(R.id.wheelYear);
		yearWheel.setTag("wheelYear");
		yearWheel.setViewAdapter(new NumericWheelAdapter(context, minYear,
				maxYear));
		// set default year
		yearWheel.setCurrentItem(DEFAULT_YEAR - minYear);
		yearWheel.setVisibleItems(DEFAULT_VISIBLE_ITEMS);
		yearWheel.setShadowsColors(getResources().getColor(R.color.bootomsheet_shadow_color));
		// Only February depends on the year, so the day wheel is rebuilt only when February is
		// selected and the leap status differs. The old year uses oldIndexMinYear because
		// setMinMaxYears may change minYear before this index is reported. Example: 29 Feb 2000 to
		// 2001 moves the wheel to 28 while day stays 29; going on to 2004 restores 29.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Read before any clamping, so listeners get the day shown before the change.
				int oldDay = getDay();
				int oldYear = oldValue + oldIndexMinYear;
				int newYear = newValue + minYear;
                GregorianCalendar calendar = new GregorianCalendar();
                boolean isLeapOld = calendar.isLeapYear(oldYear);
                boolean isLeapNew = calendar.isLeapYear(newYear);
                if (isLeapOld != isLeapNew)
                {
                	if (2 == monthWheel.getCurrentItem() + 1)
                	{
                		int newMaxDays = daysInMonth(newYear, 2);
                		int oldMaxDays = daysInMonth(oldYear, 2);
                		int viewDay = dayWheel.getCurrentItem() + 1;
                		dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, newMaxDays));

                		if (oldMaxDays > newMaxDays) 
                		{
                			if (viewDay > newMaxDays)
                			{
                				updatingDay = true;
                				dayWheel.setCurrentItem(newMaxDays - 1);
                				updatingDay = false;
                			}
                		}
                		else if (oldMaxDays < newMaxDays)
                		{
                			if (viewDay != day)
                			{
                				updatingDay = true;
                				if (day <= newMaxDays)
                				{
                					dayWheel.setCurrentItem(day - 1);
                				}
                				else
                				{
                					dayWheel.setCurrentItem(newMaxDays - 1);
                				}
                				updatingDay = false;
                			}
                		}
                	}
                }
                int month = getMonth(); 
                int newDay = getDay(); 
                // Iterating over a copy lets a listener add or remove listeners during the
                // callback without a ConcurrentModificationException. The month is reported
                // unchanged as both old and new month.
                if (changedListeners.isEmpty()) { return; }
                List<IDateChangedListener> copy = new ArrayList<IDateChangedListener>(changedListeners);
                for (IDateChangedListener listener : copy)
                {
        			listener.onChanged(WheelDatePicker.this, oldDay, month, oldYear, newDay, month, newYear);
                }
			}
		});
		
		// MONTHS +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		monthWheel = (WheelView) v.findViewById(R.id.wheelMonth);
		monthWheel.setTag("wheelMonth");
		monthWheel.setViewAdapter(new MonthsAdapter(context));
		monthWheel.setCurrentItem(DEFAULT_MONTH - 1);
		monthWheel.setVisibleItems(DEFAULT_VISIBLE_ITEMS);
		monthWheel.setShadowsColors(getResources().getColor(R.color.bootomsheet_shadow_color));
		// The day wheel is rebuilt only when the old and new months differ in length. Example in
		// 2001: 31 January to February gives oldMaxDays 31 and newMaxDays 28, so the wheel moves
		// to 28 and day stays 31. Going on to March, 28 differs from 31, so the wheel returns to
		// 31.
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int oldDay = getDay();
				// The year does not change here and is reported as both old and new year.
				int curYear = yearWheel.getCurrentItem() + minYear;
				int oldMonth = oldValue + 1;
				int month = newValue + 1;
                int newMaxDays = daysInMonth(curYear, month);
                int oldMaxDays = daysInMonth(curYear, oldMonth);
                
                if (oldMaxDays != newMaxDays)
                {
            		int viewDay = dayWheel.getCurrentItem() + 1;
            		dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, newMaxDays));

            		if (oldMaxDays > newMaxDays) 
            		{
            			if (viewDay > newMaxDays)
            			{
            				updatingDay = true;
            				dayWheel.setCurrentItem(newMaxDays - 1);
            				updatingDay = false;
            			}
            		}
            		else if (oldMaxDays < newMaxDays)
            		{
            			if (viewDay != day)
            			{
            				updatingDay = true;
            				if (day <= newMaxDays)
            				{
            					dayWheel.setCurrentItem(day - 1);
            				}
            				else
            				{
            					dayWheel.setCurrentItem(newMaxDays - 1);
            				}
            				updatingDay = false;
            			}
            		}
                }
                int newDay = getDay(); 
                if (changedListeners.isEmpty()) { return; }
                List<IDateChangedListener> copy = new ArrayList<IDateChangedListener>(changedListeners);
                for (IDateChangedListener listener : copy)
                {
        			listener.onChanged(WheelDatePicker.this, oldDay, oldMonth, curYear, newDay, month, curYear);
                }
                
			}
		});

		// DAYS +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		dayWheel = (WheelView) v.findViewById(R.id.wheelDay);
		dayWheel.setTag("wheelDay");
		dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1,
				daysInMonth(DEFAULT_YEAR, DEFAULT_MONTH)));
		dayWheel.setCurrentItem(DEFAULT_DAY - 1);
		dayWheel.setVisibleItems(DEFAULT_VISIBLE_ITEMS);
		dayWheel.setShadowsColors(getResources().getColor(R.color.bootomsheet_shadow_color));
		dayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Moves made by the year or month listener are skipped here, since those listeners
				// already report the new day.
				if (!updatingDay)
				{
					day = newValue + 1;
	                int year = getYear(); 
	                int month = getMonth(); 
	                if (changedListeners.isEmpty()) { return; }
	                List<IDateChangedListener> copy = new ArrayList<IDateChangedListener>(changedListeners);
	                for (IDateChangedListener listener : copy)
	                {
	        			// The old day comes from the previous wheel index; month and year are
	        			// reported unchanged.
	        			listener.onChanged(WheelDatePicker.this, oldValue + 1, month, year, day, month, year);
	                }
				}
			}
		});
	}
	
	/**
	 * month is 1-based, and months not listed keep 31. Example: daysInMonth(2000, 2) is 29 because
	 * GregorianCalendar counts 2000 as a leap year, while 1900 gives 28.
	 */
	private static int daysInMonth(int year, int month) 
	{
		int days = 31;
		final GregorianCalendar gc = new GregorianCalendar(); 

	    switch (month)
	    {
	        case 2: //February
	            days =  (gc.isLeapYear(year)) ? 29 : 28;
	        break;
	            
	        case 4:
	        case 6:
	        case 9:
	        case 11:
	            days = 30;
	        break;
	    }
	    
	    return days;
	}

	public void addDateChangedListener(IDateChangedListener listener) 
	{
		// Null throws IllegalArgumentException. A listener already present fails the JUnit
		// assertion with AssertionFailedError instead of being added twice.
		if (listener == null) { throw new IllegalArgumentException("listener is null"); }
		Assert.assertTrue(!changedListeners.contains(listener));
        changedListeners.add(listener);
	}
	
	public int getDay() 
	{
		return dayWheel.getCurrentItem() + 1;
	}
	
	public Locale getLocale()
	{
		// The month wheel's adapter is set only in initView, as a MonthsAdapter, so the cast
		// holds.
		MonthsAdapter adapter = (MonthsAdapter) monthWheel.getViewAdapter();
		return adapter.locale;
	}
	
	public int getMaxYear() 
	{
		return maxYear;
	}

	public int getMinYear() 
	{
		return minYear;
	}

	public int getMonth() 
	{
		return monthWheel.getCurrentItem() + 1;
	}

	public int getVisibleItems() 
	{
		return dayWheel.getVisibleItems();
	}

	public int getYear()
	{
		return yearWheel.getCurrentItem() + minYear;
	}

	public void removeDateChangedListener(IDateChangedListener listener) 
	{
		if (listener == null) { throw new IllegalArgumentException("listener is null"); }
		// Removing a listener that was never added fails the assertion.
		Assert.assertTrue(changedListeners.contains(listener));
        changedListeners.remove(listener);
	}
	
	public void setDay(int dayOfMonth)
	{
		// Accepts 1..31, then clamps to the current month's length; for example, setDay(31) in
		// April selects 30.
		if ((dayOfMonth <= 0) || (dayOfMonth > 31))
		{
			throw new IllegalArgumentException("day should be between 1 and 31");
		}
        final int month = getMonth();
		int maxDays = daysInMonth(getYear(), month);
		dayOfMonth = Math.min(dayOfMonth, maxDays);
		dayWheel.setCurrentItem(dayOfMonth - 1);
	}
	
	public void setLocale(final Locale locale)
	{
		if (locale == null) { throw new IllegalArgumentException("locale is null"); }
		// Only en-US and ru-RU pass. The month wheel is invalidated so its labels redraw in the
		// new locale.
		if (MonthsAdapter.isLocaleSupported(locale))
		{
			final MonthsAdapter adapter = (MonthsAdapter) monthWheel.getViewAdapter();
			adapter.setLocale(locale);
			monthWheel.invalidate();
		}
		else
		{
			throw new IllegalArgumentException("Specified locale is not supported yet.");
		}	
	}

	public void setMinMaxYears(final int minYear, final int maxYear)
	{
		// Negative bounds or minYear > maxYear throw, and unchanged bounds do nothing. Example:
		// going from 1970..2070 with 2000 shown (index 30) to 1990..2010 keeps 2000 at index 10,
		// and the year listener sees 30 + 1970 = 2000. A current year outside the new range is
		// replaced by minYear.
		if (minYear < 0) { throw new IllegalArgumentException("minYear"); }
		if (maxYear < 0) { throw new IllegalArgumentException("maxYear"); }
		if (minYear > maxYear)
		{
			throw new IllegalArgumentException("minYear should be <= maxYear");
		}
		if ((this.minYear != minYear) || (this.maxYear != maxYear))
		{
			// read the current year while the old minimum still applies
			int curYear = getYear();
			// Lets the year listener convert the wheel's previous index with the minimum it was
			// built against. It is reset to the new minimum once the year is re-selected.
			oldIndexMinYear = this.minYear;
			this.minYear = minYear;
			this.maxYear = maxYear;
			yearWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 
					minYear, maxYear));
			if ((curYear < minYear) || (curYear > maxYear))
			{
				curYear = minYear;
				setYear(curYear);
			}
			else
			{
				setYear(curYear);
			}	
			oldIndexMinYear = minYear;
		}
	}

	public void setMonth(final int month)
	{
		if (month <= 0 || month > 12)
		{
			throw new IllegalArgumentException("month should be between 1 and 12");
		}
		// Index is month - 1.
		monthWheel.setCurrentItem(month - 1);
	}
	
	public void setVisibleItems(final int visibleItems)
	{
		// All three wheels get the same count, but getVisibleItems reads it back from the day
		// wheel only. requestLayout makes the view measure again.
		dayWheel.setVisibleItems(visibleItems);
		monthWheel.setVisibleItems(visibleItems);
		yearWheel.setVisibleItems(visibleItems);
		requestLayout();
	}
	
	public void setYear(final int year)
	{
		// Bounds use the current minYear and maxYear, so call setMinMaxYears first when the year
		// lies outside them.
		if ((year < minYear) || (year > maxYear))
		{
			throw new IllegalArgumentException("year should be between minYear and maxYear");
		}
		yearWheel.setCurrentItem(year - minYear);
	}
	
	public interface IDateChangedListener 
	{
		/**
		 * Called when date changed
		 * 
		 * @param widget
		 *            the date picker associated with a listener
		 * @param oldDay
		 *            old day
		 * @param oldMonth
		 *            old month
		 * @param oldYear
		 *            old year
		 * @param day
		 *            new day
		 * @param month
		 *            the new month
		 * @param year
		 *            the new year
		 */
		public void onChanged(WheelDatePicker widget, int oldDay, int oldMonth, int oldYear, int day, int month, int year);
	}
	
	// Months Adapter
	public static class MonthsAdapter extends NumericWheelAdapter {
		/**
		 * Chooses which fixed label set getItemText returns for the 1..12 wheel. It is never null
		 * after construction, because setLocale throws for anything but the two supported locales.
		 */
		private Locale locale;
				
		public MonthsAdapter(Context context) {
			// Defaults to en-US.
			this(context, new Locale("en", "US"));
		}

		public MonthsAdapter(Context context, Locale locale)
		{
			super(context, 1, 12);
			setLocale(locale);
		}

		public static boolean isLocaleSupported(final Locale locale)
		{
			// Locale.equals needs an exact match, so new Locale("en") or en-GB is rejected.
			return (new Locale("ru", "RU")).equals(locale) || (new Locale("en", "US")).equals(locale);
		}

		@Override
		public CharSequence getItemText(int index)
		{
			// Indices outside 0..11 return null. ru-RU selects the first label set below and en-US
			// the second.
			if ((index >= 0) && (index < getItemsCount()))
			{
				final int month = index + 1;
				Assert.assertTrue((month > 0) && (month <= 12));
				if (locale.equals(new Locale("ru", "RU")))
				{
					switch (month) 
					{
						case 1: return "\u044f\u043d\u0432\u0430\u0440\u044c";
						case 2: return "\u0444\u0435\u0432\u0440\u0430\u043b\u044c";
						case 3: return "\u043c\u0430\u0440\u0442";
						case 4: return "\u0430\u043f\u0440\u0435\u043b\u044c";
						case 5: return "\u043c\u0430\u0439";
						case 6: return "\u0438\u044e\u043d\u044c";
						case 7: return "\u0438\u044e\u043b\u044c";
						case 8: return "\u0430\u0432\u0433\u0443\u0441\u0442";
						case 9: return "\u0441\u0435\u043d\u0442\u044f\u0431\u0440\u044c";
						case 10: return "\u043e\u043a\u0442\u044f\u0431\u0440\u044c";
						case 11: return "\u043d\u043e\u044f\u0431\u0440\u044c";
						case 12: return "\u0434\u0435\u043a\u0430\u0431\u0440\u044c";
					}
				}
				else if (locale.equals(new Locale("en", "US")))
				{
					switch (month) 
					{
						case 1: return "JAN";
						case 2: return "FEB";
						case 3: return "MAR";
						case 4: return "APR";
						case 5: return "MAY";
						case 6: return "JUN";
						case 7: return "JUL";
						case 8: return "AUG";
						case 9: return "SEP";
						case 10: return "OCT";
						case 11: return "NOV";
						case 12: return "DEC";
					}
				}
				else 
				{
					// Not reached while setLocale admits only the two locales above.
					Assert.assertTrue(false);
				}
			}

			return null;
		}
		
		public void setLocale(final Locale locale)
		{
			// Other locales throw UnsupportedOperationException here. WheelDatePicker.setLocale
			// checks first and throws IllegalArgumentException instead.
			if (isLocaleSupported(locale))
			{
				this.locale = locale;
			}
			else
			{
				throw new UnsupportedOperationException("Specified locale is not supported yet.");
			}	
		}		
	}
}
