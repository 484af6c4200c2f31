/*
 * An Android screen that loads the user's messages into a list and lets the user delete the
 * checked ones. onCreate restores the static API context from saved state, reads the username from
 * the launching intent, builds the UI and starts a load task. The delete button gathers the codes
 * of checked rows and starts a delete task; when every delete succeeds, that task starts a fresh
 * load. Both tasks share the messageTask field, the static AppUtil.sPxAPI context and, when two
 * resource flags are set, one dialog used as a loading indicator. The bottom bar shows fixed
 * navigation buttons plus at most one optional entry, chosen from boolean resources.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.MessageListAdapter;
import com.jalvivio.client.android.app.NoMessagesListAdapter;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.json.MessageJSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays a list of messages.
 */
public class Messages extends Activity {
	/**
	 * Holds the load or delete task currently recorded; onCreate starts a load only while this is
	 * null, and the tasks' callbacks set it back to null or, after a successful delete, to a new
	 * load.
	 */
	private AsyncTask<?, ?, ?> messageTask;
	/**
	 * Created once in onCreate and handed to every load task; the delete button reads its checked
	 * list, whose positions match the adapter's item positions.
	 */
	private MessageListAdapter messageListAdapter;
	/**
	 * Made visible only after a load returns at least one message and hidden when the placeholder
	 * list is shown.
	 */
	private Button deleteSelectedButton;
	private String username;
	/**
	 * Intent extra key under which the caller passes the username.
	 */
	public static final String USERNAME = "username";
	/**
	 * When this and isDesign1Enabled are both true, validSelectionDialog is the loading indicator;
	 * otherwise each task shows its own ProgressDialog.
	 */
	boolean gifAvailable;
	boolean isDesign1Enabled;
	/**
	 * Built at the end of setupUI, so it exists before any task's onPreExecute can show it.
	 */
	Dialog validSelectionDialog;

	/**
	 * Parse the returned JalvivioAPI object containing the authentication
	 * token.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result replaces the static context; any other result code keeps the
		// current one. Data is assumed to be non-null with extras when the result is OK.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			AppUtil.sPxAPI = (JalvivioAPI) extras
					.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Asks again for portrait orientation each time a configuration change reaches this
		// activity.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Restores the API context and starts loading the user's messages.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A context saved by onSaveInstanceState takes precedence over whatever the static field
		// holds, so a recreated activity gets the context it had before.
		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
					.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}

		Bundle extras = getIntent().getExtras();

		// Every load and delete request sends this username; the launching intent is assumed to
		// carry extras, as getExtras() returns null otherwise.
		this.username = extras.getString(USERNAME);

		this.messageListAdapter = new MessageListAdapter(this);

		// Must come before the task starts, because the task's onPreExecute runs on this thread
		// during execute() and reads the flags and dialog that setupUI sets.
		setupUI();

		// Execute the task of loading user's messages.
		if (this.messageTask == null) {
			// The task writes its result into the same adapter instance that the delete button
			// later reads.
			this.messageTask = new MessagesLoadTask().execute(this.messageListAdapter);
		}
	}

	/**
	 * This is a callback to save the state of an Activity before it is killed.
	 * 
	 * {@inheritDoc} This code saves the current API context.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the shared static context so that onCreate can restore it when the activity is
		// recreated.
		outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA,
				AppUtil.sPxAPI);
	}

	/**
	 * Draw the user interface.
	 */
	public void setupUI() {
		// A window feature must be requested before setContentView; Android throws if content has
		// already been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages);

		// Kept in a field so the load task can show or hide it; the same view is looked up again
		// below to attach its listener.
		this.deleteSelectedButton = (Button) findViewById(R.id.messages_delete_selected_btn);

		Button btn = (Button) findViewById(R.id.messages_back_btn);
		btn.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				finish();
			}
		});
		Button accountbtn = (Button) findViewById(R.id.accountbtn);
		accountbtn.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of stacking a new one; the other navigation buttons do the same.
				startActivity(new Intent(Messages.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		Button locationbtn = (Button) findViewById(R.id.locationbtn);
		locationbtn.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				startActivity(new Intent(Messages.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		Button homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				startActivity(new Intent(Messages.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		/**
		 * Shows the third party SSO button if enabled; otherwise the rewards,
		 * OLO SSO or Embedded Browser button in the bottom bar, based on their flags.
		 */
		Boolean isMultiThirdPartySSOEnabled = new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled));
		if(isMultiThirdPartySSOEnabled)
		 {
			 Button thirdPartySSOButton =(Button) findViewById(R.id.btnThirdPartySso);
			 thirdPartySSOButton.setVisibility(View.VISIBLE);
             thirdPartySSOButton.setOnClickListener(new OnClickListener() 
                {    
                    @Override
                    public void onClick(View v)
                    {
                    	// The index read from a string resource selects the SSO model and is also
                    	// passed to OloSSO as an extra, so that activity uses the same entry.
                    	final int _MultiThiredParySsoApiPositionArg = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
                    	
                		MultiThirdPartySSOModel multiThirdPartApiModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(_MultiThiredParySsoApiPositionArg);
                		// The launch happens only if validation passes; on failure the click does
                		// nothing more here. The model found for the index is assumed non-null.
                		boolean validatedOloUrl = AppUtil.validateOloUrl(Messages.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled), multiThirdPartApiModel.getLoggedUrl(), multiThirdPartApiModel.getNonLoggedUrl(), "null", multiThirdPartApiModel.getClientId());
                    	if(validatedOloUrl)
                    	{
        					Intent multiThirdPartySSOIntent = new Intent(Messages.this,OloSSO.class);
        					// NO_HISTORY keeps the SSO screen off the back stack once the user
        					// leaves it.
        					multiThirdPartySSOIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        					multiThirdPartySSOIntent.putExtra("MultiThiredParySsoApiPositionArg", _MultiThiredParySsoApiPositionArg);
        					startActivity(multiThirdPartySSOIntent);
                    	}
                    }
                }); 
		 }
		 else{
		        Button rewardYourselfButton =(Button) findViewById(R.id.tgRewardYourself);
				// With third-party SSO off, the rewards button wins; OLO and the embedded browser
				// are considered only when rewards is disabled.
				if(getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
					rewardYourselfButton.setVisibility(View.VISIBLE);
					rewardYourselfButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Messages.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						}});
				} else {
					Button eBrowserButton =(Button) findViewById(R.id.embeddedbrowserbtn);
					Boolean embeddedBrowser = getResources().getBoolean(R.bool.embedded_browser_enabled);
					Boolean isOloSSOEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
					Button oloSSO = (Button) findViewById(R.id.olossobtn);
					// OLO SSO is checked first, so if both OLO and the embedded browser are
					// enabled, only the OLO button becomes visible.
					if(isOloSSOEnabled) {
						oloSSO.setVisibility(View.VISIBLE);
						oloSSO.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (AppUtil.validateOloUrl(Messages.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
										getResources().getString(R.string.olo_loggedin_url),
										getResources().getString(R.string.olo_non_loggedin_url),
										getResources().getString(R.string.olo_redirect_uri),
										getResources().getString(R.string.olo_sso_client_id)
										)) {
									Intent intent = new Intent(Messages.this, OloSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
								}
							}
						});
					} else if (embeddedBrowser) {
						eBrowserButton.setVisibility(View.VISIBLE);
						eBrowserButton.setOnClickListener(new OnClickListener() {
							/**
							 * Pressing the Embedded Browser button in the bottom bar calls
							 * the MultiSSO or Embedded Browser activity.
							 */
							@Override
							public void onClick(View v) {
								URLValidation urlValidation = new URLValidation(Messages.this);
								/**
								 * Based on the is_multisso_configured flag, MultiSSO activity will get
								 * invoked.
								 */
								if (getResources().getBoolean(R.bool.is_multisso_configured)) {
									// MultiSSO is started without URL validation; only the
									// embedded browser path checks the configured URL.
									startActivity(new Intent(Messages.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
								} else {
									// if URL is configured then only start EmbeddedBrowser Activity
									if (urlValidation.validateUrl()) {
										startActivity(new Intent(Messages.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
									}
								}
							}
						});
					}
				}
		 }
		Button deleteButton = (Button) findViewById(R.id.messages_delete_selected_btn);
		deleteButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			public final void onClick(View v) {
				// Flag i refers to adapter item i, so flags [true, false, true] collect the codes
				// of items 0 and 2. Any exception while collecting, such as a flag index beyond
				// the adapter's items, shows a toast and stops before a delete task starts.
				List<Boolean> messageCheckedList = messageListAdapter.getMessageCheckedList();
				ArrayList<Long> messageCodes = new ArrayList<Long>();
				try {
					for (int i = 0; i < messageCheckedList.size(); i++) {
						if (messageCheckedList.get(i)) {
							Message message = (Message) messageListAdapter.getItem(i);
							messageCodes.add(message.getCode());
						}
					}
				} catch (Exception e) {
					AppUtil.showToast(Messages.this,
							"An unknown error occurred while deleting messages. Please try again.",
							true);
					return;
				}
				// An empty selection still starts a task; deleteMessages then loops over nothing
				// and returns true, which triggers a reload.
				messageTask = new MessagesDeleteTask().execute(messageCodes);
			}
		});

		// add bottom bar if is_bottombar_button_enabled is true
		if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)){
			LinearLayout newLayout = (LinearLayout) findViewById(R.id.bottombar);
			newLayout.setVisibility(View.VISIBLE);
		}
		// These three values are set last, and both task classes read them in every callback.
		gifAvailable = AppUtil.isGifAvaialble(this);
		isDesign1Enabled = this.getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);
	}

	/**
	 * Fetches the messages in the background and returns either a List of Message or the caught
	 * exception as a plain object, so onPostExecute branches on the result's type.
	 */
	private final class MessagesLoadTask extends
			AsyncTask<MessageListAdapter, Void, Object> {
		private MessageListAdapter adapter;
		private ProgressDialog progressDialog;

		private Object loadMessages(final MessageListAdapter... adapters) {
			// The adapter is kept so that onPostExecute, running on the UI thread, can fill it.
			this.adapter = adapters[0];
			JSONObject response = null;
			List<Message> messages = new ArrayList<Message>();
			try {
				// If the task was cancelled before the request, the response stays null and an
				// empty list is returned.
				if (!isCancelled()) {
					response = AppUtil.sPxAPI.getMyMessages(Messages.this, username);
				}
				
				if (response != null) {
					final JSONArray messagesArray = response
							.getJSONArray("messages");
					// A single malformed element throws JSONException and discards the whole load,
					// including messages already parsed.
					for (int i = 0; i < messagesArray.length(); i++) {
						JSONObject messageJSON = messagesArray.getJSONObject(i);
						Message message = MessageJSON.fromJSON(messageJSON);
						messages.add(message);
					}
				}
			} catch (PxException e) {
				// Exceptions are returned rather than thrown so they reach onPostExecute on the UI
				// thread, where a toast can be shown.
				return e;
			} catch (JSONException e) {
				return e;
			}

			return messages;
		}

		@Override
		protected final Object doInBackground(final MessageListAdapter... params) {
			return loadMessages(params);
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			// Dismisses whichever indicator onPreExecute chose, using the same flag test.
			if (isDesign1Enabled && gifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if(progressDialog !=null){
				progressDialog.dismiss();
				progressDialog = null;
				}
			}
			messageTask = null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);

			if (isDesign1Enabled && gifAvailable) {
				// Skips dismissing while the activity is finishing, so no dialog call is made on a
				// closing window.
				if (!isFinishing()) {
					validSelectionDialog.dismiss();
				}
			} else {
				if (!isFinishing()) {
					if(progressDialog !=null){
					progressDialog.dismiss();					
					progressDialog = null;
					}
				}
			}
			if (result instanceof PxException) {
				AppUtil.showToast(Messages.this,
						((PxException) result).getMessage(), true);
			} else if (result instanceof JSONException) {
				AppUtil.showToast(Messages.this,
						((JSONException) result).getMessage(), true);
			} else {
				// A cancelled load never reaches here, so it leaves the adapter's data untouched.
				if (result instanceof List) {
					@SuppressWarnings("unchecked")
					List<Message> loaded = (List<Message>) result;
					adapter.setData(loaded);
				}
				ListView list = (ListView) findViewById(R.id.messages_list);
				// A list with zero messages falls to the placeholder adapter, which shows one "no
				// messages" row and hides the delete button.
				if ((result instanceof List) && (result != null)
						&& (((List<?>) result).size() > 0)) {
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					deleteSelectedButton.setVisibility(View.VISIBLE);
				} else {
					NoMessagesListAdapter noMessagesAdapter = new NoMessagesListAdapter(
							Messages.this);
					ArrayList<String> message = new ArrayList<String>();
					message.add(getString(R.string.no_messages_to_display));
					deleteSelectedButton.setVisibility(View.GONE);
					noMessagesAdapter.setData(message);
					list.setAdapter(noMessagesAdapter);
					noMessagesAdapter.notifyDataSetChanged();
				}
			}
			messageTask = null;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// After cancel(true) here, doInBackground still runs but sees isCancelled and skips
			// the request, and the framework then calls onCancelled instead of onPostExecute,
			// which clears messageTask.
			if (!AppUtil.isConnected(Messages.this)) {
				AppUtil.showToast(Messages.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				if (!isFinishing()) {
					if (isDesign1Enabled && gifAvailable) {
						validSelectionDialog.show();
					} else {
						// A dialog is created only if none exists; setCancelable(false) keeps the
						// back key from dismissing it while the load runs.
						if(progressDialog == null){
							this.progressDialog = AppUtil.showProgressDialog(
									Messages.this, R.string.loading_title_label,
									R.string.loading_title_label, this);
							this.progressDialog.show();
							this.progressDialog.setCancelable(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes the given codes one request at a time and returns true when all succeed, the
	 * response of the first non-success, false when cancelled before starting, or a PxException.
	 */
	private final class MessagesDeleteTask extends
			AsyncTask<ArrayList<Long>, Void, Object> {

		private ArrayList<Long> messageCodes;
		private ProgressDialog progressDialog;

		/**
		 * Deletes the given message codes for the user.
		 */
		@SuppressWarnings("unused")
		private Object deleteMessages(final ArrayList<Long>... params) {
			// Only the first varargs element is used; execute is always given a single list here.
			messageCodes = params[0];

			JSONObject result = null;
			try {
				if (!isCancelled()) {
					Iterator<Long> iter = messageCodes.iterator();
					while (iter.hasNext()) {
						long messageCode = iter.next();
						result = AppUtil.sPxAPI.deleteMessage(Messages.this, username,
								messageCode);
						// A null response is turned into a PxException, which ends the loop and is
						// caught below.
						if (result == null) {
							throw new PxException("Null response returned",
									null);
						} else if (!result.getString("result").equals("success")) {
							// Codes deleted before this one stay deleted, but because this is not
							// a true result, the list is not reloaded.
							return result;
						}
					}
				} else {
					// Reached only when cancelled before the loop; in that case the framework
					// calls onCancelled, not onPostExecute.
					return false;
				}
				return true;
			} catch (PxException e) {
				return e;
			} catch (JSONException e) {
				// JSON and other exceptions are wrapped in PxException with the last response's
				// text, so onPostExecute needs only one error branch.
				return new PxException(e.getMessage(), result != null ? result
						.toString() : null);
			} catch (Exception e) {
				return new PxException(e.getMessage(), result != null ? result
						.toString() : null);
			}
		}

		@Override
		protected final Object doInBackground(final ArrayList<Long>... params) {
			return deleteMessages(params);
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			if (isDesign1Enabled && gifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if(progressDialog !=null){
				progressDialog.dismiss();
				progressDialog = null;
				}
			}
			messageTask = null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);

			if (isDesign1Enabled && gifAvailable) {
				if (!isFinishing()) {
					validSelectionDialog.dismiss();
				}
			} else {
				if (!isFinishing()) {
					if(progressDialog !=null){
					progressDialog.dismiss();					
					progressDialog = null;
					}
				}
			}

			if (result == null) {
				AppUtil.showToast(Messages.this,
						"An unknown error occurred while deleting messages. Please try again.",
						true);
				messageTask = null;
			} else if ((result instanceof Boolean) && ((Boolean) result)) {
				messageTask = new MessagesLoadTask().execute(messageListAdapter);
			} else if (result instanceof PxException) {
				AppUtil.showToast(Messages.this,
						((PxException) result).getMessage(), true);
				messageTask = null;
			} else if (result instanceof JSONObject) {
				AppUtil.showToast(Messages.this,
						"An unknown error occurred while deleting messages. Please try again.",
						true);
				messageTask = null;
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Same connectivity check as the load task; cancelling here leads to onCancelled,
			// which clears messageTask.
			if (!AppUtil.isConnected(Messages.this)) {
				AppUtil.showToast(Messages.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				if (isDesign1Enabled && gifAvailable) {
					validSelectionDialog.show();
				} else {
					// Unlike the load task, a new dialog is created on every run, since each
					// delete task instance starts with no dialog.
					this.progressDialog = AppUtil.showProgressDialog(
							Messages.this, R.string.loading_title_label,
							R.string.loading_title_label, this);
					this.progressDialog.show();
					this.progressDialog.setCancelable(false);
				}
			}
		}
	}
}
