package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.RequestManager;
import com.jalvivio.client.android.app.orderahead.adapter.AddItemQuantityAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.CateringModifiersExtrasAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.CateringModifiersSelectionListAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.ModifiersJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.AddOdOrderItems;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.api.model.Modifiers;
import com.jalvivio.client.android.app.orderahead.api.model.OdOrderOptions;
import com.jalvivio.client.android.app.orderahead.api.model.OdOrderValues;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.SaveMmBasket;
import com.jalvivio.client.android.app.orderahead.api.model.SelectionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.SubItems;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to add product to basket
 */
public class AddItemQuantityActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    /**
     * Intent extra keys read in setupContent. Callers must put a numeric string under ITEM_PRICE,
     * because setupContent passes it straight to Double.parseDouble outside any try block, where a
     * missing or non-numeric value throws.
     */
    public static final String MENU_NAME_ARG = "MenuName";
    public static final String MENU_DESCRIPTION_ARG = "MenuDescription";
    public static final String PRODUCT_ARG = "Product";
    public static final String MODIFIER_ARG = "Modifier";
    public static final String STORE_ARG ="Store";
    public  static final String BACKGROUND_IMAGE_URL_ARG="BackgroundImageUrl";
    public  static final String BACKGROUND_IMAGE_BASE_URL="BackgroundImageBaseUrl";
    public static final String ITEM_PRICE = "itemprice";
    public static final String CATERING_ITEM = "catering_item";

    /**
     * Set to true by the stepper in edit mode. It is public and static, so the value stays on the
     * class after this instance is gone and is not reset in onCreate.
     */
    public static boolean iseditItemQuantityUpdated;


    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView,slideMenuHomeImageView;
    LinearLayout detailLayout,menuImageBackgroundLayout;
    /**
     * These view references are static, so each new instance overwrites them in onCreate, and code
     * holding the class rather than an instance sees the latest screen's views.
     */
    public static TextView slideMenuTitleTextView,descriptionTextView,itemPriceTextView;
    TextView priceAndCaloriesTextView,quantityTitleTextView,quantityValueTextView ,headerTitleTextView;
    ImageView menuImageView,minusButtonImageView,plusButtonImageView ;
    public static TextView itemHintTextView;
    ExpandableListView itemQuantityListView;
    EditText recipientNameEditText,specialInstructionEditText;
    LinearLayout quantityLayout ,addButtonLayout;
    Button addItemButton,buyNowButton,updateButton;
    TextView specialInstructionTitleTextView;
    /**
     * Reset to false in onCreate and by the stepper, and set to true when request code 16 returns
     * RESULT_OK. Every submit ladder in onClick treats true as a finished selection and submits
     * without calling validateSelectionGroups.
     */
    public static boolean isModifierItemSelected;

    /**
     * minQuantity and maxQuantity come from integer resources. minQuantity is also the step size
     * of the stepper, so a value of 2 makes the buttons move the quantity in steps of 2.
     */
    int minQuantity ,currentQuantity ,maxQuantity;
    private List<String> selectedOptionIds;
    /**
     * Working option list used by validation, findSizeOption and request building.
     * isValidForMandatoryFields replaces its contents with the adapter's updated groups, so its
     * objects can differ from those in optionGroups afterwards.
     */
    private List<OptionGroup> optionGroupList;
    /**
     * Starts empty so the length check in showItemDetails works before the MM path assigns it from
     * the BACKGROUND_IMAGE_URL_ARG extra.
     */
    String backgroundImageUrl = "";
    private String menuDescription;
    private String menuName;
    /**
     * All three flags stay false when no restaurant is stored or when its value is null. They are
     * passed to the adapter and decide whether the recipient and special-instruction fields are
     * shown.
     */
    boolean showCalories,supportsRecipientNames,supportsSpecialInstructions;
    /**
     * List handed to AddItemQuantityAdapter in onCreate. It is refilled in place with clear and
     * addAll, followed by notifyDataSetChanged, and never replaced. The min and max selection
     * finders walk this list by index.
     */
    private ArrayList<OptionGroup> optionGroups;
    private View headerView ,footerView;
    /**
     * Chooses where a successful add lands: true opens BasketActivity, false returns to
     * MenuActivity with the new total. It is set from the clicked view id just before each submit.
     */
    private boolean showBasketAfterAdd;
    private Store store;
    private ImageLoader imageLoader;
    /**
     * Dialog built in onCreate and used as the loading indicator instead of progressDialog when
     * isDesign1Enabled and gifAvailable are both true.
     */
    Dialog selectionDialog;
    private Restaurant restaurant;
    private String recipientLabel;
    long specialInstructionsMaxLength;
    AddItemQuantityAdapter itemQuantityAdapter;
    CateringModifiersSelectionListAdapter itemsSelectionAdapter;
    CateringModifiersExtrasAdapter extrasAdapter;
    private ProgressDialog progressDialog;
    boolean gifAvailable;
    /**
     * Index into cateringItem.getItems() of the chosen child item. buildItemsJson emits only the
     * child at this index, and only while isModifierItemSelected is true.
     */
    public static int modifiersSelectionPosition;
    boolean isDesign1Enabled;
    int screenWidth, screenHeight;
    ApiService apiService;
    /**
     * Working catering item. Adapter callbacks and onActivityResult change its sub-item
     * quantities, and buildItemsJson reads them when the request is built.
     */
    GroupItems cateringItem;
    /**
     * Deep copy made by serialization in the MM path. It stays null if the copy fails or no
     * catering item was passed. It is the source used to restore child items in edit mode and
     * after request code 16 returns.
     */
    private GroupItems originalCateringItem;
    /**
     * A second reference read from the same CATERING_ITEM extra. It restores child items outside
     * edit mode, and its non-null value switches the buy and add buttons away from the takeout
     * path.
     */
    private GroupItems baseCateringItem;
    /**
     * Built in the takeout path of onClick and sent again by the post_create_basket_tag handler
     * once a basket exists, so it must be filled before makeCreateBasketID runs.
     */
    JSONObject addToBasketRequest;
    /**
     * Double-submit guard for the takeout path. It is set before the add or create call and
     * cleared by their responses and by the add, delete and create error tags.
     */
    private boolean isAddingToBasket = false;
    /**
     * Set from the FRONT_END_DESCRIPTION extra in setupContent and read by showItemDetails. Being
     * static, it keeps the last screen's value.
     */
    public static String frontEndDescription ="";
    /**
     * Restored into the selection adapter when request code 16 is cancelled in edit mode. Nothing
     * in this class assigns it.
     */
    public static int modifiersSelectionOldPosition;

    private boolean isNativeOloEnabled=false;
    private boolean isOrderNow=false;
    private boolean isMonkeyMediaEnabled=false;
    private Gson gson = new Gson();
    boolean addMoreClicked;
    public static final String FRONT_END_DESCRIPTION= "front_end_description";

    /**
     * JSON text of the MM request in flight. handleBasketResponse stores it as
     * catering_item_request on success and then empties it, so the next add starts from the full
     * list of items already sent.
     */
    String pendingItemRequest = "";
    /**
     * The stored catering_item_request, parsed and then amended by buildItemsJson. When a stored
     * request exists, submitItemRequest sends this object instead of the freshly built order body.
     */
    JSONObject itemRequestJson =  new JSONObject();
    private boolean takeoutNavEnabled = false;
    PreferencesManager preferencesManager;
    String menuItemName = "";
    /**
     * Parsed from the ITEM_PRICE extra. A value above zero turns on the price label in
     * showItemDetails and in the default path.
     */
    double itemPrice;
    /**
     * Numeric string from the MAXIMUM_PRICE extra. showItemDetails parses it whenever itemPrice is
     * above zero, and a value above zero there turns the label into a price range.
     */
    String maximumPrice ="";
    public static final String MAXIMUM_PRICE = "maximum_price";
    public static final String ITEM_CALORIES= "itemcalories";
    private String itemPriceText ,itemCalories;
    /**
     * Finds the first group whose description equals "Size", ignoring case, then returns its first
     * option whose checked value is "true". It returns null when there is no such group, the group
     * has no options, or nothing is checked. Each option in that group must have a non-null
     * checked value, since equalsIgnoreCase is called on it directly.
     */
    private Option findSizeOption() {
        OptionGroup optionGroup = null;
        for (OptionGroup item : optionGroupList) {
            if (item.getDescription().equalsIgnoreCase("Size")) {
                optionGroup = item;
                break;
            }
        }

        if (optionGroup != null && optionGroup.getOptions() != null) {
            for (Option option : optionGroup.getOptions()) {
                if (option.getChecked().equalsIgnoreCase("true")) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Tracks onPause and onResume so showProgressDialog does not call show on a dialog while the
     * activity is in the background.
     */
    private boolean isPaused = false;
    private String backgroundImage;


    /**
     * Binds views from the content layout and from the inflated header and footer, reads resource
     * flags, restaurant settings, the stored store and intent flags, sizes views from the screen
     * dimensions, wires the click listeners, then calls setupContent. The restaurant flags must be
     * read before the adapter is built because its constructor takes them, and isEditItem must be
     * read before setupContent uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPaused = false;
        setContentView(R.layout.activity_add_item_quantity);
        preferencesManager= new PreferencesManager(AddItemQuantityActivity.this);
        screenWidth = getWidth();
        screenHeight = getHeight();

        Utils.clearSelectedGiftCardAmount();
        Utils.clearGiftCardDetails();
        // This activity is passed as both context and NetworkListener, so every reply from this
        // service arrives in onResponse or onError with a tag string.
        apiService = new ApiService(AddItemQuantityActivity.this, AddItemQuantityActivity.this, this.getClass().getSimpleName());
        takeoutNavEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        isNativeOloEnabled = getResources().getBoolean(R.bool.is_native_olo_enabled);
        isMonkeyMediaEnabled = getResources().getBoolean(R.bool.is_monkey_media_enabled);
        
        // gifAvailable and isDesign1Enabled together decide which loading indicator
        // showProgressDialog and hideProgressDialog use.
        gifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built once here and only shown or dismissed afterwards, so repeated loads reuse one
        // dialog instance.
        selectionDialog = AppUtil.showValidSelectionDialog(this);
        // The flag is static and may still hold true from an earlier instance, so it is cleared
        // before any click can read it.
        isModifierItemSelected = false;
        imageLoader = RequestManager.getInstance(this).getImageLoader();

        // Created before the adapter so the adapter receives a live list that later loads fill in
        // place.
        optionGroups = new ArrayList<>();
        optionGroupList = new ArrayList<OptionGroup>();
        selectedOptionIds = new ArrayList<String>();
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);

        // Inflated with a null parent, so their child views must be found through headerView and
        // footerView, not through the activity. setupContent attaches them to the list as header
        // and footer.
        headerView = LayoutInflater.from(this).inflate(R.layout.add_item_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.add_item_footer, null);
        detailLayout = (LinearLayout) headerView.findViewById(R.id.detailLayout);
        menuImageView = (ImageView) headerView.findViewById(R.id.menuImageView);

        menuImageBackgroundLayout = (LinearLayout) headerView.findViewById(R.id.menuImageBackgroundLinearLayout);
        descriptionTextView = (TextView) headerView.findViewById(R.id.descriptionTextView);
        priceAndCaloriesTextView = (TextView) headerView.findViewById(R.id.priceAndCaloriesTextView);
        quantityLayout = (LinearLayout) headerView.findViewById(R.id.quantityLayout);
        quantityTitleTextView = (TextView) headerView.findViewById(R.id.quantityTitleTextView);
        minusButtonImageView = (ImageView) headerView.findViewById(R.id.minusButtonImageView);
        quantityValueTextView = (TextView) headerView.findViewById(R.id.quantityValueTextView);
        plusButtonImageView = (ImageView) headerView.findViewById(R.id.plusButtonImageView);
        // Taken from the footer, not the header. It is the title shown above the recipient name
        // field.
        headerTitleTextView = (TextView) footerView.findViewById(R.id.headerTitleTextView);
        // Despite its id, this view is cast to ExpandableListView, so the layout must declare that
        // type or the cast throws.
        itemQuantityListView = (ExpandableListView) findViewById(R.id.itemQuantityRecyclerView);
        recipientNameEditText = (EditText) footerView.findViewById(R.id.recipientNameEditText);
        specialInstructionTitleTextView = (TextView) footerView.findViewById(R.id.specialInstructionTitleTextView);
        specialInstructionEditText = (EditText) footerView.findViewById(R.id.specialInstructionEditText);
        addItemButton = (Button) findViewById(R.id.addItemButtonTextView);
        buyNowButton = (Button) findViewById(R.id.buyNowButtonTextView);
        bottomLayout=(LinearLayout)findViewById(R.id.bottomLayout);
        this.addButtonLayout=(LinearLayout)findViewById(R.id.addButtonLayout);
        updateButton = (Button) findViewById(R.id.updateButtonTextView);
        mayWeSuggestLayout = (LinearLayout) findViewById(R.id.mayWeSuggestFlowLayout);
        addToOrderButton =(Button) findViewById(R.id.addToOrderButton);
        orderNowButton=(Button)findViewById(R.id.orderNowButton);
        itemPriceTextView=(TextView)headerView.findViewById(R.id.itemPriceTextView);
        itemHintTextView =(TextView)headerView.findViewById(R.id.itemHintTextView);

        // With no stored restaurant, recipientLabel stays null and specialInstructionsMaxLength
        // stays 0. setupContent turns 0 into a limit of 255.
        restaurant = getRestaurantObject();
        if (restaurant != null) {
            recipientLabel = restaurant.getProductRecipientNameLabel();
            if (TextUtils.isEmpty(recipientLabel)) {
                recipientLabel = getString(R.string.add_item_recipient_name_hint_text);
            }
            specialInstructionsMaxLength = restaurant.getSpecialInstructionsMaxLength();
            // The getters return Boolean objects. The null check stops auto-unboxing from throwing
            // when the restaurant leaves a value unset.
            showCalories =
                    restaurant.getShowCalories() != null ? restaurant.getShowCalories() : false;
            supportsRecipientNames =
                    restaurant.getSupportsProductRecipientNames() != null ? restaurant.getSupportsProductRecipientNames() : false;
            supportsSpecialInstructions =
                    restaurant.getSupportsSpecialInstructions() != null ? restaurant.getSupportsSpecialInstructions() : false;
        }

        // This adapter is the only one set on the list for the non-MM paths. In the MM path
        // setupContent swaps in a catering adapter when the item has child items or selection
        // groups.
        itemQuantityAdapter = new AddItemQuantityAdapter(this, optionGroups,
                showCalories,
                supportsRecipientNames,
                supportsSpecialInstructions,
                screenWidth,
                screenHeight);

        // The stepper keeps the quantity between these two resource values, as checked in onClick.
        minQuantity = this.getResources().getInteger(R.integer.minQuantityValue);
        maxQuantity = this.getResources().getInteger(R.integer.maxQuantityValue);
        // The store is kept as Gson JSON under the "Store" preference and stays null when that key
        // is missing. It is passed on to adapters and the next screens.
        String storeStr = preferencesManager.getStringValue("Store");
        if (storeStr!=null)
            store = gson.fromJson(storeStr, Store.class);

        // Edit mode and the item index choose which entry of the stored catering request is
        // reloaded and later replaced. The extra keys differ in letter case from the field names,
        // so callers must use them exactly as written here.
        if (getIntent() != null) {
            isEditItem =  getIntent().getBooleanExtra("isEditItem", false);
            itemPositionToDelete=  getIntent().getIntExtra("itemPositiontoDelete",0);
            isFromMayWeSuggest = getIntent().getBooleanExtra("isFromMayWesuggest",false);

        }
        // Coming from the suggestion screen swaps the normal bottom buttons for the add-to-order
        // and order-now pair.
        if(isFromMayWeSuggest){
            mayWeSuggestLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            mayWeSuggestLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // The update button replaces the add buttons only when editing with isMonkeyMediaEnabled
        // on.
        if(isMonkeyMediaEnabled && isEditItem) {
            this.addButtonLayout.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
        } else {
            this.addButtonLayout.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
        }

        // Sizes relative to the screen dimensions
        int defaultToolbarHeight = (int)(screenHeight * 0.0899);
        // Values are cast to int, which truncates. On a 1080 by 1920 screen the toolbar is 172 px,
        // defaultMargin 39, the icon size 93, the menu image 587, the quantity row 142 and each
        // button 157.
        int defaultMargin = (int)(screenWidth * 0.0370);
        int defaultImageHeight = (int)(screenWidth * 0.0864);
        int menuImageHeight = (int)(screenHeight * 0.306);
        int quantityheight = (int)(screenHeight * 0.0740);
        int buttonHeight = (int)(screenHeight * 0.0821);
        int editTextMargin = (int)(screenWidth * 0.0370);
        int editTextLayoutMargin = (int)(screenHeight * 0.018);
        int descriptionMargin = (int)(screenHeight * 0.012);
        int quantityLayoutMargin = (int) (screenWidth * 0.05);
        int quantityLayoutHeight = (int) (screenHeight * 0.016);



        // Each cast assumes the view's parent is a LinearLayout. If a layout change gives it
        // another parent type, the cast throws a ClassCastException here.
        LinearLayout.LayoutParams  titleLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        titleLayoutParams.height = defaultToolbarHeight;
        slideMenuLayout.setLayoutParams(titleLayoutParams);

        LinearLayout.LayoutParams  homeLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        homeLayoutParams.setMargins(defaultMargin,0,defaultMargin,0);
        homeLayoutParams.width = defaultImageHeight;
        homeLayoutParams.height = defaultImageHeight;
        slideMenuHomeImageView.setLayoutParams(homeLayoutParams);

        LinearLayout.LayoutParams  menuImageLayoutParams = (LinearLayout.LayoutParams) menuImageView.getLayoutParams();
        menuImageLayoutParams.height = menuImageHeight;
        menuImageView.setLayoutParams(menuImageLayoutParams);

        LinearLayout.LayoutParams  descriptionMarginLayoutParams = (LinearLayout.LayoutParams)descriptionTextView.getLayoutParams();
        descriptionMarginLayoutParams.setMargins(defaultMargin,0,defaultMargin,0);
        descriptionTextView.setLayoutParams(descriptionMarginLayoutParams);

        LinearLayout.LayoutParams  priceCaloriesMarginLayoutParams = (LinearLayout.LayoutParams)priceAndCaloriesTextView.getLayoutParams();
        priceCaloriesMarginLayoutParams.setMargins(defaultMargin,descriptionMargin,defaultMargin,descriptionMargin);
        priceAndCaloriesTextView.setLayoutParams(priceCaloriesMarginLayoutParams);

        LinearLayout.LayoutParams  itempriceLayoutParams = (LinearLayout.LayoutParams)itemPriceTextView.getLayoutParams();
        // The price line gets half the description margin. With a 1920 px screen height that is 23
        // / 2 = 11 px above and below.
        itempriceLayoutParams.setMargins(defaultMargin,descriptionMargin/2,defaultMargin,descriptionMargin/2);
        itemPriceTextView.setLayoutParams(itempriceLayoutParams);

        LinearLayout.LayoutParams  itemHintLayoutParams = (LinearLayout.LayoutParams)itemHintTextView.getLayoutParams();
        itemHintLayoutParams.setMargins(defaultMargin,descriptionMargin,defaultMargin,descriptionMargin);
        itemHintTextView.setLayoutParams(itemHintLayoutParams);

        LinearLayout.LayoutParams  quantityHeightLayoutParams = (LinearLayout.LayoutParams) quantityLayout.getLayoutParams();
        quantityHeightLayoutParams.height = quantityheight;
        quantityLayout.setLayoutParams(quantityHeightLayoutParams);

        LinearLayout.LayoutParams  quantityTitleLayoutParams = (LinearLayout.LayoutParams) quantityTitleTextView.getLayoutParams();
        quantityTitleLayoutParams.setMargins(editTextMargin,editTextLayoutMargin,0,0);
        quantityTitleTextView.setLayoutParams(quantityTitleLayoutParams);

        LinearLayout.LayoutParams  minMaxImageLayoutParams = (LinearLayout.LayoutParams) minusButtonImageView.getLayoutParams();
        minMaxImageLayoutParams.setMargins(quantityLayoutMargin,descriptionMargin,quantityLayoutMargin,descriptionMargin);
        minMaxImageLayoutParams.width = defaultImageHeight;
        minMaxImageLayoutParams.height = defaultImageHeight;
        minusButtonImageView.setLayoutParams(minMaxImageLayoutParams);

        LinearLayout.LayoutParams  quantityValueLayoutParams = (LinearLayout.LayoutParams) quantityValueTextView.getLayoutParams();
        quantityValueLayoutParams.setMargins(0,quantityLayoutHeight,quantityLayoutMargin,quantityLayoutHeight);
        quantityValueTextView.setLayoutParams(quantityValueLayoutParams);

        LinearLayout.LayoutParams  plusImageLayoutParams = (LinearLayout.LayoutParams) plusButtonImageView.getLayoutParams();
        plusImageLayoutParams.setMargins(0,descriptionMargin,0,descriptionMargin);
        plusImageLayoutParams.width = defaultImageHeight;
        plusImageLayoutParams.height = defaultImageHeight;
        plusButtonImageView.setLayoutParams(plusImageLayoutParams);

        LinearLayout.LayoutParams  recipientTitleLayoutParams = (LinearLayout.LayoutParams) headerTitleTextView.getLayoutParams();
        recipientTitleLayoutParams.setMargins(editTextMargin,editTextLayoutMargin,0,0);
        headerTitleTextView.setLayoutParams(recipientTitleLayoutParams);

        LinearLayout.LayoutParams  recipientLayoutParams = (LinearLayout.LayoutParams) recipientNameEditText.getLayoutParams();
        recipientLayoutParams.setMargins(editTextMargin,editTextLayoutMargin,editTextMargin,0);
        recipientNameEditText.setLayoutParams(recipientLayoutParams);

        LinearLayout.LayoutParams  instructionTitleLayoutParams = (LinearLayout.LayoutParams) specialInstructionTitleTextView.getLayoutParams();
        instructionTitleLayoutParams.setMargins(editTextMargin,editTextLayoutMargin,0,0);
        specialInstructionTitleTextView.setLayoutParams(instructionTitleLayoutParams);

        LinearLayout.LayoutParams  instructionLayoutParams = (LinearLayout.LayoutParams) specialInstructionEditText.getLayoutParams();
        instructionLayoutParams.setMargins(editTextMargin,editTextLayoutMargin,editTextMargin,editTextLayoutMargin);
        specialInstructionEditText.setLayoutParams(instructionLayoutParams);

        LinearLayout.LayoutParams  addItemButtonLayoutParams = (LinearLayout.LayoutParams) addItemButton.getLayoutParams();
        addItemButtonLayoutParams.height = buttonHeight;
        addItemButton.setLayoutParams(addItemButtonLayoutParams);

        LinearLayout.LayoutParams  buyNowButtonLayoutParams = (LinearLayout.LayoutParams) buyNowButton.getLayoutParams();
        buyNowButtonLayoutParams.height = buttonHeight;
        buyNowButton.setLayoutParams(buyNowButtonLayoutParams);

        LinearLayout.LayoutParams  updateButtonLayoutParams = (LinearLayout.LayoutParams) updateButton.getLayoutParams();
        updateButtonLayoutParams.height = buttonHeight;
        updateButton.setLayoutParams(updateButtonLayoutParams);

        LinearLayout.LayoutParams  addToOrderButtonParams = (LinearLayout.LayoutParams) addToOrderButton.getLayoutParams();
        addToOrderButtonParams.height = buttonHeight;
        addToOrderButton.setLayoutParams(addToOrderButtonParams);

        LinearLayout.LayoutParams  orderNowButtonParams = (LinearLayout.LayoutParams) orderNowButton.getLayoutParams();
        orderNowButtonParams.height = buttonHeight;
        orderNowButton.setLayoutParams(orderNowButtonParams);


        // All clickable views share this activity as listener, and onClick tells them apart by
        // view id.
        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        minusButtonImageView.setOnClickListener(this);
        plusButtonImageView.setOnClickListener(this);
        addItemButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        addToOrderButton.setOnClickListener(this);
        orderNowButton.setOnClickListener(this);
        // Letter spacing is imitated by stretching the title horizontally by a factor of 1.2.
        if(getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE,
                slideMenuTitleTextView, buyNowButton, addItemButton, updateButton,addToOrderButton,orderNowButton);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, quantityTitleTextView,
                quantityValueTextView, headerTitleTextView, specialInstructionTitleTextView,itemPriceTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,
                descriptionTextView, recipientNameEditText,specialInstructionEditText,priceAndCaloriesTextView,itemHintTextView);

        // The back arrow is hidden, so the only title-bar action left for the user is the home
        // icon.
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // Must run last: it uses the views, adapter, flags and intent state set above.
        setupContent();
    }


    /**
     * Attaches the adapter, header and footer, reads the remaining extras, and fills the list by
     * one of three paths chosen by the current ApiProvider provider and is_open_dining_enabled. It
     * finishes by showing the recipient and instruction fields the restaurant supports, and by
     * blocking group collapse.
     */
    private void setupContent() {

        itemQuantityListView.setAdapter(itemQuantityAdapter);
        itemQuantityListView.addHeaderView(headerView);
        itemQuantityListView.addFooterView(footerView);
        // The scroll listener clears focus from the active field when the user drags the list.
        itemQuantityListView.setOnScrollListener(new MyScrollListener());

        if (getIntent() != null) {
            menuName = getIntent().getStringExtra(MENU_NAME_ARG);
            maximumPrice =getIntent().getStringExtra(MAXIMUM_PRICE);
            itemPriceText = getIntent().getStringExtra(ITEM_PRICE);
            // Parsed outside any try block, so a missing or non-numeric ITEM_PRICE extra stops
            // setup with an exception.
            itemPrice= Double.parseDouble(itemPriceText);
            frontEndDescription = getIntent().getStringExtra(FRONT_END_DESCRIPTION);
            if (!TextUtils.isEmpty(menuName)) {
                slideMenuTitleTextView.setText(menuName);
            }
            // Both fields are read from the same extra. cateringItem is edited as the user
            // chooses, while baseCateringItem is the source the stepper restores child items from
            // outside edit mode.
            cateringItem = (GroupItems) getIntent().getSerializableExtra(CATERING_ITEM);
            baseCateringItem = (GroupItems) getIntent().getSerializableExtra(CATERING_ITEM);
            // The provider is static state held by ApiProvider, set by other screens and by this
            // one before each request. Its value here decides whether the catering path runs.
            ApiProvider.getInstance();
            if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
                if (cateringItem != null) {
                    // Deep copy of the catering item through serialization
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Writing the item out and reading it back gives originalCateringItem its own
                    // object graph, so later quantity edits on cateringItem do not reach it.
                    // GroupItems and everything it holds must be Serializable, otherwise the
                    // exception is printed and originalCateringItem stays null.
                    ObjectOutputStream out = null;
                    try {
                        out = new ObjectOutputStream(bos);
                        out.writeObject(cateringItem);
                        ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
                        ObjectInputStream objInputStream = new ObjectInputStream(bais);
                        originalCateringItem = (GroupItems) objInputStream.readObject();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                backgroundImageUrl = getIntent().getStringExtra(BACKGROUND_IMAGE_URL_ARG);
                try {
                    // Edit mode rebuilds the screen from the stored request, whose shape is
                    // {"items":[{"itemId","quantity","items":[{"itemId","quantity"}]}]} as written
                    // by buildItemsJson and submitItemRequest.
                    if (isEditItem) {
                        JSONObject jObject = new JSONObject();
                        // Without a stored request, edit mode shows nothing beyond the header,
                        // because the non-edit branch below is skipped.
                        String cateringItemResponseString = preferencesManager.getStringValue("catering_item_request");
                        if (cateringItemResponseString != null && !cateringItemResponseString.isEmpty()) {
                            jObject = new JSONObject(cateringItemResponseString);
                            // An itemPositionToDelete past the end of the stored items throws a
                            // JSONException. The outer catch stops the rest of the setup and
                            // leaves the plain option adapter on the list.
                            JSONObject jobj = jObject.getJSONArray("items").getJSONObject(itemPositionToDelete);
                            // The stored entry is matched first against the catering item itself,
                            // which is the extras case, and then against each of its child items,
                            // which is the child-item case in the else branch.
                            if (cateringItem.getId().equalsIgnoreCase(jobj.getString("itemId"))) {
                                quantityValueTextView.setText(jobj.getString("quantity"));
                                showItemDetails(cateringItem);
                                // Each stored sub-entry is compared with every sub-item of every
                                // selection group, and a matching id copies the stored quantity
                                // onto that sub-item.
                                if (cateringItem != null && cateringItem.getSelectionGroups() != null && cateringItem.getSelectionGroups().size() > 0 && (jobj.getJSONArray("items").length() > 0)){
                                    for (int i = 0; i < jobj.getJSONArray("items").length(); i++) {

                                        for (int j = 0; j < cateringItem.getSelectionGroups().size(); j++) {
                                            if (cateringItem.getSelectionGroups().get(j).getSubItems() != null
                                                    && cateringItem.getSelectionGroups().get(j).getSubItems().size() > 0) {
                                                int currentQuant = 0;
                                                for (int k = 0; k < cateringItem.getSelectionGroups().get(j).getSubItems().size(); k++) {
                                                    if (cateringItem.getSelectionGroups().get(j).getSubItems().get(k).getId().equalsIgnoreCase(jobj.getJSONArray("items").getJSONObject(i).getString("itemId"))) {

                                                        // Quantities are kept as strings, matching how
                                                        // SubItems quantities are read elsewhere with
                                                        // Float.parseFloat.
                                                        cateringItem.getSelectionGroups().get(j).getSubItems().get(k).setQuantity(jobj.getJSONArray("items").getJSONObject(i).getString("quantity"));

                                                        // Input types are compared ignoring case against
                                                        // "group quantity" and "checkbox". Any other type
                                                        // records a current quantity of 1, meaning one
                                                        // choice made.
                                                        if (cateringItem.getSelectionGroups().get(j).getInputType().equalsIgnoreCase("group quantity")) {
                                                            currentQuant = currentQuant + Integer.valueOf(jobj.getJSONArray("items").getJSONObject(i).getString("quantity"));
                                                        } else if(cateringItem.getSelectionGroups().get(j).getInputType().equalsIgnoreCase("checkbox")) {
                                                            currentQuant = currentQuant + Integer.valueOf(jobj.getJSONArray("items").getJSONObject(i).getString("quantity"));
                                                        }
                                                        else {
                                                            currentQuant = 1;
                                                        }
                                                        cateringItem.getSelectionGroups().get(j).setCurrentQuantity(currentQuant);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The extras adapter replaces the option adapter on the list,
                                    // and the groups are expanded so every sub-item is visible at
                                    // once.
                                    extrasAdapter = new CateringModifiersExtrasAdapter(this, cateringItem.getSelectionGroups(), screenWidth, screenHeight, store);
                                    itemQuantityListView.setAdapter(extrasAdapter);
                                    expandExtrasGroups();
                                }
                            } else if (cateringItem.getItems() != null && cateringItem.getItems().size() > 0) {
                                // In the child-item case, the child whose id matches the stored
                                // itemId supplies the header details and the restored quantities.
                                for (int i = 0; i < cateringItem.getItems().size(); i++) {
                                    if (cateringItem.getItems().get(i).getId().equalsIgnoreCase(jobj.getString("itemId"))) {
                                        quantityValueTextView.setText(jobj.getString("quantity"));
                                        showItemDetails(cateringItem.getItems().get(i));
                                        // The child's groups are filled the same way as in the
                                        // extras case, but here "dropdown" and "checkbox" add up
                                        // quantities while other types record 1.
                                        if (cateringItem.getItems().get(i).getSelectionGroups() != null && cateringItem.getItems().get(i).getSelectionGroups().size() > 0 && (jobj.getJSONArray("items").length() > 0)) {
                                            for (int item = 0; item < jobj.getJSONArray("items").length(); item++) {
                                                List<SelectionGroup> selectionGroups = cateringItem.getItems().get(i).getSelectionGroups();
                                                if (selectionGroups != null && selectionGroups.size() > 0) {
                                                    for (int j = 0; j < selectionGroups.size(); j++) {
                                                        if (selectionGroups.get(j).getSubItems() != null
                                                                && selectionGroups.get(j).getSubItems().size() > 0) {
                                                            int currentQuant = 0;
                                                            for (int k = 0; k < selectionGroups.get(j).getSubItems().size(); k++) {
                                                                if (selectionGroups.get(j).getSubItems().get(k).getId().equalsIgnoreCase(jobj.getJSONArray("items").getJSONObject(item).getString("itemId"))) {
                                                                    selectionGroups.get(j).getSubItems().get(k).setQuantity(jobj.getJSONArray("items").getJSONObject(item).getString("quantity"));
                                                                    if (selectionGroups.get(j).getSubItems().get(k).getId().equalsIgnoreCase(jobj.getJSONArray("items").getJSONObject(item).getString("itemId"))) {
                                                                        selectionGroups.get(j).getSubItems().get(k).setQuantity(jobj.getJSONArray("items").getJSONObject(item).getString("quantity"));
                                                                        if (selectionGroups.get(j).getInputType().equalsIgnoreCase("dropdown")) {
                                                                            currentQuant = currentQuant + Integer.valueOf(jobj.getJSONArray("items").getJSONObject(item).getString("quantity"));
                                                                        } else if (selectionGroups.get(j).getInputType().equalsIgnoreCase("checkbox")) {
                                                                            currentQuant = currentQuant + Integer.valueOf(jobj.getJSONArray("items").getJSONObject(item).getString("quantity"));
                                                                        } else {
                                                                            currentQuant = 1;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            selectionGroups.get(j).setCurrentQuantity(currentQuant);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The adapter is created once for the matching child.
                                        // updateSpecifyItem then marks that child as the chosen
                                        // one, using the index also kept in
                                        // modifiersSelectionPosition.
                                        itemsSelectionAdapter = new CateringModifiersSelectionListAdapter(this, cateringItem.getItems(), screenWidth, screenHeight, store, backgroundImageUrl, isEditItem);
                                        itemQuantityListView.setAdapter(itemsSelectionAdapter);
                                        expandModifierGroups();
                                        modifiersSelectionPosition = i;
                                        itemsSelectionAdapter.updateSpecifyItem(modifiersSelectionPosition);
                                    }
                                }
                            }
                        }
                    } else {
                        // Without edit mode there are three shapes. An item with child items lists
                        // them and shows the first child's details. A plain item only shows its
                        // details. An item with selection groups lists its extras.
                        if (cateringItem != null && cateringItem.getItems() != null && cateringItem.getItems().size() > 0) {
                            showItemDetails(cateringItem.getItems().get(0));
                            itemsSelectionAdapter = new CateringModifiersSelectionListAdapter(this, cateringItem.getItems(), screenWidth, screenHeight, store, backgroundImageUrl, isEditItem);
                            itemQuantityListView.setAdapter(itemsSelectionAdapter);
                            expandModifierGroups();
                        } else if (cateringItem != null && cateringItem.getItems().size() == 0 && cateringItem.getSelectionGroups().size() == 0) {
                            // A plain item with no children and no groups needs no list beyond the
                            // header and footer.
                            showItemDetails(cateringItem);
                        } else if (cateringItem != null && cateringItem.getSelectionGroups() != null && cateringItem.getSelectionGroups().size() > 0) {
                            // The starting quantity shown in the stepper is saved first, so later
                            // reads of the "quantity" preference match the screen before the user
                            // touches the stepper.
                            showItemDetails(cateringItem);
                            saveQuantity(quantityValueTextView.getText().toString());
                            extrasAdapter = new CateringModifiersExtrasAdapter(this, cateringItem.getSelectionGroups(), screenWidth, screenHeight, store);
                            itemQuantityListView.setAdapter(extrasAdapter);
                            expandExtrasGroups();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the catering setup, such as a missing JSON key, is printed
                    // and leaves whatever adapter was set last.
                    e.printStackTrace();
                }
            } else if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                // Modifiers are parsed synchronously from the SelectedItem preference with
                // ModifiersJSON, and both option lists get the same groups.
                String selectedItem = getSelectedItem();
                try {
                    Modifiers modifiers = ModifiersJSON.fromJSON(new JSONObject(selectedItem));
                    if (modifiers != null) {
                        optionGroups.clear();
                        if (modifiers.getOptionGroup() != null) {
                            optionGroups.addAll(modifiers.getOptionGroup());
                        }
                        optionGroupList.clear();
                        if (modifiers.getOptionGroup() != null) {
                            optionGroupList.addAll(modifiers.getOptionGroup());
                        }
                        // The first image of the modifiers becomes the header background. When
                        // images is non-null it must hold at least one entry, since only a
                        // JSONException is caught here.
                        if (modifiers.getImages() != null) {
                            backgroundImage = modifiers.getImages().get(0);
                        }
                    }
                    itemQuantityAdapter.notifyDataSetChanged();
                    expandAllGroups();
                    updateBackgroundImage(backgroundImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description is taken from the intent only after the modifiers, so it is
                // shown even when parsing them fails.
                this.menuDescription = getIntent().getStringExtra(MENU_DESCRIPTION_ARG);
                if (!TextUtils.isEmpty(menuDescription)) {
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.setText(menuDescription);
                }
            } else {
                // Default path: the header shows price and calories from the intent, and the
                // options load in ModifiersLoadTask.
                this.menuDescription = getIntent().getStringExtra(MENU_DESCRIPTION_ARG);
                itemPriceText = getIntent().getStringExtra(ITEM_PRICE);
                itemPrice= Double.parseDouble(itemPriceText);
                itemCalories =getIntent().getStringExtra(ITEM_CALORIES);

                // The label shows when there is a price or when calories should be shown and are
                // set. For example, a price of 0.0 with showCalories on and calories "450 Cal"
                // gives just "450 Cal", because the price part is empty and calories containing
                // "null" would be dropped.
                if ((itemPrice>0.0)||(showCalories && !TextUtils.isEmpty(itemCalories) && !itemCalories.equals("null"))) {
                    priceAndCaloriesTextView.setVisibility(View.VISIBLE);
                    String price = (itemPrice>0.0 ? "$ " + Utils.convertToTwoDecimal(itemPrice) + "  " : "");
                    String calories = itemCalories;
                    String priceCalories = new StringBuilder()
                            .append(price)
                            .append(calories
                                    .contains("null") ? "" : calories)
                            .toString();
                    priceAndCaloriesTextView.setText(priceCalories);
                }else {
                    priceAndCaloriesTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(menuDescription)) {
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.setText(menuDescription);
                }
                backgroundImage = getIntent().getStringExtra(BACKGROUND_IMAGE_URL_ARG);

                updateBackgroundImage(backgroundImage);
                // The task is run on the shared thread pool so the JSON parse does not block the
                // main thread or wait behind other serial tasks.
                new ModifiersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // The hint is the restaurant's label, or the default string when the restaurant leaves it
        // empty.
        if (supportsRecipientNames) {
            headerTitleTextView.setVisibility(View.VISIBLE);
            recipientNameEditText.setVisibility(View.VISIBLE);
            recipientNameEditText.setHint(recipientLabel);
        }

        if (supportsSpecialInstructions) {
            specialInstructionTitleTextView.setVisibility(View.VISIBLE);
            specialInstructionEditText.setVisibility(View.VISIBLE);
            // A limit of 0, whether unset or because no restaurant is stored, becomes 255
            // characters.
            if (specialInstructionsMaxLength == 0) {
                specialInstructionsMaxLength = 255;
            }
            Utils.updateEditTextLenght(specialInstructionEditText, (int) specialInstructionsMaxLength);
        }
        // Returning true consumes the click, so groups cannot be collapsed. They are only expanded
        // by the helper methods.
        itemQuantityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Fills the header from a catering item: its description into menuItemName, the MM background
     * image, the static description and the price label. Null input changes nothing. The image is
     * updated last so it uses the URL chosen just above.
     */
    private void showItemDetails(GroupItems groupItem) {
        if (groupItem != null) {
            menuItemName = groupItem.getDescription();
            if (backgroundImageUrl.length() > 0) {
                backgroundImage = backgroundImageUrl;
            }
            if (!TextUtils.isEmpty(frontEndDescription)) {
                descriptionTextView.setVisibility(View.VISIBLE);
                // The description arrives HTML-escaped. The first pass turns entities into markup
                // and the second renders it, so "&lt;b&gt;Hot&lt;/b&gt;" shows "Hot" in bold.
                descriptionTextView.setText(Html.fromHtml(Html.fromHtml(frontEndDescription).toString()));
            }
            // The && stops maximumPrice from being parsed when itemPrice is 0. With itemPrice 12
            // and maximumPrice "20" the label shows a range; with maximumPrice "0" it shows the
            // single price; with itemPrice 0 the label is left as it is.
            if (itemPrice > 0.0 && Double.parseDouble(maximumPrice) > 0.0) {
                itemPriceTextView.setText("$ " + Utils.convertToTwoDecimal(itemPrice)
                        + " - $ " + Utils.convertToTwoDecimal(Double.parseDouble(maximumPrice)));
                itemPriceTextView.setVisibility(View.VISIBLE);
            } else if (itemPrice > 0.0) {
                itemPriceTextView.setText("$ " + Utils.convertToTwoDecimal(itemPrice));
                itemPriceTextView.setVisibility(View.VISIBLE);
            }
            updateBackgroundImage(backgroundImage);
        }
    }

    /**
     * Loads the modifiers for the default path. The constructor shows the loading indicator,
     * onPreExecute cancels when offline, doInBackground parses the SelectedItem preference with
     * Gson, and onPostExecute fills both option lists and expands them. A cancelled AsyncTask
     * never reaches onPostExecute, so the indicator is hidden before cancel is called.
     */
    private final class ModifiersLoadTask extends AsyncTask<Void, Void, Modifiers> {
        /**
         * Runs on the thread that creates the task, here the main thread, so the indicator is
         * visible before execution starts.
         */
        public ModifiersLoadTask() {
            showProgressDialog();
        }

        /**
         * Reads only the preference string and parses it, touching no views, so it can run off the
         * main thread. Gson returns null for a null or empty string, which onPostExecute treats as
         * no data.
         */
        @Override
        protected Modifiers doInBackground(Void... params) {
            String json = getSelectedItem();
            Gson gson = new Gson();
            Modifiers modifier = gson.fromJson(json, Modifiers.class);

            return modifier;
        }

        /**
         * The network check runs before the work is queued, although the parse itself only reads
         * local preferences.
         */
        @Override
        protected void onPreExecute() {
            if (!AppUtil.isConnected(AddItemQuantityActivity.this)) {
                AppUtil.notConnectedToast(AddItemQuantityActivity.this);
                hideProgressDialog();
                cancel(true);
            } else {
                super.onPreExecute();
            }
        }

        /**
         * Runs on the main thread. A null result still refreshes and expands the adapter with
         * whatever the lists already hold.
         */
        @Override
        protected void onPostExecute(Modifiers modifiers) {
            super.onPostExecute(modifiers);
            hideProgressDialog();
            if (modifiers != null) {
                optionGroups.clear();
                if (modifiers.getOptionGroup() != null) {
                    optionGroups.addAll(modifiers.getOptionGroup());
                }

                optionGroupList.clear();
                if (modifiers.getOptionGroup() != null) {
                    optionGroupList.addAll(modifiers.getOptionGroup());
                }
            }
            itemQuantityAdapter.notifyDataSetChanged();
            expandAllGroups();
        }
    }

    /**
     * Counts from 1 to count and expands position minus 1, which covers groups 0 to count minus 1.
     * It must follow notifyDataSetChanged so the count reflects the new data.
     */
    private void expandAllGroups() {
        int count = itemQuantityAdapter.getGroupCount();
        for (int position = 1; position <= count; position++) {
            itemQuantityListView.expandGroup(position - 1);
        }
    }


    /**
     * Same effect as updateBackgroundImage. A null or empty URL clears the header background and
     * leaves the image view as it is; otherwise the background turns white and the image loads
     * with add_item_image as placeholder.
     */
    public void changeBackgroundImage(String backgroundImage) {
        menuImageBackgroundLayout.setBackground(null);
        if (!TextUtils.isEmpty(backgroundImage)) {
            menuImageBackgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            Utils.loadImage(this, backgroundImage, menuImageView, R.drawable.add_item_image);
        }
    }

    /**
     * Moving focus off the active field when the user starts a touch scroll means a text field in
     * the header or footer stops taking input once the list is dragged. Other scroll states are
     * ignored.
     */
    protected class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    View currentFocus = AddItemQuantityActivity.this.getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Overridden method: To handle click of views
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Stepper changes reset the catering selections, and
        // the submit buttons validate and then call the request path that matches the active
        // backend.
        int viewId = view.getId();
        if (viewId == R.id.slideMenuImageView) {
            onBackPressed();
        } else if (viewId == R.id.slideMenuCartImageView) {
            // The cart icon has no action on this screen
        } else if (viewId == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(AddItemQuantityActivity.this);
        } else if (viewId == R.id.minusButtonImageView) {
            // The quantity text must always hold an integer, since it is parsed directly on every
            // stepper click.
            currentQuantity = Integer.parseInt(quantityValueTextView.getText().toString());
            // Steps down by minQuantity only while above it. With minQuantity 1, "3" becomes "2";
            // at "1" a toast shows and the text stays.
            if (currentQuantity > minQuantity) {
                quantityValueTextView.setText(Integer.toString(currentQuantity - minQuantity));
            } else {
                Toast.makeText(getApplicationContext(), "Minimum 1 quantity is limit", Toast.LENGTH_SHORT).show();
            }
            // Saved even when unchanged, so the preference always mirrors the stepper after a tap.
            saveQuantity(quantityValueTextView.getText().toString());
            // A quantity change clears catering choices, because group limits scale with the item
            // count in validateSelectionGroups. Only the first selection group's input type
            // decides whether the extras branch runs.
            if (cateringItem != null && cateringItem.getSelectionGroups().size() > 0 && cateringItem.getSelectionGroups().get(0).getInputType().equalsIgnoreCase("group quantity")) {
                resetSelectionQuantities();
                extrasAdapter.notifyDataSetChanged();
            } else if (cateringItem != null && cateringItem.getItems().size() > 0) {
                // Children are restored from the serialized copy in edit mode and from
                // baseCateringItem otherwise. The chosen flag is then cleared, so the user must
                // pick a child again.
                if (isEditItem) {
                    iseditItemQuantityUpdated = true;
                    itemsSelectionAdapter.replaceItems(originalCateringItem.getItems());
                } else {
                    itemsSelectionAdapter.replaceItems(baseCateringItem.getItems());
                }
                itemsSelectionAdapter.notifyDataSetChanged();
                isModifierItemSelected = false;
                expandModifierGroups();
            }
        } else if (viewId == R.id.plusButtonImageView) {
            currentQuantity = Integer.parseInt(quantityValueTextView.getText().toString());
            // Steps up by minQuantity while below maxQuantity. With minQuantity 1 and maxQuantity
            // 10, "9" becomes "10"; at "10" a toast shows and the text stays.
            if (currentQuantity < maxQuantity) {
                quantityValueTextView.setText(Integer.toString(currentQuantity + minQuantity));
            } else {
                quantityValueTextView.setText(Integer.toString(currentQuantity));
                Toast.makeText(getApplicationContext(), "Maximum " + maxQuantity + " quantity is limit", Toast.LENGTH_SHORT).show();
            }

            saveQuantity(quantityValueTextView.getText().toString());
            // Same reset as the minus button, with an extra call to the extras adapter's
            // getItemQuantity before the refresh.
            if (cateringItem != null && cateringItem.getSelectionGroups().size() > 0 && cateringItem.getSelectionGroups().get(0).getInputType().equalsIgnoreCase("group quantity")) {
                resetSelectionQuantities();
                extrasAdapter.getItemQuantity();
                extrasAdapter.notifyDataSetChanged();
            } else if (cateringItem != null && cateringItem.getItems().size() > 0) {
                if (isEditItem) {
                    iseditItemQuantityUpdated = true;
                    itemsSelectionAdapter.replaceItems(originalCateringItem.getItems());
                } else {
                    itemsSelectionAdapter.replaceItems(baseCateringItem.getItems());
                }
                itemsSelectionAdapter.notifyDataSetChanged();
                isModifierItemSelected = false;
                expandModifierGroups();
            }
        } else if (viewId == R.id.updateButtonTextView) {
            // The update button always opens the basket after success, since the comparison is
            // true inside this branch.
            showBasketAfterAdd = (viewId == R.id.updateButtonTextView ? true : false);
            // Submit ladder shared by the update, add-to-order, order-now and MM buttons: with no
            // catering adapter and no choice it submits; with a chosen child it submits; with a
            // child list but no choice it shows a prompt; otherwise the extras must pass
            // validateSelectionGroups.
            if (itemsSelectionAdapter == null  && extrasAdapter == null &&  !isModifierItemSelected) {
                submitItemRequest();
            }else if(isModifierItemSelected){
                submitItemRequest();
            }else  if(itemsSelectionAdapter != null ){
                Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum 1 option in Menu Item");
            } else if (validateSelectionGroups()) {
                submitItemRequest();
            }
        } else if (viewId == R.id.addToOrderButton) {
            // isOrderNow is read in handleBasketResponse's suggestion-screen branch: false just
            // closes this screen, true goes on to PlaceOrderActivity.
            isOrderNow = false;
            if (itemsSelectionAdapter == null  && extrasAdapter == null &&  !isModifierItemSelected) {
                submitItemRequest();
            }else if(isModifierItemSelected ){
                submitItemRequest();
            }else if(itemsSelectionAdapter != null  ){
                Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum 1 option in Menu Item");
            }else if(validateSelectionGroups()){
                submitItemRequest();
            }
        } else if (viewId == R.id.orderNowButton) {
            // Same ladder as add-to-order, marking the request as order-now.
            isOrderNow = true;
            if (itemsSelectionAdapter == null  && extrasAdapter == null &&  !isModifierItemSelected) {
                submitItemRequest();
            }else if(isModifierItemSelected ){
                submitItemRequest();
            }else if(itemsSelectionAdapter != null){
                Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum 1 option in Menu Item");
            }else if(validateSelectionGroups()){
                submitItemRequest();
            }
        } else if (viewId == R.id.buyNowButtonTextView || viewId == R.id.addItemButtonTextView) {
            // The backend is chosen by resource flags, checked in this order: takeout (Olo), Open
            // Dining, then Monkey Media catering; a catering menu's item goes to catering.
            if (Utils.isNetworkAvailable(this)) {
                // The takeout path runs only when no catering item was passed. Otherwise control
                // falls through to the later branches.
                if (takeoutNavEnabled && baseCateringItem == null) {
                    // Quantity, recipient and instructions are saved to preferences first, because
                    // the request body reads them back through getQuantity, getRecipient and
                    // getSpecialInstruction.
                    saveQuantity(quantityValueTextView.getText().toString());
                    saveRecipient(getRecipientNameEditText());

                    //validate mandatory selection
                    boolean isValidForMandatoryFields = isValidForMandatoryFields();

                    saveSpecialInstruction(getSpecialInstructionEditText());

                    // Groups below their minimum are reported before groups over their maximum,
                    // and the mandatory-field result is only used after both pass.
                    OptionGroup invalidMinSelectionGroup = findInvalidMinSelectionGroup();

                    OptionGroup invalidMaxSelectionGroup = findInvalidMaxSelectionGroup();

                    // The buy-now button opens the basket after success; add-item returns to the
                    // menu.
                    showBasketAfterAdd = (viewId == R.id.buyNowButtonTextView ? true : false);
                    // The max message shows the group's minSelects, or "1" when empty. For
                    // example, group "Sauce" with minSelects "" and maxSelects "2" gives "Please
                    // select between 1 and 2 options for Sauce".
                    if (invalidMinSelectionGroup == null) {
                        if(invalidMaxSelectionGroup != null){
                            String minSelectionsText = invalidMaxSelectionGroup.getMinSelects();
                            String name = invalidMaxSelectionGroup.getDescription();
                            minSelectionsText = (!TextUtils.isEmpty(minSelectionsText) ? minSelectionsText :"1");
                            Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select between "+minSelectionsText+" and "+invalidMaxSelectionGroup.getMaxSelects()+" options for "+ name);
                        } else

                        if (isValidForMandatoryFields) {
                            // The option ids are joined with commas and include checked options
                            // inside nested modifiers.
                            String optionids = getSelectedOptionIds(optionGroupList);
                            String productId = getProductId();

                            // While an add or create call is in flight, further taps build no
                            // request, until a response or error clears the flag.
                            if (!isAddingToBasket) {
                                isAddingToBasket = true;
                                addToBasketRequest = new JSONObject();

                                try {
                                    addToBasketRequest.put("productid", productId);
                                    addToBasketRequest.put("quantity", getQuantity());
                                    addToBasketRequest.put("options", optionids);
                                    addToBasketRequest.put("specialinstructions", getSpecialInstruction());
                                    addToBasketRequest.put("recipient", getRecipient());
                                    addToBasketRequest.put("choicecustomfields", new JSONArray());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // With a stored basket id the product is added straight away.
                                // Otherwise a basket is created first, and the
                                // post_create_basket_tag handler then sends the same
                                // addToBasketRequest.
                                if (isBasketIdAvailable()) {
                                    showProgressDialog();
                                    ApiProvider.getInstance();
                                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                                    apiService.makeAddProductToBasket(getBasketId(),
                                            addToBasketRequest);
                                } else {
                                    showProgressDialog();
                                    ApiProvider.getInstance();
                                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                                    // restaurant must be non-null here, since its id names the
                                    // store the new basket belongs to.
                                    makeCreateBasketID(restaurant.getId());
                                }
                            }
                        }
                    } else {
                        // A minimum of "null" or empty is shown as 1 in the prompt.
                        String miniSelectionsText = invalidMinSelectionGroup.getMinSelects();
                        String name = invalidMinSelectionGroup.getDescription();
                        miniSelectionsText = (!TextUtils.isEmpty(miniSelectionsText) && !miniSelectionsText.equalsIgnoreCase("null") ?
                                miniSelectionsText : "1");
                        Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum "+miniSelectionsText+" options for "+ name);
                    }
                } else if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                    // The is_open_dining_enabled path checks the same groups in the same order as
                    // the takeout path, but sends an AddOdOrderItems built from optionGroupList.
                    String miniSelectionsText;
                    String name;
                    saveQuantity(quantityValueTextView.getText().toString());
                    saveSpecialInstruction(getSpecialInstructionEditText());
                    boolean isValidForMandatoryFields = isValidForMandatoryFields();
                    showBasketAfterAdd = (viewId == R.id.buyNowButtonTextView ? true : false);
                    OptionGroup invalidMinSelectionGroup = findInvalidMinSelectionGroup();
                    OptionGroup invalidMaxSelectionGroup = findInvalidMaxSelectionGroup();
                    if (invalidMinSelectionGroup == null) {
                        if (invalidMaxSelectionGroup == null) {
                            if (isValidForMandatoryFields) {
                                // Built after the mandatory check, which has just replaced
                                // optionGroupList with the adapter's current groups.
                                buildOdOrderOptions(optionGroupList);
                                Option size = findSizeOption();
                                // Size goes on the item itself, because buildOdOrderOptions skips
                                // the Size group when it builds the option list.
                                if(openDiningOrderItem != null && size != null){
                                    openDiningOrderItem.setSize(size.getName());
                                }
                                showProgressDialog();
                                ApiProvider.getInstance();
                                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                                // Adds the item to the basket id already stored; the reply arrives
                                // as add_item_to_existing_order_open_dining_tag.
                                apiService.addItemToExistingOpenDiningOrder(openDiningOrderItem, getBasketId());
                            }
                        } else {
                            miniSelectionsText = invalidMaxSelectionGroup.getMinSelects();
                            name = invalidMaxSelectionGroup.getDescription();
                            miniSelectionsText = (!TextUtils.isEmpty(miniSelectionsText) ? miniSelectionsText : "1");
                            Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select between " + miniSelectionsText + " and " + invalidMaxSelectionGroup.getMaxSelects() + " options for " + name);
                        }
                    } else {
                        miniSelectionsText = invalidMinSelectionGroup.getMinSelects();
                        name = invalidMinSelectionGroup.getDescription();
                        miniSelectionsText = (!TextUtils.isEmpty(miniSelectionsText) && !miniSelectionsText.equalsIgnoreCase("null") ? miniSelectionsText : "1");
                        Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum " + miniSelectionsText + " options for " + name);
                    }
                } else if (isMonkeyMediaEnabled) {
                    // The provider is set to MM before the ladder, so handleBasketResponse takes
                    // its MM branch for this reply.
                    ApiProvider.getInstance();
                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                    saveQuantity(quantityValueTextView.getText().toString());
                    showBasketAfterAdd = (viewId == R.id.buyNowButtonTextView ? true : false);
                    if (itemsSelectionAdapter == null  && extrasAdapter == null &&  !isModifierItemSelected) {
                        submitItemRequest();
                    }else if(isModifierItemSelected ){
                        submitItemRequest();
                    }else if(itemsSelectionAdapter != null ){
                        Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum 1 option in Menu Item");
                    }else if(validateSelectionGroups()){
                        submitItemRequest();
                    }
                }
            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }
        } else {
            // Ids not matched above send an MM request without any validation. showBasketAfterAdd
            // always ends false here, because the buy-now id is handled in an earlier branch.
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
            showBasketAfterAdd = (viewId == R.id.buyNowButtonTextView ? true : false);
            submitItemRequest();
        }
    }

    /**
     * Walks every selection group of cateringItem and returns false at the first invalid one,
     * after showing a prompt. It returns true only if some branch marked a group valid, so with no
     * groups, or only unmatched input types, it returns false without a prompt.
     */
    private boolean validateSelectionGroups() {
        boolean isValid = false;
        // cateringItem must be non-null here; the callers reach this method only when a catering
        // adapter exists.
        if (cateringItem.getSelectionGroups() != null && !cateringItem.getSelectionGroups().isEmpty()) {
            for (SelectionGroup selectionGroup : cateringItem.getSelectionGroups()) {

                // These parsed limits only feed the prompt texts in the checkbox and dropdown
                // branches. The checks themselves parse getMaxSelections directly, which throws on
                // a non-numeric value.
                int maxSelect = Utils.defaultNegativeValueParseInt(selectionGroup.getMaxSelections());
                int minSelect = Utils.defaultNegativeValueParseInt(selectionGroup.getMinSelections());
                List<SubItems> groupItems = selectionGroup.getSubItems();
                if (selectionGroup.getInputType().equalsIgnoreCase("checkbox")) {
                    // A checkbox group with at most one choice is valid only when exactly one
                    // sub-item is chosen.
                    if (selectionGroup.getMaxSelections().equalsIgnoreCase("1")) {
                        if (selectionGroup.getCurrentQuantity() == 1) {
                            if (selectionGroup.getInputType().equalsIgnoreCase("checkbox")) {
                                int itemQuantity = 0;
                                for (SubItems groupItem : groupItems) {
                                    int innerItemQuantity = Math.round(Float.parseFloat(groupItem.getQuantity()));
                                    if (innerItemQuantity > 0) {
                                        itemQuantity = Math.round(Float.parseFloat(groupItem.getQuantity()));
                                    }
                                }
                            }
                            isValid = true;

                        } else {
                            Utils.showValidSelectionDialog(AddItemQuantityActivity.this, " Please select minimum " + minSelect + " options for " + selectionGroup.getName());
                            return false;
                        }
                    } else if (Integer.parseInt(selectionGroup.getMaxSelections()) > 1) {
                        // A checkbox group allowing several choices is valid when the current
                        // count does not exceed the maximum and at least one sub-item has a
                        // quantity that rounds above 0.
                        if (Integer.parseInt(selectionGroup.getMaxSelections()) >= selectionGroup.getCurrentQuantity()) {
                            int itemQuantity = 0;
                            for (SubItems groupItem : groupItems) {
                                int innerItemQuantity = Math.round(Float.parseFloat(groupItem.getQuantity()));
                                if (innerItemQuantity > 0) {
                                    itemQuantity = Math.round(Float.parseFloat(groupItem.getQuantity()));
                                    isValid = true;
                                }
                            }
                        } else {
                            Utils.showValidSelectionDialog(AddItemQuantityActivity.this, " Please select between " + minSelect + " and " + maxSelect + " for " + selectionGroup.getName());
                            return false;
                        }
                    }
                } else if (selectionGroup.getInputType().equalsIgnoreCase("dropdown")) {
                    // A dropdown group is valid only when the current count equals the maximum
                    // selections exactly.
                    if (Integer.parseInt(selectionGroup.getMaxSelections()) == selectionGroup.getCurrentQuantity()) {
                        isValid = true;
                    } else {
                        Utils.showValidSelectionDialog(AddItemQuantityActivity.this, " Please select minimum " + minSelect + " options for " + selectionGroup.getName());
                        return false;
                    }

                } else if (selectionGroup.getInputType().equalsIgnoreCase("group quantity")) {
                    // Group limits scale with the item quantity. For example, min 2 and max 4 per
                    // item at quantity 3 gives 6 to 12; choosing 5 in total gives the prompt
                    // "Please select minimum 6 quantity".
                    int maxQuantity = Utils.defaultNegativeValueParseInt(selectionGroup.getMaxQuanity()) * Integer.parseInt(quantityValueTextView.getText().toString());
                    int minQuantity = Utils.defaultNegativeValueParseInt(selectionGroup.getMinQuanity()) * Integer.parseInt(quantityValueTextView.getText().toString());

                    int itemQuantity = 0;
                    for (SubItems groupItem : groupItems) {
                        int innerItemQuantity = Math.round(Float.parseFloat(groupItem.getQuantity()));
                        if (innerItemQuantity > 0) {
                            itemQuantity = itemQuantity + Math.round(Float.parseFloat(groupItem.getQuantity()));
                        }
                    }
                    // Sub-item quantities are rounded before adding, so "2.0" counts as 2 and
                    // "0.4" as 0.
                    if (itemQuantity < minQuantity) {
                        Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select minimum " + minQuantity + "  quantity for " + selectionGroup.getName());
                        return false;
                    } else if (maxQuantity < itemQuantity) {
                        Utils.showValidSelectionDialog(AddItemQuantityActivity.this, "Please select maximum " + maxQuantity + "  quantity for " + selectionGroup.getName());
                        return false;
                    } else {
                        isValid = true;
                    }
                }


            }

        }
        // Reaching the end means no group failed, but the result is true only if at least one
        // group was marked valid on the way.
        return isValid;
    }

    /**
     * Builds the MM order body from the saved basket details and the items from buildItemsJson,
     * then sends either this new body or the amended stored request. The saved basket from
     * Utils.retriveMmAddress must be non-null.
     */
    private void submitItemRequest() {
        String instructions="";
        SaveMmBasket saveMmBasket= Utils.retriveMmAddress();
        String orderTypeText = saveMmBasket.getDistributionType();

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("numberOfGuests",saveMmBasket.getNoOfGuest());

            String fulfillmentDateTime="";
            // Pickup details are used when both pickup date and pickup time are set; otherwise
            // delivery date and time are used, so the delivery time must be non-null in that case.
            if(!TextUtils.isEmpty(saveMmBasket.getPickupDate())&&!TextUtils.isEmpty(saveMmBasket.getPickupTime())){
                String[] from = saveMmBasket.getPickupTime().split("-");
                if(from.length>1){
                    instructions=saveMmBasket.getPickupDate()+" "+from[1];
                }else instructions=saveMmBasket.getPickupDate()+" "+from[0];
            }else {
                String[] from = saveMmBasket.getDeliveryTime().split("-");
                if(from.length>1){
                    instructions=saveMmBasket.getDeliveryDate()+" "+from[1];
                }else instructions=saveMmBasket.getDeliveryDate()+" "+from[0];
            }
            // For a range such as "11:00 AM-11:30 AM", splitting on "-" keeps "11:30 AM". The date
            // and that time, joined by a space, are converted from MM-dd-yyyy hh:mm a to
            // yyyy-MM-dd'T'HH:mm.
            fulfillmentDateTime=Utils.changeDateFormat(instructions,"MM-dd-yyyy hh:mm a","yyyy-MM-dd'T'HH:mm");
            jObject.put("fulfillmentDateTime",fulfillmentDateTime);
            jObject.put("customerId", 30469);
            jObject.put("storeId", saveMmBasket.getStoreId());
            jObject.put("distributionType",orderTypeText);
            jObject.put("addressLine1", saveMmBasket.getDeliveryAddressLIne1());
            jObject.put("addressLine2", saveMmBasket.getDeliveryAddressLIne2());
            jObject.put("addressCity", saveMmBasket.getCity());
            jObject.put("addressState", saveMmBasket.getState());
            jObject.put("addressZipcode", saveMmBasket.getZipcode());
            jObject.put("paymentType", 14);
            jObject.put("serviceChannelId", saveMmBasket.getServiceChannelid());
            jObject.put("orderStatus", 0);
            // buildItemsJson may put the new item into itemRequestJson instead of the returned
            // array. In that case this array stays empty and the body built here is not the one
            // sent.
            jObject.put("items", buildItemsJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog();
        // The same preference check as in buildItemsJson decides which object goes out. A stored
        // request sends the amended full request through the delete call; otherwise the new body
        // is added with an empty basket id.
        String cateringItemResponseString = preferencesManager.getStringValue("catering_item_request");
        if (cateringItemResponseString != null && !cateringItemResponseString.isEmpty()) {
            // Must follow the build of jObject above, since buildItemsJson is what fills
            // itemRequestJson. Saving the text here lets handleBasketResponse store it as the new
            // catering_item_request on success.
            pendingItemRequest = itemRequestJson.toString();
            apiService.makeDeleteItemFromBasketRequest(getBasketId(), itemRequestJson);
        } else {
            pendingItemRequest = jObject.toString();
            apiService.makeAddProductToBasket("", jObject);
        }
    }


    /**
     * Builds the item entries for one of three shapes: an item with child items, an item with only
     * selection groups, or a plain item. Each shape either appends to the stored request in
     * itemRequestJson, or replaces its itemPositionToDelete entry in edit mode, or, with no stored
     * request, goes into the array returned for a new body.
     */
    private JSONArray buildItemsJson() throws JSONException {
        JSONArray jsonArrayItems = new JSONArray();
        List<GroupItems> cateringItems = cateringItem.getItems();
        List<SelectionGroup> selectionGroups = cateringItem.getSelectionGroups();
        JSONArray extraItemsJsonArray = new JSONArray();
        addMoreClicked = preferencesManager.getBooleanValue("catering_add_more_clicked");
        // With child items, only the chosen child is emitted. If isModifierItemSelected is false,
        // nothing is added for this shape.
        if (cateringItems != null && !cateringItems.isEmpty()) {
            int itemPosition = 0;
            for (GroupItems item : cateringItems) {

                JSONObject itemJObject = new JSONObject();

                // Only "group quantity" sub-items of the child go into its "items" list. The array
                // is rebuilt for each child, so the chosen child carries only its own extras.
                if (item.getSelectionGroups() != null && !item.getSelectionGroups().isEmpty()) {
                    List<SelectionGroup> groups = item.getSelectionGroups();

                    extraItemsJsonArray = new JSONArray();
                    for (SelectionGroup group : groups) {
                        if (group.getInputType().equalsIgnoreCase("group quantity")) {
                            for (SubItems groupItem : group.getSubItems()) {
                                // Sub-items whose quantity rounds to 0 are left out: "2.0" is sent
                                // as 2, "0.4" is dropped.
                                int itemQuantity = Math.round(Float.parseFloat(groupItem.getQuantity()));
                                if (itemQuantity > 0) {
                                    JSONObject extraItemJObject = new JSONObject();
                                    extraItemJObject.put("itemId", groupItem.getId());
                                    extraItemJObject.put("quantity", Math.round(Float.parseFloat(groupItem.getQuantity())));
                                    extraItemsJsonArray.put(extraItemJObject);
                                }
                            }
                        }
                    }
                    if (extraItemsJsonArray.length() > 0) {
                        itemJObject.put("items", extraItemsJsonArray);
                    }
                }
                // The child's quantity is the stepper value, not a preference.
                if (isModifierItemSelected) {
                    if (itemPosition == modifiersSelectionPosition) {
                        itemJObject.put("itemId", item.getId());
                        itemJObject.put("quantity", getQuantityValue());
                        // With a stored request, edit mode rewrites the entry at
                        // itemPositionToDelete in place, and add mode appends. For example, a
                        // stored request with 2 items keeps 2 entries when editing index 1, and
                        // grows to 3 when adding.
                        String cateringItemResponseString = preferencesManager.getStringValue("catering_item_request");
                        if (cateringItemResponseString != null && !cateringItemResponseString.isEmpty()) {
                            try {
                                itemRequestJson = new JSONObject(cateringItemResponseString);
                                // In edit mode the entry's extras are replaced only when the new
                                // array is non-empty, so an entry with no new extras keeps its old
                                // "items" list.
                                if(isEditItem) {
                                    for (int i = 0; i < itemRequestJson.getJSONArray("items").length(); i++) {
                                        if (i == itemPositionToDelete) {
                                            if (extraItemsJsonArray.length() > 0) {
                                                itemRequestJson.getJSONArray("items").getJSONObject(i).put("items", extraItemsJsonArray);
                                            }
                                            itemRequestJson.getJSONArray("items").getJSONObject(i).put("itemId", item.getId());
                                            itemRequestJson.getJSONArray("items").getJSONObject(i).put("quantity", getQuantityValue());
                                        }
                                    }
                                } else {
                                    itemRequestJson.getJSONArray("items").put(itemJObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            jsonArrayItems.put(itemJObject);
                        }
                    }
                }
                itemPosition++;
            }

        } else if (selectionGroups != null && !selectionGroups.isEmpty()) {
            // For a groups-only item, positive sub-items of checkbox, dropdown and "group
            // quantity" groups are pooled into one entry for the catering item.
            JSONArray subItemsJsonArray = new JSONArray();
            JSONObject selectionJObject = new JSONObject();

            for (SelectionGroup selectionGroup : selectionGroups) {
                if (selectionGroup.getInputType().equalsIgnoreCase("checkbox")) {
                    for (SubItems selectionGroupItem : selectionGroup.getSubItems()) {
                        int itemQuantity = Math.round(Float.parseFloat(selectionGroupItem.getQuantity()));
                        if (itemQuantity > 0) {
                            JSONObject subItemSelectionJObject = new JSONObject();
                            subItemSelectionJObject.put("itemId", selectionGroupItem.getId());
                            subItemSelectionJObject.put("quantity", Math.round(Float.parseFloat(selectionGroupItem.getQuantity())));
                            subItemsJsonArray.put(subItemSelectionJObject);
                        }
                    }
                } else if (selectionGroup.getInputType().equalsIgnoreCase("dropdown")) {
                    for (SubItems selectionGroupItem : selectionGroup.getSubItems()) {
                        int itemQuantity = Math.round(Float.parseFloat(selectionGroupItem.getQuantity()));
                        if (itemQuantity > 0) {
                            JSONObject subItemSelectionJObject = new JSONObject();
                            subItemSelectionJObject.put("itemId", selectionGroupItem.getId());
                            subItemSelectionJObject.put("quantity", Math.round(Float.parseFloat(selectionGroupItem.getQuantity())));
                            subItemsJsonArray.put(subItemSelectionJObject);
                        }
                    }
                } else if (selectionGroup.getInputType().equalsIgnoreCase("group quantity")) {

                    for (SubItems selectionGroupItem : selectionGroup.getSubItems()) {
                        int itemQuantity = Math.round(Float.parseFloat(selectionGroupItem.getQuantity()));
                        if (itemQuantity > 0) {
                            JSONObject subItemSelectionJObject = new JSONObject();
                            subItemSelectionJObject.put("itemId", selectionGroupItem.getId());
                            subItemSelectionJObject.put("quantity", Math.round(Float.parseFloat(selectionGroupItem.getQuantity())));
                            subItemsJsonArray.put(subItemSelectionJObject);
                        }
                    }
                }
            }
            // When no sub-item has a positive quantity, no entry is built and the returned array
            // stays empty.
            if (subItemsJsonArray.length() > 0) {
                selectionJObject.put("items", subItemsJsonArray);
                selectionJObject.put("itemId", cateringItem.getId());
                selectionJObject.put("quantity", getQuantityValue());
                String cateringItemResponseString = preferencesManager.getStringValue("catering_item_request");
                if (cateringItemResponseString != null && !cateringItemResponseString.isEmpty()) {
                    try {
                        itemRequestJson = new JSONObject(cateringItemResponseString);
                        // Unlike the child-item shape, edit mode here always replaces the entry's
                        // "items" list with the new array.
                        if (isEditItem) {
                            for (int i = 0; i < itemRequestJson.getJSONArray("items").length(); i++) {
                                if (i == itemPositionToDelete) {
                                    itemRequestJson.getJSONArray("items").getJSONObject(i).put("items", subItemsJsonArray);
                                    itemRequestJson.getJSONArray("items").getJSONObject(i).put("itemId", cateringItem.getId());
                                    itemRequestJson.getJSONArray("items").getJSONObject(i).put("quantity", getQuantityValue());
                                }
                            }
                        } else {
                            itemRequestJson.getJSONArray("items").put(selectionJObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonArrayItems.put(selectionJObject);
                }

            }
        } else {
            // A plain item sends only its id and the stepper quantity.
            JSONObject itemJObject = new JSONObject();
            itemJObject.put("itemId", cateringItem.getId());
            itemJObject.put("quantity", getQuantityValue());
            String cateringItemResponseString = preferencesManager.getStringValue("catering_item_request");
            if (cateringItemResponseString != null && !cateringItemResponseString.isEmpty()) {
                try {
                    itemRequestJson = new JSONObject(cateringItemResponseString);
                    if (isEditItem) {
                        for (int i = 0; i < itemRequestJson.getJSONArray("items").length(); i++) {
                            if (i == itemPositionToDelete) {
                                itemRequestJson.getJSONArray("items").getJSONObject(i).put("itemId", cateringItem.getId());
                                itemRequestJson.getJSONArray("items").getJSONObject(i).put("quantity", getQuantityValue());
                            }
                        }
                    } else {
                        itemRequestJson.getJSONArray("items").put(itemJObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jsonArrayItems.put(itemJObject);
            }
        }

        // The array is empty whenever the entry went into itemRequestJson instead.
        return jsonArrayItems;
    }


    /**
     * Opens the basket with the stored store id and the store, then finishes this screen so Back
     * does not return to it.
     */
    private void openBasketScreen() {
        Intent basketIntent = new Intent(this, BasketActivity.class);
        basketIntent.putExtra("storeId", getLastStoreID());
        basketIntent.putExtra("store", store);
        basketIntent.putExtra("IsItemQuantityScreen", true);
        startActivity(basketIntent);
        finish();
    }

    /**
     * These accessors pass values between the click handlers and the request builders through
     * PreferencesManager, so each value must be saved before it is read back.
     */
    public void saveIsBasketScreen(boolean isShowBasketScreen) {
        preferencesManager.setBooleanValue("IsShowBasketScreen", isShowBasketScreen);
    }

    public boolean isShowBasketScreen() {
        return preferencesManager.getBooleanValue("IsShowBasketScreen");
    }

    public void saveRecipient(String recipient) {
        preferencesManager.setStringValue("recipient", recipient);
    }

    public String getMenuName() {
        return menuName;
    }

    public String getRecipient() {
        return preferencesManager.getStringValue("recipient");
    }

    /**
     * Returns the last value saved with saveQuantity, not the on-screen text, so a stepper change
     * is only seen after a save.
     */
    public String getQuantity() {
        return preferencesManager.getStringValue("quantity");
    }

    /**
     * Parses the on-screen quantity, which must hold an integer.
     */
    public int getQuantityValue() {
        return Integer.valueOf(quantityValueTextView.getText().toString()) ;}

    public void saveQuantity(String quantity) {
        preferencesManager.setStringValue("quantity", quantity);
    }
    /**
     * Public so other code holding this activity can store the current stepper value under the
     * same "quantity" key.
     */
    public void saveQuantityFromSelectionListAdapter(){
        preferencesManager.setStringValue("quantity",quantityValueTextView.getText().toString());
    }

    /**
     * The product id is read from preferences by getProductId when the takeout and
     * buildOdOrderOptions requests are built. This class does not write it itself.
     */
    public void saveProductID(String productId) {
        preferencesManager.setStringValue("productid", productId);
    }

    public String getProductId() {
        return preferencesManager.getStringValue("productid");
    }

    public void saveSpecialInstruction(String specialInstruction) {
        preferencesManager.setStringValue("SpecialInstruction", specialInstruction);
    }

    public String getSpecialInstruction() {
        return preferencesManager.getStringValue("SpecialInstruction");
    }

    public String getRecipientNameEditText() {
        return recipientNameEditText.getText().toString().trim();
    }

    public String getSpecialInstructionEditText() {
        return specialInstructionEditText.getText().toString().trim();
    }

    /**
     * Raw modifiers JSON stored under "SelectedItem". It is parsed by the modifiers path, by
     * ModifiersLoadTask and by clearExistingItem.
     */
    public String getSelectedItem() {
        return preferencesManager.getStringValue("SelectedItem");
    }

    public void saveSelectedItem(String selectedItem) {
        preferencesManager.setStringValue("SelectedItem", selectedItem);
    }

    /**
     * Guards clearExistingItem against parsing an absent or empty value.
     */
    public boolean isSelectedItemAvailable() {
        return !TextUtils.isEmpty(getSelectedItem());
    }

    /**
     * Clears the shared list and collects ids depth-first in list order. For example, option 11
     * checked plus option 12 unchecked with nested option 21 checked gives "11,21".
     */
    public String getSelectedOptionIds(List<OptionGroup> mOptionGroups) {

        selectedOptionIds.clear();
        collectCheckedOptionIds(mOptionGroups);

        return TextUtils.join(",", selectedOptionIds);
    }

    /**
     * Each option's own id comes before its nested modifiers, so parents appear ahead of their
     * children. Every group's options list must be non-null.
     */
    private void collectCheckedOptionIds(List<OptionGroup> mOptionGroups) {
        for (OptionGroup optionGroup : mOptionGroups) {
            for (Option option : optionGroup.getOptions()) {

                if (!TextUtils.isEmpty(option.getChecked()) && option.getChecked().equalsIgnoreCase("true")) {
                    selectedOptionIds.add(option.getId() + "");
                }

                // Nested modifier groups are walked even when their parent option is unchecked.
                if (option.getModifiers() != null && !option.getModifiers().isEmpty()) {
                    collectCheckedOptionIds(option.getModifiers());
                }
            }
        }
    }

    /**
     * The "BasketID" key is shared across backends; the MM success handler also writes it.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }
    /**
     * Reads the "OrderID" key, which is separate from "BasketID".
     */
    public String getMmBasketId() {
        return preferencesManager.getStringValue("OrderID");
    }
    public void saveBasketID(String basketId) {
        preferencesManager.setStringValue("BasketID", basketId);
    }

    /**
     * Stores an empty string, which makes isBasketIdAvailable false.
     */
    public void clearBasketId() {
        saveBasketID("");
    }

    public boolean isBasketIdAvailable() {
        return !TextUtils.isEmpty(getBasketId());
    }
    public boolean isMMBasketIdAvailable() {
        return !TextUtils.isEmpty(getMmBasketId());
    }

    public Store getStore() {
        return store;
    }

    /**
     * Store id saved under "StoreId" and passed to the basket and menu screens.
     */
    public String getLastStoreID() {
        return preferencesManager.getStringValue("StoreId");
    }

    public boolean isStoreIdAvailable() {
        return !TextUtils.isEmpty(getLastStoreID());
    }

    /**
     * Hides the loading indicator first, then handles the reply by tag. Add and delete replies
     * clear the double-submit guard before navigating.
     */
    @Override
    public <T> void onResponse(T response, String type) {
        hideProgressDialog();
        switch (type) {
            // Only optionGroups is refreshed here; optionGroupList keeps its previous contents. An
            // empty option group list leaves the current options unchanged.
            case "get_modifiers": {
                String responseString = response.toString();
                hideProgressDialog();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        Modifiers modifiers = ModifiersJSON.fromJSON(jsonObject);
                        if (modifiers.getOptionGroup().size() > 0) {
                            optionGroups.clear();
                            optionGroups.addAll(modifiers.getOptionGroup());
                            itemQuantityAdapter.notifyDataSetChanged();
                            expandAllGroups();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Both tags share one handler, because submitItemRequest sends an amended full
            // catering request through the delete call.
            case "add_product_to_basket_tag":
            case "delete_basket_item_tag":
                isAddingToBasket = false;
                handleBasketResponse(response.toString());
                break;

            // After a basket is created the old id is replaced with the new one, and the pending
            // product is added using addToBasketRequest from onClick.
            case "post_create_basket_tag":
                hideProgressDialog();
                getLastStoreID();
                hideProgressDialog();
                try {
                    CreateBasket createBasket = CreateBasketJSON.fromJSON(new JSONObject(response.toString()));
                    // The basket product count is cleared because the new basket starts empty.
                    Utils.saveIsFirstTimeBasketScreen(true);
                    Utils.clearBasketProductListCount(this);
                    if (isBasketIdAvailable()) {
                        clearBasketId();
                    }
                    if (!TextUtils.isEmpty(createBasket.getId())) {
                        saveBasketID(createBasket.getId());
                    }
                    // As the store locator does for the baskets it creates: elvetro (curbside)
                    // where the restaurant supports it and is_elvetro_default is on.
                    Restaurant restaurant = getRestaurantObject();
                    // The delivery mode request and the add-product request below are sent one
                    // after the other, without waiting for the first reply.
                    if (restaurant != null && restaurant.getSupportsElvetro() && getResources().getBoolean(R.bool.is_elvetro_default)) {
                        HashMap<String, String> queryMap = new HashMap<>();
                        queryMap.put("deliverymode", "elvetro");
                        apiService.setParams(queryMap);
                        apiService.makeAddDeliveryModeRequest(createBasket.getId());
                    }
                    // The indicator is shown again because the handler hid it on entry and another
                    // request is now in flight.
                    showProgressDialog();
                    apiService.makeAddProductToBasket(getBasketId(),
                            addToBasketRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "add_item_to_existing_order_open_dining_tag":
                hideProgressDialog();
                handleBasketResponse(response.toString());
                break;

            // Reply to the basket list request made after an add with showBasketAfterAdd false. A
            // missing total_amount yields an empty string from optString.
            case "post_orders_list_tag": {
                String responseString = response.toString();
                hideProgressDialog();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        Utils.saveBasketProductListCount(this, getQuantityValue());
                        String total = jsonObject.optString("total_amount");
                        goToMenuWithPrice(total);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Routes a successful add by the current provider. MM stores the basket and stays on this
     * screen. OPENDINING refreshes the basket list or opens the basket. The suggestion-screen flow
     * closes or places the order. All other cases go to the menu or the basket. An empty response
     * does nothing beyond hiding the indicator.
     */
    private void handleBasketResponse(String response) {
        hideProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                ApiProvider.getInstance();
                // In the MM case the stored catering_item_request becomes the request just sent,
                // so the next submit builds on it, and the method returns without navigating.
                if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
                    CreateBasket createBasket = CreateBasketJSON.fromJSON(jsonObject);
                    Utils.saveMmCreateBasketResponse(this, createBasket);
                    preferencesManager.setStringValue("BasketID", createBasket.getId());
                    preferencesManager.setStringValue("basketCost", createBasket.getTotal());
                    preferencesManager.setBooleanValue("catering_add_more_clicked", true);
                    preferencesManager.setStringValue("catering_item_request", pendingItemRequest);
                    pendingItemRequest = "";
                    return;
                }
                ApiProvider.getInstance();
                // When the basket is not to be shown, the list request's reply, tagged
                // post_orders_list_tag, carries the total used by goToMenuWithPrice.
                if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {
                    if (!showBasketAfterAdd) {
                        if (Utils.isNetworkAvailable(this)) {
                            showProgressDialog();
                            ApiProvider.getInstance();
                            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                            apiService.makeBasketListRequestOD(getBasketId());
                        } else {
                            Utils.showInternetConnectionAlertMsg(AddItemQuantityActivity.this);
                        }

                    } else {
                        openBasketScreen();
                    }
                }else if(isFromMayWeSuggest){
                    // Order-now finishes the suggestion screen through its static getContext
                    // before opening PlaceOrderActivity, so Back from there skips it.
                    if(isOrderNow){
                        MayWeSuggestActivity.getContext().finish();
                        Intent intent = new Intent(AddItemQuantityActivity.this,PlaceOrderActivity.class);
                        intent.putExtra(STORE_ARG,store);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    // The new basket total goes back to the menu, and the stepper value is saved
                    // as the basket product count.
                    CreateBasket createBasket = CreateBasketJSON.fromJSON(jsonObject);
                    if (!showBasketAfterAdd) {
                        Utils.saveBasketProductListCount(this, getQuantityValue());
                        goToMenuWithPrice(createBasket.getTotal());
                    } else {
                        openBasketScreen();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes any open menu screens through their static references, stores the total as
     * basketCost, and starts a fresh MenuActivity with it. For MM, the "order_or_store_id"
     * preference must hold an integer.
     */
    private void goToMenuWithPrice(String basketTotal) {
        ApiProvider.getInstance();
        int orderId = 0;
        if(ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
            orderId = Integer.parseInt(preferencesManager.getStringValue("order_or_store_id"));
        }
        // Without these finish calls the old menu screens would stay on the back stack under the
        // new one.
        if(MenuItemsActivity.menuItemsActivity != null){
            MenuItemsActivity.menuItemsActivity.finish();
        }
        if(MenuActivity.menuActivity != null){
            MenuActivity.menuActivity.finish();
        }
        preferencesManager.setStringValue("basketCost",basketTotal);
        Intent intent = new Intent(AddItemQuantityActivity.this, MenuActivity.class);
        intent.putExtra("storeId", getLastStoreID());
        intent.putExtra("IsEnableReviewBasketButton", true);
        intent.putExtra("store", store);
        intent.putExtra("Price", basketTotal);
        intent.putExtra("order_or_store_id", orderId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(Object error, String type) {
        hideProgressDialog();
        // Add, delete and basket-creation errors clear the double-submit guard, because only those
        // calls run while it is set.
        if(type.equalsIgnoreCase("add_product_to_basket_tag") || type.equalsIgnoreCase("delete_basket_item_tag")){
            isAddingToBasket = false;
            Utils.showServiceErrorMessage(AddItemQuantityActivity.this, error);
        }else if(type.equalsIgnoreCase("post_create_basket_tag")){
            isAddingToBasket = false;
            Utils.showServiceErrorMessage(AddItemQuantityActivity.this, error);
            hideProgressDialog();
        } else if(type.equalsIgnoreCase("add_item_to_existing_order_open_dining_tag")){
            // The other two tags only show the error. Tags not listed here just hide the
            // indicator.
            Utils.showServiceErrorMessage(AddItemQuantityActivity.this, error);
        }else if(type.equalsIgnoreCase("post_orders_list_tag")){
            Utils.showServiceErrorMessage(AddItemQuantityActivity.this, error);
        }
    }

    /**
     * Clears the pause flag so later calls to showProgressDialog may show their dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Copies the nested modifiers from optionGroupList onto the adapter's updated groups by
     * position, replaces optionGroupList with those groups, and then checks them. Both lists must
     * have the same number of groups and options at each index, or the index lookup throws.
     */
    public boolean isValidForMandatoryFields() {
        List<OptionGroup> updatedOptionGroupList = itemQuantityAdapter.getUpdatedOptionGroupList();
        List<OptionGroup> optionGroupListCopy = new ArrayList<OptionGroup>(optionGroupList);
        for (int i = 0; i < updatedOptionGroupList.size(); i++) {
            List<Option> updatedOptions = updatedOptionGroupList.get(i).getOptions();
            List<Option> options = optionGroupListCopy.get(i).getOptions();
            for (int j = 0; j < updatedOptions.size(); j++) {
                // A missing modifier list becomes an empty one, so later walks through
                // getModifiers find a list.
                List<OptionGroup> modifiers = options.get(j).getModifiers() != null ? options.get(j).getModifiers() : new ArrayList<OptionGroup>();
                updatedOptions.get(j).setModifiers(modifiers);
            }
        }
        // From here on optionGroupList holds the adapter's group objects, which later request
        // builders read.
        optionGroupList.clear();
        optionGroupList.addAll(updatedOptionGroupList);
        return isValidForMandatoryFields(this, optionGroupList);
    }

    /**
     * Resets the nested modifiers of option p in group pos to those freshly parsed from the
     * SelectedItem preference, dropping any in-memory changes. It does nothing when no selected
     * item is stored.
     */
    public void clearExistingItem(int pos, int p){
        if(!isSelectedItemAvailable()){
            return;
        }
        try {
            Modifiers modifier = ModifiersJSON.fromJSON(new JSONObject(getSelectedItem()));
            OptionGroup mandatoryOptionGroup = modifier.getOptionGroup().get(pos);
            List<Option> options = mandatoryOptionGroup.getOptions();
            // Indexes must be valid for both the parsed groups and optionGroupList.
            List<OptionGroup> modifiers = options.get(p).getModifiers() != null ? options.get(p).getModifiers() : new ArrayList<OptionGroup>();
            optionGroupList.get(pos).getOptions().get(p).setModifiers(modifiers);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every minimum check before any maximum check, so a minimum problem in a later group is
     * reported ahead of a maximum problem in an earlier one.
     */
    public boolean isValidForMandatoryFields(Context context, List<OptionGroup> optionGroups){
        for (int pos = 0; pos < optionGroups.size(); pos++) {
            OptionGroup mandatoryOptionGroup = optionGroups.get(pos);
            if (!Utils.isValidMiniSelectionOptions(context, mandatoryOptionGroup)) {
                return false;
            }
        }

        for (int pos = 0; pos < optionGroups.size(); pos++) {
            OptionGroup mandatoryOptionGroup = optionGroups.get(pos);
            if (!Utils.isValidMaxSelectionOptions(context, mandatoryOptionGroup)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first group in optionGroups below its minimum, or null. A group is checked when
     * it is mandatory, has a positive minimum, or has any item selected, and when it is mandatory
     * or has a minSelects text.
     */
    private OptionGroup findInvalidMinSelectionGroup() {
        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup optionGroup = optionGroups.get(i);
            // Empty or "null" text counts as a minimum of 0.
            int minItemSelect = !TextUtils.isEmpty(optionGroup.getMinSelects()) && !optionGroup.getMinSelects().equalsIgnoreCase("null")
                    ? Integer.valueOf(optionGroup.getMinSelects()) : 0;
            if ((optionGroup.isMandatory() || minItemSelect > 0 ||
                    itemQuantityAdapter.isAnyItemSelected(i)) && (optionGroup.isMandatory() || !TextUtils.isEmpty(optionGroup.getMinSelects()))) {
                int miniSelect = Utils.parseInt(optionGroup.getMinSelects());
                if (miniSelect >= 0) {
                    int selectedItemCount = Utils.getSelectedItemCount(optionGroup.getOptions());
                    // A group fails only when both the model's checked count and the adapter's
                    // count are below the minimum. For example, minSelects "2" with both counts at
                    // 1 returns the group.
                    if(selectedItemCount < miniSelect && itemQuantityAdapter.getSelectedItemCount(i) < miniSelect){
                        return optionGroup;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first group whose adapter count exceeds its maxSelects, or null. It checks only
     * groups that are mandatory or have a selection and have a maxSelects value other than empty
     * or "null".
     */
    private OptionGroup findInvalidMaxSelectionGroup() {
        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup optionGroup = optionGroups.get(i);
            if ((optionGroup.isMandatory() ||
                    itemQuantityAdapter.isAnyItemSelected(i)) && !TextUtils.isEmpty(optionGroup.getMaxSelects()) && !optionGroup.getMaxSelects().equalsIgnoreCase("null")) {
                int maxSelect = Utils.parseInt(optionGroup.getMaxSelects());
                // A negative parsed maximum skips the check.
                if (maxSelect >= 0 && maxSelect < itemQuantityAdapter.getSelectedItemCount(i)) {
                    return optionGroup;
                }

            }

        }
        return null;
    }

    /**
     * Shows progressDialog unless the GIF design is on, in which case selectionDialog is shown
     * instead. Either way nothing is shown while the activity is finishing or paused.
     */
    private void showProgressDialog() {
        if(!isDesign1Enabled || !gifAvailable) {
            try {
                // An indicator that is already showing is left alone, so nested calls do not stack
                // dialogs.
                if (progressDialog != null && progressDialog.isShowing()) return;
                progressDialog = Utils.showProgressDialog(AddItemQuantityActivity.this, R.string.loading_title_label, R.string.loading_text_label);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog is built even when paused, but shown only while the activity is
                // active.
                if (!isFinishing() && !isPaused) {
                    progressDialog.show();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if( selectionDialog != null && !isFinishing() && !isPaused){
            // The GIF dialog is the one built in onCreate, reused on every show.
            selectionDialog.show();
        }
    }

    /**
     * Does nothing once the activity is finishing. It dismisses whichever indicator the design
     * flags chose.
     */
    private void hideProgressDialog() {
        if(!isFinishing()) {
            if(!isDesign1Enabled || !gifAvailable) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Dropping the reference makes the next showProgressDialog build a fresh
                        // dialog.
                        progressDialog =  null;
                    }
                } catch (RuntimeException e) {
                        e.printStackTrace();
                }
            } else if (selectionDialog != null && selectionDialog.isShowing()) {
                selectionDialog.dismiss();
            }
         }
    }

    /**
     * Clears the mayWeSuggestEnabledStore preference and requests a new basket for the store with
     * the app key and the user's auth token. The reply arrives in onResponse as
     * post_create_basket_tag.
     */
    public void makeCreateBasketID( @NonNull String storeID) {
        preferencesManager.setStringValue("mayWeSuggestEnabledStore","");
        showProgressDialog();
        ApiProvider.getInstance();
        // Basket creation always goes through the OlO provider, so an MM provider is switched
        // before the call.
        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
        }
        apiService.makeCreateBasketRequest(ApiBase.APP_API_KEY, storeID, Utils.getAuthToken(this));
    }

    /**
     * Request code 1 returns nested modifiers for one option of the option adapter. Request code
     * 16 returns a catering child item with its chosen extras, or a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned groups are written onto the option at the given group and child index, and
        // the method returns at once.
        if (requestCode == 1) {
            if (data != null) {
                int parentPosition = data.getIntExtra("OptionsGroupPosition", 0);
                int position = data.getIntExtra("OptionsGroupChildPosition", 0);
                boolean isSelected = data.getBooleanExtra("AnyItemSelected", false);
                List<OptionGroup> options = (List<OptionGroup>) data.getSerializableExtra("OptionsGroup");

                if (isSelected) {
                    itemQuantityAdapter.updateChildCheckBoxView(parentPosition, position, false);
                }

                if (options != null && !options.isEmpty()) {
                    for (int pos = 0; pos < optionGroupList.size(); pos++) {
                        List<Option> childOptions = optionGroupList.get(pos).getOptions();
                        for (int innerPos = 0; innerPos < childOptions.size(); innerPos++) {
                            Option option = childOptions.get(innerPos);
                            if (pos == parentPosition && innerPos == position) {
                                option.setModifiers(options);
                                return;
                            }
                        }
                    }
                }
            }
        } else if(requestCode == 16){
            // On success the child is marked chosen and its index recorded. Top-level sub-item
            // quantities are zeroed, cateringItem is rebuilt from originalCateringItem, and the
            // returned child takes the place of the entry with the same id.
            if (resultCode == RESULT_OK) {
                isModifierItemSelected = true;
                modifiersSelectionPosition = data.getIntExtra("ChildPositionArg",0);
                GroupItems groupItm = (GroupItems) data.getSerializableExtra("selection_group_items");
                if (itemsSelectionAdapter != null) {
                    // Top-level groups and their sub-items must be non-null here, and each
                    // quantity must parse as a float.
                    for (int j = 0; j < cateringItem.getSelectionGroups().size(); j++) {
                        for(int k = 0 ; k <cateringItem.getSelectionGroups().get(j).getSubItems().size();k++) {
                            int groupItemQuantity = Math.round(Float.parseFloat(cateringItem.getSelectionGroups().get(j).getSubItems().get(k).getQuantity()));
                            if (groupItemQuantity > 0) {
                                cateringItem.getSelectionGroups().get(j).getSubItems().get(k).setQuantity("0");
                                cateringItem.getSelectionGroups().get(j).setCurrentQuantity(0);
                            }
                        }
                    }
                    // With no serialized copy, the current cateringItem is kept and only its child
                    // list is updated below.
                    if(originalCateringItem != null) {
                        cateringItem = new GroupItems(originalCateringItem);
                    }
                    // For example, items [A, B, C] with a returned B' removes index 1 and inserts
                    // B' there, giving [A, B', C]. If no id matches, pos ends at the list size and
                    // the returned item is appended.
                    List<GroupItems> cateringItems = cateringItem.getItems();
                    int pos = 0;
                    for(GroupItems cItem:cateringItems){
                        if(cItem.getId().equalsIgnoreCase(groupItm.getId())){
                            cateringItems.remove(pos);
                            break;
                        }
                        pos++;
                    }
                    cateringItems.add(pos,groupItm);
                    itemsSelectionAdapter.updateSpecifyItem(modifiersSelectionPosition, cateringItem.getItems());
                }
            } else if(resultCode == RESULT_CANCELED){
                // A cancel in edit mode restores the earlier selection highlight. Outside edit
                // mode it clears the chosen flag, so submits require a choice again.
                if(isEditItem) {
                    if (itemsSelectionAdapter != null) {
                        itemsSelectionAdapter.updateSpecifyItem(modifiersSelectionOldPosition);
                    }
                } else {
                    isModifierItemSelected = false;
                    itemsSelectionAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Set from the intent in onCreate before setupContent reads it.
     */
    private boolean isEditItem=false;
    private int itemPositionToDelete;
    private boolean isFromMayWeSuggest;
    private LinearLayout bottomLayout;

    /**
     * In edit mode finish is also called after the base handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(isEditItem) {
            finish();
        }
    }

    /**
     * Expands every group of the child-item adapter; does nothing when that adapter was never
     * created.
     */
    private void expandModifierGroups() {
        if(itemsSelectionAdapter != null) {
            int count = itemsSelectionAdapter.getGroupCount();
            for (int position = 1; position <= count; position++) {
                itemQuantityListView.expandGroup(position - 1);
            }
        }
    }

    /**
     * Expands every group of the extras adapter; does nothing when that adapter was never created.
     */
    private void expandExtrasGroups(){
        if(extrasAdapter != null) {
            int count = extrasAdapter.getGroupCount();
            for (int position = 1; position <= count; position++) {
                itemQuantityListView.expandGroup(position - 1);
            }
        }
    }
    /**
     * Bound in onCreate; only one of the two button bars is visible at a time.
     */
    private LinearLayout mayWeSuggestLayout;
    private Button addToOrderButton;
    private Button orderNowButton;

    /**
     * Zeroes chosen quantities so a stepper change starts the catering choices over. Top-level
     * sub-items are reset only when their quantity is positive, along with their group count.
     */
    private void resetSelectionQuantities() {
        for (int j = 0; j < cateringItem.getSelectionGroups().size(); j++) {
            for(int k = 0 ; k <cateringItem.getSelectionGroups().get(j).getSubItems().size();k++) {
                int groupItemQuantity = Math.round(Float.parseFloat(cateringItem.getSelectionGroups().get(j).getSubItems().get(k).getQuantity()));
                if (groupItemQuantity > 0) {
                    cateringItem.getSelectionGroups().get(j).getSubItems().get(k).setQuantity("0");
                    cateringItem.getSelectionGroups().get(j).setCurrentQuantity(0);
                }
            }
        }
        // Every child's groups are reset regardless of their current values. getItems and each
        // child's getSelectionGroups must be non-null.
        for(int l=0;l<cateringItem.getItems().size();l++){
            for (int j = 0; j < cateringItem.getItems().get(l).getSelectionGroups().size(); j++) {
                cateringItem.getItems().get(l).getSelectionGroups().get(j).setCurrentQuantity(0);
                for (int k = 0; k < cateringItem.getItems().get(l).getSelectionGroups().get(j).getSubItems().size(); k++) {
                    cateringItem.getItems().get(l).getSelectionGroups().get(j).getSubItems().get(k).setQuantity("0");
                }
            }
        }
    }

    /**
     * Builds openDiningOrderItem from the saved product id, quantity and instructions plus the
     * checked options. The "quantity" preference must hold an integer, which the caller makes sure
     * of by saving first.
     */
    private void buildOdOrderOptions(List<OptionGroup> optionGroupList) {
        openDiningOrderItem = new AddOdOrderItems();
        openDiningOrderItem.setId(getProductId());
        // Reads the quantity saved in the click handler, not the stepper text.
        openDiningOrderItem.setQuantity(Integer.parseInt(getQuantity()));
        openDiningOrderItem.setNotes(getSpecialInstruction());
        List<OdOrderOptions> odOrderOptionsList = new ArrayList<OdOrderOptions>();
        for(OptionGroup optionGroup : optionGroupList) {
            OdOrderOptions odOrderOptions = new OdOrderOptions();
            List<OdOrderValues> groupValues = new ArrayList<OdOrderValues>();
            List<Option> options = optionGroup.getOptions();
            // Size is left out here and set separately from findSizeOption.
            if(optionGroup.getDescription().equalsIgnoreCase("Size")) {
                continue;
            }
            for(Option option : options) {
                if (!TextUtils.isEmpty(option.getChecked()) && option.getChecked().equalsIgnoreCase("true")) {
                    OdOrderValues odOrderValues = new OdOrderValues();
                    odOrderValues.setName(option.getName());
                    odOrderValues.setQuantity(1);
                    groupValues.add(odOrderValues);
                }
            }
            // A group with no checked option is still added, with key and value left unset. For
            // example, group "Toppings" with Cheese and Onion checked gives key "Toppings" and two
            // values of quantity 1.
            if(groupValues.size() >0) {
                odOrderOptions.setKey(optionGroup.getDescription());
                odOrderOptions.setValue(groupValues);
            }
            odOrderOptionsList.add(odOrderOptions);
        }
        openDiningOrderItem.setOptions(odOrderOptionsList);
    }
    /**
     * Rebuilt on each submit in the is_open_dining_enabled path, before its size is set.
     */
    private AddOdOrderItems openDiningOrderItem;

    /**
     * Sets a list view's height to the total measured height of its rows plus the dividers between
     * them, so it can sit inside a scrolling parent. It returns with no change when no adapter is
     * set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The width is measured as unspecified, so each row takes its natural width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        // Passing the previous row view back as the convert view lets the adapter reuse one view
        // while measuring. The first row gets layout params because a freshly inflated row may
        // have none.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than rows. For example, 3 rows of 100 px with a 2 px divider
        // give 300 + 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Updates the quantity of an extra item in a selection group, keeping the group total within
     * its maximum quantity for the given item count.
     */
    public void AddItemCountToAdapter(int groupPosition, int childPosition, int quantity, String action, int itemCount, int changedQuantity) {
        // For "add", previousTotal sums the current sub-item quantities of the group, and
        // totalQuantity adds the requested change.
        int totalQuantity = 0;
        int previousTotal = 0;
        if (action.equalsIgnoreCase("add")) {
            for (int k = 0; k < cateringItem.getSelectionGroups().get(groupPosition).getSubItems().size(); k++) {
                previousTotal = previousTotal + Math.round(Float.parseFloat(cateringItem.getSelectionGroups().get(groupPosition).getSubItems().get(k).getQuantity()));
            }
            totalQuantity = previousTotal + changedQuantity;
        }
        String quantityText = String.valueOf(quantity);
        int groupQuantity = cateringItem.getSelectionGroups().get(groupPosition).getCurrentQuantity();
        System.out.println("the max qty A is " + groupQuantity + " " + quantity + " " + changedQuantity);
        if (action.equals("add")) {
            // The cap is the group's maximum times the item count. For example, max "3" with 2
            // items caps at 6: a total of 7 keeps the group at its previous total and leaves the
            // sub-item as it was, while 6 is accepted.
            if (totalQuantity > Math.round(Float.parseFloat(cateringItem.getSelectionGroups().get(groupPosition).getMaxQuanity())) * itemCount) {
                cateringItem.getSelectionGroups().get(groupPosition).setCurrentQuantity(previousTotal);
            } else {
                cateringItem.getSelectionGroups().get(groupPosition).setCurrentQuantity(totalQuantity);
                cateringItem.getSelectionGroups().get(groupPosition).getSubItems().get(childPosition).setQuantity(quantityText);
            }
        } else {
            // Any other action sets the sub-item directly and lowers the group count by the
            // change, so a group at 6 with a change of 1 ends at 5.
            cateringItem.getSelectionGroups().get(groupPosition).getSubItems().get(childPosition).setQuantity(quantityText);
            cateringItem.getSelectionGroups().get(groupPosition).setCurrentQuantity(groupQuantity - changedQuantity);
        }
        System.out.println("the max qty C is " + cateringItem.getSelectionGroups().get(groupPosition).getCurrentQuantity());
        extrasAdapter.notifyDataSetChanged();
    }

    
    /**
     * Called by showItemDetails and by the setup paths. A null or empty URL clears the header
     * background and leaves the image view as it is.
     */
    public void updateBackgroundImage(String backgroundImage) {
        menuImageBackgroundLayout.setBackground(null);
        if (!TextUtils.isEmpty(backgroundImage)) {
            menuImageBackgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            Utils.loadImage(this, backgroundImage, menuImageView, R.drawable.add_item_image);
        }
    }

    /**
     * Releases the header image on both onStop and onDestroy. After the first call the reference
     * is null, so the second call does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHeaderImage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseHeaderImage();
    }

    /**
     * Clears the image view's background and drops the reference to the view.
     */
    private void releaseHeaderImage() {
        if (menuImageView != null) {
            menuImageView.setBackground(null);
            menuImageView = null;
        }
    }
}
