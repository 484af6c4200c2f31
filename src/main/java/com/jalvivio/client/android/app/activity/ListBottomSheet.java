/*
 * Builds a bottom-sheet dialog with a scrolling wheel for choosing one entry from a list, then
 * reports the choice through a listener. A create method passes the list and a type string to
 * buildBottomSheet. That method fills the wheel through StateAdapter, picks the title and fonts
 * from the type, and wires the close and done controls. The wheel's change listener writes
 * previousValue, selectedIndex and wheelView, and the done handler reads them, so these fields
 * carry state from the last sheet built. mmEnabled is read only at build time, while the listener
 * is read when done is tapped.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.NumericWheelAdapter;
import com.jalvivio.client.android.app.bottomsheet.OnWheelChangedListener;
import com.jalvivio.client.android.app.bottomsheet.WheelView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

public class ListBottomSheet {

    /**
     * Replaced by a new StateAdapter on every build, so it refers to the last sheet's list.
     */
    StateAdapter adapter;
    /**
     * Stays -1 until a sheet is built. buildBottomSheet then sets it to the wheel's starting index
     * (2 or 3, or the last index of a shorter list), and each wheel move replaces it.
     */
    private int selectedIndex = -1;
    /**
     * Wheel index before the latest move. It starts at 0 and is not reset between sheets, so a
     * sheet closed without a move reports the value left by an earlier sheet.
     */
    private int previousValue;
    /**
     * Only one listener is held, and each setListChangeListener call replaces the earlier one.
     * With no listener, the done row only dismisses.
     */
    private ListChangeListener listChangeListener;

    /**
     * This field holds the close icon of the last sheet built by this instance.
     */
    private ImageView bottomSheetCloseIcon;
    /**
     * Read only while a sheet is built, so isMMEnabled must be called before a create method to
     * change that sheet's header.
     */
    private boolean mmEnabled = false;
    /**
     * Set on each build, so they point at the last sheet's views.
     */
    TextView titleTextView, doneTextView;
    // Only set once the wheel has been moved
    private WheelView wheelView;

    /**
     * Supplies the wheel's row texts from a list, using each element's toString.
     */
    public static class StateAdapter extends NumericWheelAdapter
    {
        ArrayList<?> items;
        public StateAdapter(Context context, ArrayList<?> items)
        {
            // The parent gets 1 and the list size, or 10 when no list is given.
            super(context, 1, items != null ? items.size() : 10);
            this.items = items;
        }
        /**
         * Held only when setLocale accepts it.
         */
        private Locale locale;
        // Typeface style of the item texts, e.g. Typeface.ITALIC.
        int textStyle;

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }

        public static boolean isLocaleSupported(Locale locale) {
            // Language and country must match exactly: ru_RU and en_US pass, while en_GB or plain
            // en does not.
            return new Locale("ru", "RU").equals(locale) || new Locale("en", "US").equals(locale);
        }

        @Override
        public CharSequence getItemText(int index) {
            if (index >= 0 && index < getItemsCount()) {
                // Rows are 0-based and positions 1-based, so index 0 maps to position 1 and
                // items.get(0). The assertion holds only while index is below items.size().
                int position = index + 1;
                Assert.assertTrue(position > 0 && position <= items.size());
                return items.get(index).toString();
            }
            // junit's assertTrue(false) throws AssertionFailedError, so an index outside the item
            // count raises an error instead of returning.
            Assert.assertTrue(false);
            return null;
        }

        public void setLocale(Locale locale) {
            if (isLocaleSupported(locale)) {
                this.locale = locale;
            } else {
                // An unsupported locale leaves the current locale unchanged.
                throw new UnsupportedOperationException("Specified locale is not supported yet.");
            }
        }
    }

    /**
     * Each call creates a fresh dialog, layout and adapter. The type string selects the title: a
     * null type throws on the first equals, and an unknown type keeps the layout's own title.
     */
    private BottomSheetDialog buildBottomSheet(Activity context, final ArrayList<?> items, String type)
    {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.state_picker_layout,null);
        // Back presses and outside touches don't close the sheet; only the close icon and the done
        // row dismiss it.
        dialog.setCancelable(false);
        WheelView picker = (WheelView) layout.findViewById(R.id.statepicker);
        picker.setTag("wheelState");
        adapter = new StateAdapter(context,items);
        picker.setShadowsColors(context.getResources().getColor(R.color.primary_color));
        picker.setViewAdapter(adapter);
        // Fewer than 6 items start at index 2, or at the last item of a shorter list, with 3
        // visible rows. Otherwise the wheel starts at
        // index 3 with 7 visible rows. Setting the start index here does not fire the change
        // listener, so wheelView stays null and previousValue keeps its old value until the wheel
        // is moved.
        if (items.size() < 6) {
            // With 2 items this gives min(2, 1) = 1. An empty list gives -1, which the done
            // handler never uses because it skips empty lists.
            selectedIndex = Math.min(2, items.size() - 1);
            picker.setCurrentItem(selectedIndex);
            picker.setVisibleItems(3);
        } else {
            selectedIndex = 3;
            picker.setCurrentItem(3);
            picker.setVisibleItems(7);
        }

        picker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public final void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Every move overwrites all three fields, so the done handler sees only the last
                // move, not the whole path.
                previousValue = oldValue;
                selectedIndex = newValue;
                wheelView = wheel;
            }
        });
        titleTextView = (TextView) layout.findViewById(R.id.bottomsheetTitle);
        doneTextView = (TextView) layout.findViewById(R.id.tvDone);

        // Primary font
        String primary_font = context.getResources().getString(R.string.primary_font);
        AssetManager assetManager = context.getResources().getAssets();
        if (!TextUtils.isEmpty(primary_font)) {
            try {
                // Opening the asset checks that the font file exists; the stream is closed at once
                // and createFromAsset loads the font. A missing file throws IOException, which is
                // caught, so the texts keep their default font and textStyle stays unchanged.
                InputStream inputStream = assetManager.open(primary_font);
                if (inputStream != null) {
                    inputStream.close();
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), primary_font);
                    titleTextView.setTypeface(tf);
                    doneTextView.setTypeface(tf);
                    // 2 is Typeface.ITALIC.
                    adapter.setTextStyle(2);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Types are checked in order; the first match sets the title and the rest are skipped.
        if (type.equals("salutation")) {
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_salutation));
        } else if (type.equals("state")) {
            // Header font
            if (mmEnabled) {
                // Replaces the primary font applied to the title above with the header font, and
                // sets the secondary color.
                titleTextView.setTextColor(layout.getResources().getColor(R.color.secondary_color));
                String header_font = context.getResources().getString(R.string.header_font);
                AssetManager header = context.getResources().getAssets();
                if (!TextUtils.isEmpty(header_font)) {
                    try {
                        InputStream inputStream = header.open(header_font);
                        if (inputStream != null) {
                            inputStream.close();
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), header_font);
                            titleTextView.setTypeface(tf);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_state));
        } else if (type.equals("country"))
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_country));
        else if (type.equals("favouritestore"))
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_favorite_store));
        else if (type.equals("custom"))
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_custom_question));
        else if (type.equals("hintQuestion"))
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_hint_question));
        else if (type.equals("month"))
            titleTextView.setText(context.getResources().getString(R.string.birthmonthplaceholdertext));
        else if (type.equals("changePickupTimeTime")) {
            // Same header styling as the state type, applied only when mmEnabled was set before
            // this build.
            if (mmEnabled) {
                titleTextView.setTextColor(layout.getResources().getColor(R.color.secondary_color));
                String header_font = context.getResources().getString(R.string.header_font);
                AssetManager header = context.getResources().getAssets();
                if (!TextUtils.isEmpty(header_font)) {
                    try {
                        InputStream inputStream = header.open(header_font);
                        if (inputStream != null) {
                            inputStream.close();
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), header_font);
                            titleTextView.setTypeface(tf);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_pickup_time));
        }else if (type.equals("changeDeliveryTimeTime")) {
            if (mmEnabled) {
                titleTextView.setTextColor(layout.getResources().getColor(R.color.secondary_color));
                String header_font = context.getResources().getString(R.string.header_font);
                AssetManager header = context.getResources().getAssets();
                if (!TextUtils.isEmpty(header_font)) {
                    try {
                        InputStream inputStream = header.open(header_font);
                        if (inputStream != null) {
                            inputStream.close();
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), header_font);
                            titleTextView.setTypeface(tf);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            titleTextView.setText(context.getResources().getString(R.string.bottom_sheet_header_delivery_time));
        }

        bottomSheetCloseIcon = (ImageView) layout.findViewById(R.id.bottom_sheet_close_icon);

        // Closing here dismisses without calling the listener, so the choice is dropped.
        bottomSheetCloseIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        RelativeLayout doneLayout = (RelativeLayout) layout.findViewById(R.id.doneLayout);

        doneLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Dismisses first, so the sheet closes even when no listener is set, the list is
                // empty or the callback fails.
                if (listChangeListener != null && !items.isEmpty()) {
                    try {
                        // If the wheel was never moved, wheelView is null and previousValue is
                        // left from before. Example: 8 items with no move report selectedIndex 3
                        // and the text of items.get(3).
                        listChangeListener.onListChangeListener(wheelView, previousValue, selectedIndex, items.get(selectedIndex).toString());
                        // Labels are rebuilt from the list at tap time, so later changes to the
                        // caller's list show up here.
                        List<String> labels = new ArrayList<>();
                        for (Object item : items) {
                            labels.add(item.toString());
                        }
                        listChangeListener.OnListChangeListener(R.id.statepicker, labels, selectedIndex);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        dialog.setContentView(layout);
        return dialog;

    }

    /**
     * The three create methods differ only in the element type they accept. Each builds a new
     * sheet that the caller must show.
     */
    public BottomSheetDialog createListBottomSheet(Activity context, ArrayList<String> items, String type) {
        return buildBottomSheet(context, items, type);
    }

    public BottomSheetDialog createListBottomSheetFavor(Activity context, ArrayList<Store> items, String type) {
        return buildBottomSheet(context, items, type);
    }
    public BottomSheetDialog createListBottomSheetFavoritestore(Activity context, ArrayList<String> items, String type) {
        return buildBottomSheet(context, items, type);
    }

    public void isMMEnabled(boolean mmEnabled) {
        this.mmEnabled = mmEnabled;
    }

    public void setListChangeListener(ListChangeListener listener) {
        this.listChangeListener = listener;
    }

    /**
     * Only the four-argument callback is forwarded, passing the chosen text to onStoreSelect; the
     * other two callbacks keep their empty defaults. This replaces any listener set before.
     */
    public void setListChangeListener(final ListBottomSheetListener listener) {
        setListChangeListener(new ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView wheelView, int oldValue, int newValue, String selectedValue) {
                listener.onStoreSelect(selectedValue);
            }
        });
    }

    /**
     * oldValue and newValue are 0-based wheel indexes. wheelView is null if the wheel was never
     * moved. Callers implement the form they need: the wheel form, the chosen text alone
     * (onListChanged), or the sheet id with the list and the chosen position.
     */
    public interface ListChangeListener {
        /**
         * The done handler calls this form first and then the id form. By default this one passes
         * the text on to onListChanged, so implementing onListChanged alone receives the choice.
         */
        default void onListChangeListener(WheelView wheelView, int oldValue, int newValue, String selectedValue) {
            onListChanged(selectedValue);
        }

        default void onListChanged(String selectedValue) {
        }

        /**
         * id is R.id.statepicker and lists holds the toString of every item.
         */
        default void OnListChangeListener(int id, List<String> lists, int position) {
        }
    }

    /**
     * Receives the chosen text.
     */
    public interface ListBottomSheetListener {
        void onStoreSelect(String name);
    }

}
