/*
 * Shows a list of saved favorites and passes taps back to the hosting activity; each row has the
 * vendor name, the favorite's name and a delete icon. The constructor turns the screen size into
 * pixel margins, paddings and icon sizes, which the row holder and the delete confirmation dialog
 * then apply. Row taps and delete taps share one static flag, isClicked, which blocks a second tap
 * until the first has been handled. When the host is a FavoriteStoreActivity, a row tap calls
 * fetchFavoriteListIdForBasket and a confirmed delete calls fetchFavoriteListId, each with that
 * row's favorite.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.FavoriteStoreActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Favorites;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;

public class FavoriteStoreAdapter extends RecyclerView.Adapter<FavoriteStoreAdapter.MyViewHolder> {

    int screenWidth = 0;
    int screenHeight = 0;
    private Activity activity;
    private ArrayList<Favorites> favorites;
    private LayoutInflater inflater = null;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Static, so one flag is shared by every instance and every row; while it is true, both row
     * taps and delete taps return at once. The constructor resets it, and other classes can read
     * or set it because it is public.
     */
    public static boolean isClicked = false;

    /**
     * Pixel sizes derived in the constructor as fractions of the screen size. The row holder uses
     * the first seven and the delete dialog uses the rest.
     */
    int verticalSpacing, dividerVerticalMargin, horizontalPadding,deleteIconWidth,deleteIconHeight,horizontalMargin,deleteIconVerticalMargin,dialogButtonHorizontalMargin,
            dialogButtonVerticalMargin,dialogButtonVerticalPadding,dialogButtonWidth,dialogTitleVerticalMargin,dialogHorizontalMargin,dialogHorizontalPadding,dialogVerticalPadding;
    public  FavoriteStoreAdapter(Activity activity, ArrayList<Favorites> favorites, int mScreenWidth, int mScreenHeight) {
        isClicked = false;
        this.activity = activity;
        this.favorites = favorites;
        this.screenHeight = mScreenHeight;
        this.screenWidth = mScreenWidth;
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AlertDialogTheme) );
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each size is the screen dimension times a fraction, truncated by the int cast. On a
        // 1080x1920 screen, verticalSpacing is (int) 23.04 = 23 and horizontalMargin is (int)
        // 39.96 = 39.
        verticalSpacing = (int) (screenHeight * 0.012);
        dividerVerticalMargin = (int) (screenHeight * 0.0025);
        horizontalPadding = (int) (screenWidth * 0.03);
        // On a 1080-wide screen this is (int) 81.432 = 81, and the height copies it so the icon is
        // square.
        deleteIconWidth = (int) (screenWidth * 0.0754);
        deleteIconHeight = deleteIconWidth;
        horizontalMargin = (int) (screenWidth * 0.037);
        deleteIconVerticalMargin = (int) (screenHeight * 0.015);

        dialogButtonHorizontalMargin = (int) (screenWidth * 0.0597);
        dialogButtonVerticalMargin = (int) (screenHeight * 0.0224);
        dialogButtonVerticalPadding = (int) (screenHeight * 0.0109);
        // Both dialog buttons get this fixed width, which is 216 px on a 1080-wide screen.
        dialogButtonWidth = (int) (screenWidth * 0.2);
        dialogTitleVerticalMargin = (int) (screenHeight * 0.0224);
        dialogHorizontalMargin = (int) (screenWidth * 0.0788);
        dialogHorizontalPadding = (int) (screenWidth * 0.015);
        dialogVerticalPadding = (int) (screenHeight * 0.012);
    }

    @Override
    public int getItemCount() {
        return this.favorites.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView never reuses a
     * holder built for one position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // When the entry is null, the holder's texts and listeners stay as they were.
        final Favorites favoriteObj = favorites.get(position);
        if (favoriteObj != null) {
            String favoritesName = favoriteObj.getName();
            String storeName = favoriteObj.getVendorName();
            holder.storeNameTextView.setText(storeName);
            holder.favoritesNameTextView.setText(favoritesName);

            // The click handler reads this tag back into vendor_id, but it fetches the favorite
            // through the position captured at bind time.
            holder.contentLayout.setTag(position);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int vendor_id = (int) (view.getTag());
                    // Ignore the tap while another row or delete action is still being handled.
                    if(isClicked){
                        return;
                    }else if(!isClicked) {
                        isClicked = true;

                        // Without a network the flag is cleared again, so the user can retry after
                        // the alert.
                        if (!Utils.isNetworkAvailable(activity)) {
                            isClicked = false;
                            Utils.showInternetConnectionAlertMsg(activity);
                            return;
                        }

                        // If the list has shrunk since this row was bound, the lookup throws
                        // IndexOutOfBoundsException, which is caught and logged. This path leaves
                        // isClicked set after the call.
                        try {
                            if (activity instanceof FavoriteStoreActivity) {
                                ((FavoriteStoreActivity) activity).fetchFavoriteListIdForBasket(favorites.get(position));

                            }
                        }catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }




                }
            });

            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    if(isClicked){
                        return;
                    }else if(!isClicked){
                        isClicked = true;

                        if(!Utils.isNetworkAvailable(activity)){
                            isClicked = false;
                            Utils.showInternetConnectionAlertMsg(activity);
                            return;
                        }

                        // A fresh dialog is built from the favorite_alert_dialog layout on every
                        // delete tap.
                        final Dialog dialog = new Dialog(activity, R.style.AlertDialog);
                        dialog.setContentView(R.layout.favorite_alert_dialog);

                        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.favoriteAlertRelativeLayout);
                        TextView titleTextView = (TextView) dialog.findViewById(R.id.favoriteAlertTitleTextView);
                        TextView yesButton = (TextView) dialog.findViewById(R.id.favoriteYesButton);
                        TextView noButton = (TextView) dialog.findViewById(R.id.favoriteNoButton);



                        // The cast to LinearLayout params requires favoriteAlertRelativeLayout to
                        // sit inside a LinearLayout in that layout. The casts below likewise
                        // require RelativeLayout parents for the title and buttons.
                        LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                        relativeLayoutParams.setMargins(dialogHorizontalMargin, 0, dialogHorizontalMargin, 0);
                        relativeLayout.setLayoutParams(relativeLayoutParams);
                        // Padding is twice the derived values; on a 1080-wide screen that is 2 *
                        // (int) (1080 * 0.015) = 2 * 16 = 32 px at the sides.
                        relativeLayout.setPadding(dialogHorizontalPadding*2,dialogVerticalPadding*2,dialogHorizontalPadding*2,dialogVerticalPadding*2);



                        RelativeLayout.LayoutParams titleTextViewParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
                        titleTextViewParams.setMargins(dialogHorizontalMargin,dialogTitleVerticalMargin,dialogHorizontalMargin,0);
                        titleTextView.setLayoutParams(titleTextViewParams);

                        RelativeLayout.LayoutParams yesButtonLayoutParams = (RelativeLayout.LayoutParams) yesButton.getLayoutParams();
                        yesButtonLayoutParams.setMargins(dialogButtonHorizontalMargin,dialogButtonVerticalMargin,0,dialogButtonVerticalMargin);
                        yesButtonLayoutParams.width = dialogButtonWidth;
                        yesButton.setLayoutParams(yesButtonLayoutParams);
                        yesButton.setPadding(0,dialogButtonVerticalPadding,0,dialogButtonVerticalPadding);

                        RelativeLayout.LayoutParams noButtonLayoutParams = (RelativeLayout.LayoutParams) noButton.getLayoutParams();
                        noButtonLayoutParams.setMargins(0,dialogButtonVerticalMargin,dialogButtonHorizontalMargin,dialogButtonVerticalMargin);
                        noButtonLayoutParams.width = dialogButtonWidth;
                        noButton.setLayoutParams(noButtonLayoutParams);
                        noButton.setPadding(0,dialogButtonVerticalPadding,0,dialogButtonVerticalPadding);



                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clear the guard so rows can be tapped again, then close the
                                // dialog.
                                isClicked = false;
                                dialog.dismiss();
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag is cleared before the call. If the lookup or
                                // fetchFavoriteListId throws, the exception is logged and dismiss
                                // is skipped, so the dialog stays open.
                                isClicked = false;
                                try {



                                    if (activity instanceof FavoriteStoreActivity) {
                                        ((FavoriteStoreActivity) activity).fetchFavoriteListId(favorites.get(position));
                                    }
                                    dialog.dismiss();

                                }catch (IndexOutOfBoundsException e){
                                    e.printStackTrace();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }




                            }
                        });

                        // Back presses and outside taps don't close the dialog; only the yes and
                        // no buttons end it.
                        dialog.setCancelable(false);
                        dialog.show();
                        // Registered after show; any dismissal also clears the guard.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                               isClicked = false;
                            }
                        });

                        // A transparent window background means only the layout's own drawing
                        // shows around the dialog content.
                        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                        dialog.getWindow().setBackgroundDrawable(colorDrawable);



                        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, titleTextView);
                        Utils.convertTextViewFont(activity, Utils.HEADLINES_FONT_TYPE, yesButton,noButton);
                    }



                }

            });
        }
    }

    /**
     * Inflates against the parent without attaching to it, so RecyclerView can add the row itself.
     */
    public FavoriteStoreAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favorite_store_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * Looks up a row's views once and applies the adapter's derived sizes and fonts. As an inner
     * class, it reads sizes that the adapter's constructor has already computed.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        LinearLayout contentLayout;
        TextView favoritesNameTextView;
        TextView storeNameTextView,dividerTextView;
        ImageView deleteImageView;
        public MyViewHolder(View view) {
            super(view);


            contentLayout= (LinearLayout) view.findViewById(R.id.contentLayout);
            favoritesNameTextView = (TextView) view.findViewById(R.id.favoritesNameTextView);
            storeNameTextView = (TextView) view.findViewById(R.id.storeNameTextView);
            dividerTextView = (TextView) view.findViewById(R.id.dividerTextView);
            deleteImageView = (ImageView) view.findViewById(R.id.favoriteDeleteImageView);





            // Both text views get only a left margin, so they line up at the same indent.
            LinearLayout.LayoutParams favoritesNameTextViewParams = (LinearLayout.LayoutParams) favoritesNameTextView.getLayoutParams();
            favoritesNameTextViewParams.setMargins(horizontalMargin,0,0,0);
            favoritesNameTextView.setLayoutParams(favoritesNameTextViewParams);


            LinearLayout.LayoutParams storeNameTextViewParams = (LinearLayout.LayoutParams) storeNameTextView.getLayoutParams();
            storeNameTextViewParams.setMargins(horizontalMargin,0,0,0);
            storeNameTextView.setLayoutParams(storeNameTextViewParams);


            LinearLayout.LayoutParams dividerTextViewParams = (LinearLayout.LayoutParams) dividerTextView.getLayoutParams();
            dividerTextViewParams.setMargins(horizontalMargin,dividerVerticalMargin,horizontalMargin,dividerVerticalMargin);
            dividerTextView.setLayoutParams(dividerTextViewParams);


            // The delete icon's params are RelativeLayout params, unlike the LinearLayout params
            // above, so its parent in favorite_store_list must be a RelativeLayout.
            RelativeLayout.LayoutParams deleteImageViewParams = (RelativeLayout.LayoutParams) deleteImageView.getLayoutParams();
            deleteImageViewParams.setMargins(horizontalMargin,deleteIconVerticalMargin,horizontalMargin,deleteIconVerticalMargin);
            deleteImageViewParams.width = deleteIconWidth;
            deleteImageViewParams.height = deleteIconHeight;
            deleteImageView.setLayoutParams(deleteImageViewParams);



            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,storeNameTextView);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE,favoritesNameTextView);

        }


    }

}
