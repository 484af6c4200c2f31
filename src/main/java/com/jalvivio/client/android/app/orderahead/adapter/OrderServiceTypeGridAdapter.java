/*
 * Shows order service types as a grid of icon tiles in a bottom sheet and passes the tapped type
 * back to the hosting screen. GetInstance keeps one shared adapter in a static field and rebuilds
 * it only when the activity or the list differs by reference. Tile image size and margins are
 * fractions of the screen size passed in. A tap records the type as the selection, turns its
 * restaurant into a JSONObject through Gson, hands both to makeSelectedStoreRequest on whichever
 * of three activity types the host turns out to be, and then dismisses the static GridBottomSheet
 * dialog.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.LocationInfoActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.StoreInfoActivity;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.helper.GridBottomSheet;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServiceTypeGridAdapter extends RecyclerView.Adapter<OrderServiceTypeGridAdapter.ViewHolder>
{
    /**
     * This instance is handed out by GetInstance. It is rebuilt whenever GetInstance is called with
     * a different activity or list.
     */
    public static OrderServiceTypeGridAdapter bottomSheetGridAdapter = null;
    Activity activity = null;

    /**
     * Held by reference, not copied, and compared with == in GetInstance, so changing the list in
     * place keeps the same adapter.
     */
    List<OrderServiceTypeObj> orderServiceTypes = null;

    //Declaring Variables
    int itemWidth = 0;
    int itemHeight = 0;
    int imageWidth = 0;
    int imageHeight = 0;
    int topMargin = 0;
    int sideMargin = 0;
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Null until a tile whose entry is non-null is tapped; read back through
     * getSelectedOrderServiceTypeObj.
     */
    private OrderServiceTypeObj selectedOrderServiceType = null;

    public OrderServiceTypeGridAdapter(Activity activity, List<OrderServiceTypeObj> orderServiceTypeList, int screenWidth, int screenHeight)
    {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.orderServiceTypes = orderServiceTypeList;

        // Sizes are truncated fractions of the screen: on a 1080 x 1920 screen the image is
        // (int)(1080 * 0.30) = 324 px square, side margins are (int)(1080 * 0.0247) = 26 px and
        // the top margin is (int)(1920 * 0.0020) = 3 px.
        this.itemWidth = (int) (this.screenWidth * 0.2840);
        this.itemHeight = (int) (this.screenHeight * 0.14920);
        this.imageWidth = (int) (this.screenWidth* 0.30);
        this.imageHeight = this.imageWidth;
        this.topMargin = (int) (this.screenHeight * 0.0020);
        this.sideMargin = (int) (this.screenWidth * 0.0247);
    }

    public static OrderServiceTypeGridAdapter GetInstance(Activity activity, List<OrderServiceTypeObj> orderServiceTypeList, int screenWidth, int screenHeight)
    {
        // The adapter is built on the first call and again whenever the activity or list changes.
        if (bottomSheetGridAdapter == null || bottomSheetGridAdapter.activity != activity
                || bottomSheetGridAdapter.orderServiceTypes != orderServiceTypeList)
        {
            bottomSheetGridAdapter = new OrderServiceTypeGridAdapter(activity, orderServiceTypeList, screenWidth, screenHeight);
        }

        return bottomSheetGridAdapter;

    }

    /**
     * Ignores this instance and returns whatever the static field currently holds, which may be a
     * newer adapter.
     */
    public OrderServiceTypeGridAdapter GetInstance()
    {
        return  bottomSheetGridAdapter;
    }

    @Override
    public int getItemCount()
    {
        return orderServiceTypes.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the
        // position it was made for.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    public OrderServiceTypeObj getSelectedOrderServiceTypeObj()
    {
        return selectedOrderServiceType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_service_type_list_items, viewGroup, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout optionsLayout;
        private ImageView contentImageView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            optionsLayout = (LinearLayout) itemView.findViewById(R.id.optionsLayout);
            contentImageView = (ImageView) itemView.findViewById(R.id.contentImageView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentImageView.getLayoutParams();
            // The holder reads the adapter's sizes, so the constructor must have set them before
            // any holder is created; the image's parent must be a LinearLayout for the cast above.
            layoutParams.setMargins(sideMargin, topMargin, sideMargin, 0);
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            contentImageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position)
    {
        final OrderServiceTypeObj orderServiceTypeObj = orderServiceTypes.get(position);

        // A null entry keeps whatever image the holder had but still gets a click listener.
        if (orderServiceTypeObj != null)
        {
            String imageName = orderServiceTypeObj.getTypeIcon();
            int imgID = Utils.getDrawableResourceID(activity, imageName);
            Drawable iconImage = activity.getResources().getDrawable(imgID);
            viewHolder.contentImageView.setImageDrawable(iconImage);
        }

        viewHolder.contentImageView.setTag(position);
        viewHolder.contentImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The list is read again at tap time with the position captured at bind time.
                OrderServiceTypeObj orderServiceTypeObj = orderServiceTypes.get(position);
                if (orderServiceTypeObj != null)
                {
                    selectedOrderServiceType = orderServiceTypeObj;

                    Restaurant restaurant = selectedOrderServiceType.getRestaurant();

                    // The restaurant goes to a JSON string and then to an org.json object; if that
                    // parse fails, the empty JSONObject made above is passed on instead.
                    Gson gson = new Gson();
                    String data = gson.toJson(restaurant);
                    JSONObject object = new JSONObject();
                    try
                    {
                        object = new JSONObject(data);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // The host is tried as NewOrderActivity, then LocationInfoActivity, then
                    // StoreInfoActivity; any exception, whether from a failed cast or from inside
                    // the call, moves on to the next, and the last call has no catch.
                    try
                    {
                        ((NewOrderActivity) activity).makeSelectedStoreRequest(object, orderServiceTypeObj);
                    }
                    catch (Exception ex)
                    {
                        // make call selected service type request to refresh in locationinfoactivity
                        if (orderServiceTypeObj != null)
                        {
                            try
                            {
                                ((LocationInfoActivity) activity).makeSelectedStoreRequest(object, orderServiceTypeObj);
                                ex.printStackTrace();
                            }
                            catch (Exception ex1)
                            {
                                ((StoreInfoActivity) activity).makeSelectedStoreRequest(object, orderServiceTypeObj);
                                ex1.printStackTrace();
                            }
                        }
                    }
                }

                // Runs after every tap, including one on a null entry, so the sheet closes whether
                // or not a selection was made.
                GridBottomSheet.bottomSheetDialog.dismiss();
            }
        });
    }
}
