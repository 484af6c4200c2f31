/*
 * Builds a non-cancelable bottom sheet that shows a grid of order service types, keeping only
 * those the caller's API list offers. createGridBottomSheet reads the configured service types
 * from typed-array resources, matches each one against the API entries by provider and service
 * code, and fills a RecyclerView with the matches through OrderServiceTypeGridAdapter. It keeps
 * the grid in an instance field, so getSelectedOrderServiceTypeObj reads the adapter built by the
 * latest createGridBottomSheet call on the same object. The caller must still show the returned
 * dialog.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.OrderServiceTypeGridAdapter;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GridBottomSheet extends BaseActivity {
    List<OrderServiceType> orderServiceTypes  = new ArrayList<>();
    public static BottomSheetDialog bottomSheetDialog;
    private TextView titleTextView;
    private ImageView closeIconImageView;
    private RecyclerView gridView;
    private View emptyView;

    public BottomSheetDialog createGridBottomSheet(Activity mActivity, List<OrderServiceType> orderServiceTypeList,String title,int maximumLength, int keyHeight) {

        bottomSheetDialog = new BottomSheetDialog(mActivity);
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.grid_list_bottom_sheet, null);
        // Back press and taps outside the sheet do not dismiss it, so the close icon wired below
        // is the way out.
        bottomSheetDialog.setCancelable(false);
        titleTextView = (TextView) mView.findViewById(R.id.bottomSheetTitleTextView);
        closeIconImageView = (ImageView) mView.findViewById(R.id.bottomSheetCloseIconImageView);
        gridView = (RecyclerView) mView.findViewById(R.id.orderServiceTypeGridView);
        emptyView = mView.findViewById(R.id.emptyView);
        Utils.convertTextViewFont(mActivity, Utils.HEADLINES_FONT_TYPE, titleTextView);
        titleTextView.setText(title);


        List<OrderServiceTypeObj> orderServiceTypeObjList = new ArrayList<OrderServiceTypeObj>();
        int orderServiceTypeCount =  mActivity.getResources().getInteger(R.integer.order_service_type_count);
        int count=0;
        List<TypedArray> mResorder = Utils.getMultiTypedArray(mActivity, "order_service_type");
        // The resource count is capped at the number of typed arrays found, so get(count) below
        // cannot run past the list.
        if (orderServiceTypeCount > mResorder.size()){
            orderServiceTypeCount = mResorder.size();
        }
        while(count < orderServiceTypeCount){
            TypedArray ta =  mResorder.get(count);
            // Each typed array holds the service name at index 0, a position at index 1 (0 when
            // absent), the icon at index 2 and the API provider at index 3.
            int position = ta.getInt(1, 0);
            String resName = ta.getString(0);
            String resIcon = ta.getString(2);
            String apiProvider = ta.getString(3);
            // Both the provider and the service code must match, ignoring case, and the first
            // match wins. The result follows resource order, each resource entry yields at most
            // one object, and API entries with no resource entry are dropped.
            for(int j=0; j < orderServiceTypeList.size(); j++){
                OrderServiceType orderServiceType = orderServiceTypeList.get(j);
                String apiProviderName = orderServiceType.getApiProvider();
                String serviceCode = orderServiceType.getOrderServiceType();
                Restaurant restaurantResponseObject = orderServiceType.getRestaurant();
                if(apiProviderName.equalsIgnoreCase(apiProvider) && resName.equalsIgnoreCase(serviceCode)) {
                    OrderServiceTypeObj orderServiceTypeObj = new OrderServiceTypeObj(position,resName, resIcon, apiProvider, restaurantResponseObject, orderServiceType.getServiceChannel());
                    orderServiceTypeObjList.add(orderServiceTypeObj);
                    break;
               }
            }
            count++;
        }
        // Recycling happens only after every value has been copied out, because a recycled
        // TypedArray must not be read again.
        for (TypedArray typedArray : mResorder) {
            typedArray.recycle();
        }



        // With no matches the grid gets neither a layout manager nor an adapter, so
        // getSelectedOrderServiceTypeObj returns null.
        if (!orderServiceTypeObjList.isEmpty()) {
            GridLayoutManager mLayoutManager;
            int spacing;
            // A single match uses one column with 80 spacing, and two or more use two columns with
            // 30 spacing. In both cases includeEdge is false, so space goes only between cells.
            if(orderServiceTypeObjList.size()==1){
                spacing=80;
                mLayoutManager = new GridLayoutManager(GridBottomSheet.this, 1);
                gridView.setLayoutManager(mLayoutManager);
                gridView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
            }else {
                spacing=30;
                mLayoutManager = new GridLayoutManager(GridBottomSheet.this, 2);
                gridView.setLayoutManager(mLayoutManager);
                gridView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
            }


            OrderServiceTypeGridAdapter mAdapter = new OrderServiceTypeGridAdapter(mActivity,orderServiceTypeObjList, maximumLength, keyHeight);
            gridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        closeIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setContentView(mView);
        return bottomSheetDialog;
    }

    /**
     * Returns null before createGridBottomSheet has run or when it set no adapter. Otherwise it
     * returns whatever the adapter reports as selected.
     */
    public OrderServiceTypeObj getSelectedOrderServiceTypeObj() {
        OrderServiceTypeObj selectedOrderServiceTypeObj = null;
        if (gridView == null)
            return selectedOrderServiceTypeObj;
        final OrderServiceTypeGridAdapter adapter = (OrderServiceTypeGridAdapter) gridView.getAdapter();
        if (adapter != null) {
            selectedOrderServiceTypeObj = adapter.getSelectedOrderServiceTypeObj();
        }
        return selectedOrderServiceTypeObj;
    }
}
