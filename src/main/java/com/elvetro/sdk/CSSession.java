/*
 * Base for the user and monitoring sessions. Its constructor initializes the SDK configuration and
 * the API client and creates the session's event bus. sendEvent checks each event, queues it and
 * posts the queue as a single batch once ten events have built up.
 */
package com.elvetro.sdk;

import android.content.Context;

import com.elvetro.sdk.config.SdkConfig;
import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.EventBus;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;
import com.elvetro.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CSSession {
  protected static final String KEY_SMS_PHONE_NO = "sms_phone_no";
  protected static final String DEFAULT_GCM_REGISTRATION_ID = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
  /**
   * CSUserStatusUpdate rejects tracking identifiers longer than this many characters.
   */
  protected static final int TRACKING_ID_MAX_LENGTH = 36;

  // Event bus
  protected EventBus mEventBus = null;
  private List<RequestPayload> pendingPayloads = null;

  /**
   * Runs each time either session's init builds an instance, so configuration and the API client
   * are initialized again with the new context and credentials.
   */
  CSSession(Context context, ElvetroBasicCredentialProvider credentialProvider) {
    SdkConfig.init(context, credentialProvider);
    ApiFactory.createApi();
    mEventBus = new EventBus();
    pendingPayloads = new ArrayList<>();
  }

  public static String getSDKVersion() {
    return "3.2.2";
  }

  public EventBus getEventBus() {
    return mEventBus;
  }

  public abstract void registerFCMPushToken(String token);
  public abstract void setUserInfo(CSUserInfo userInfo);

  /**
   * A missing tracking identifier is the only rejection that also publishes a failure event on the
   * bus; the others only log. The five site-bound events below also need a non-empty siteId and
   * trackToken.
   */
  public void sendEvent(CSEvent event, String trackIdentifier, String trackToken, String siteId, Map<String, Object> payload) {
    if (trackIdentifier == null || trackIdentifier.isEmpty()) {
      mEventBus.sendNext(new Event<Void>(Path.EXTRA_INFORMATION, Type.SEND, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
      Logger.log(String.format("%s: Tracking identifier is not set, hence, cannot send event %s to the server. Returning.",
          "CSSession", event.toString()));
      return;
    }

    boolean siteIdentifierMandatory = false;

    switch (event) {
      case USER_READY:
      case USER_ISSUE_RAISED:
      case USER_ISSUE_RESOLVED:
      case LOCATED_USER_AT_SITE:
      case FAILED_TO_LOCATE_USER_AT_SITE:
        siteIdentifierMandatory = true;
        break;
    }

    if (siteIdentifierMandatory) {
      if (siteId==null || siteId.isEmpty()) {
        Logger.log(String.format("%s: siteIdentifier is either null or empty for event %s , hence, " +
            "cannot send event to the server. Returning", "CSSession", event.toString()));
        return;
      }
      if (trackToken == null || trackToken.isEmpty()) {
        Logger.log(String.format("%s: Tracking Token is either null or empty for event %s , hence, " +
            "cannot send event to the server. Returning", "CSSession", event.toString()));
        return;
      }
    }

    if (pendingPayloads == null) {
      pendingPayloads = new ArrayList<>();
    }
    pendingPayloads.add(new RequestPayload(event.toString(), payload, trackToken, siteId));

    // For example, the first nine accepted calls only queue. The tenth copies all ten payloads,
    // clears the queue and posts them, passing its own event to the callback.
    if (pendingPayloads.size() < 10) {
      Logger.log(String.format("%s: Number of stories is %d, hence, returning", "CSSession", pendingPayloads.size()));
      return;
    }

    Logger.log(String.format("%s: Number of stories is %d, sending to server", "CSSession", pendingPayloads.size()));

    // Copying before the queue is cleared keeps the posted batch intact.
    ArrayList<RequestPayload> payloads = new ArrayList<>(pendingPayloads);
    pendingPayloads.clear();
    sendEventsToServer(event, trackIdentifier, payloads);
  }

  private void sendEventsToServer(final CSEvent event, String trackIdentifier, ArrayList<RequestPayload> pendingPayloads) {
    ADData body = new ADData(SdkConfig.getInstance().getPackageName(), trackIdentifier, pendingPayloads);
    ApiFactory.getInstance().sendEvents(body, new SessionEventCallback(this, event));
  }
}
