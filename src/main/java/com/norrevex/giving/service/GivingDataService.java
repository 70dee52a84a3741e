/*
 * Wraps a giving web API: most public methods build a form-encoded POST from the stored session
 * and user settings, send it asynchronously through the injected OkHttp client with Firebase
 * performance tracing, and return the Call so the caller can cancel it. JSONCallback turns
 * transport errors and non-200 replies into handler failures and passes the body to an overridden
 * processJSON. syncGivingDetails chains four requests (account, organization, funds, then payment
 * methods), stores each result in one GivingSession and saves it along the way. Its final handler
 * is called once, either at the end or on the first account or organization failure.
 */
package com.norrevex.giving.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norrevex.giving.models.Account;
import com.norrevex.giving.models.Gift;
import com.norrevex.giving.models.Organization;
import com.norrevex.giving.models.OrganizationFund;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.giving.service.handler.BaseResponseHandler;
import com.norrevex.giving.service.handler.GiftResponse;
import com.norrevex.giving.service.handler.ResponseHandler;
import com.norrevex.giving.service.handler.ResponseListHandler;
import com.norrevex.giving.service.handler.SimpleResponseHandler;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Logging;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GivingDataService {

	/**
	 * Every endpoint path is appended to this after a slash by requestForPath.
	 */
	private final static String baseUrl = "https://giving-api.example/AppAPI/api";

	/**
	 * Used for string resources and for loading and saving the GivingSession.
	 */
	private Context mContext;

	/**
	 * Adapts OkHttp's Callback to a BaseResponseHandler. A transport error goes to
	 * onRequestFailure. Any status other than 200 goes to onResponseFailure with text such as "API
	 * responded with HTTP 500". A 200 body goes to one of the processJSON overloads, chosen by
	 * processResponse.
	 */
	public class JSONCallback implements Callback {
		public final BaseResponseHandler mHandler;
		/**
		 * When true, the body is parsed into a JSONObject and the object overload runs; when
		 * false, the raw string overload runs.
		 */
		public final boolean processResponse;
		/**
		 * Holds the last body read, so subclasses that replace onResponse can set it before
		 * calling processJSON.
		 */
		public String responseBody;

		public JSONCallback(BaseResponseHandler mHandler, Boolean processResponse) {
			this.mHandler = mHandler;
			this.processResponse = processResponse;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			mHandler.onRequestFailure(call, e);
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// Only exactly 200 counts as success, so a 201 or 204 is also reported as a failure.
			// The body is read here only to be logged, and the handler gets a null exception.
			if (response.code() != 200) {
				String errorString = String.format(Locale.US, "API responded with HTTP %d", response.code());
				Log.d("HTTP RESPONSE", response.body().string());
				mHandler.onResponseFailure(errorString, null);
				return;
			}

			// An OkHttp body can be read only once, so it is kept here for both overloads.
			responseBody = response.body().string();
			if (processResponse) {
				JSONObject jo = null;
				try {
					// A body that is not a JSON object, such as a top-level array, fails here. It
					// goes to onResponseFailure with the parser's message and never reaches
					// processJSON.
					jo = new JSONObject(responseBody);
				} catch (JSONException e) {
					mHandler.onResponseFailure(e.getMessage(), e);
					return;
				}

				processJSON(jo);
			} else {
				processJSON(responseBody);
			}
		}

		// override this if processResponse is false
		public void processJSON(String jsonString) {
		}

		// override this only if processResponse is true
		public void processJSON(JSONObject json) {
		}
	}

	/**
	 * Set through the Dagger component in the constructor and null until then.
	 */
	@Inject
	OkHttpClient client;
	@Inject
	Settings settings;

	public GivingDataService(Context context) {
		// Injection has to come first because the request methods read client and settings.
		SimpleChurchApplication.mComponent.inject(this);
		mContext = context;
	}

	/**
	 * Builds a GET, since the overload below attaches no body for GET.
	 */
	public Request requestForPath(String endpoint) {
		return requestForPath(endpoint, RequestType.GET, null);
	}

	private enum RequestType {
		GET,
		POST
	}

	/**
	 * The URL is baseUrl, a slash, then endpoint unchanged, so an endpoint starting with a slash
	 * yields a double slash. A POST with a null body stays a GET, the builder's default method.
	 */
	private Request requestForPath(String endpoint, RequestType requestType, RequestBody requestBody) {
		String finalUrl = String.format(Locale.US, "%s/%s", baseUrl, endpoint);
		Log.d("REQUEST", finalUrl);
		Request.Builder builder = new Request.Builder().url(finalUrl);

		if (requestType == RequestType.POST && requestBody != null)
			builder.post(requestBody);
		return builder.build();
	}

	/**
	 * Adds a card or bank-account payment method for the current user, and the server's created
	 * flag decides the outcome.
	 */
	public Call createPaymentMethod(PaymentMethod method, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		// The username is empty and the session ID travels in the password field, in the same four
		// credential fields that open most requests below.
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));

		String endpoint;

		// Any type other than CARD is sent as a bank account, with cardNumber reused as the
		// account number.
		if (method.getPaymentType() == PaymentMethod.PaymentType.CARD) {
			builder.add("cardNumber", method.cardNumber);
			builder.add("expMonth", Integer.toString(method.expMonth));
			builder.add("expYear", Integer.toString(method.expYear));
			endpoint = "account/nativeAddPaymentMethod";
		} else {
			builder.add("accountNumber", method.cardNumber);
			builder.add("routingNumber", method.routingNumber);
			endpoint = "account/nativeAddACHPaymentMethod";
		}

		RequestBody requestBody = builder.build();
		Request request = requestForPath(endpoint, RequestType.POST, requestBody);
		Call call = client.newCall(request);

		// With processResponse true the reply must be a JSON object, and a missing created key
		// counts as failure through the false default.
		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, true) {
			@Override
			public void processJSON(JSONObject jo) {
				boolean created = jo.optBoolean("created", false);
				if (created) {
					handler.onSuccess();
				} else {
					handler.onResponseFailure("Payment method save failed", null);
				}
			}
		});

		return call;
	}

	/**
	 * Fetches past gifts, newest first, and never reports a parse failure: malformed or null JSON
	 * becomes an empty list passed to onSuccess.
	 */
	public Call getGivingHistory(final ResponseListHandler<Gift> handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/historyList", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String jsonString) {
				Type listType = new TypeToken<ArrayList<Gift>>() {
				}.getType();
				ArrayList<Gift> responseGifts;

				try {
					// Gson returns null for an empty body, which is replaced by an empty list
					// below.
					responseGifts = new Gson().fromJson(jsonString, listType);
				} catch (JsonParseException e) {
					responseGifts = new ArrayList<>();
				}
				if (responseGifts == null) {
					responseGifts = new ArrayList<Gift>();
				}

				// Sorts descending on the datestamp text, ignoring case. This matches date order
				// only when every datestamp uses one fixed-width, year-first format.
				Collections.sort(responseGifts, new Comparator<Gift>() {
					@Override
					public int compare(Gift o1, Gift o2) {
						return (o2.datestamp.compareToIgnoreCase(o1.datestamp));
					}
				});

				handler.onSuccess(responseGifts);
			}
		});

		return call;
	}

	/**
	 * Logs in by session ID and returns the giving account. The cmsID argument is sent as
	 * churchid, not the stored giving church id.
	 */
	public Call getGivingAccountForUser(final long cmsID, final ResponseHandler<Account> handler) {
		Logging.d(settings.toString());

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("sessionId", settings.sessionID);
		builder.add("churchid", Long.toString(cmsID));
		builder.add("domain", settings.getFullDomain());

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/loginWithCRMPersonID", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String jsonString) {
				try {
					Type accountType = new TypeToken<Account>() {
					}.getType();
					Account account = new Gson().fromJson(jsonString, accountType);
					// A parsed account whose pid is zero or negative is treated as an invalid ID
					// and reported with a localized message.
					if (account != null && account.pid > 0) {
						handler.onSuccess(account);
					} else {
						handler.onResponseFailure(mContext.getString(R.string.error_message_invalid_id), new InvalidParameterException());
					}

				} catch (JsonParseException e) {
					handler.onResponseFailure(e.getMessage(), e);
				}

			}
		});

		return call;
	}

	/**
	 * Fetches organization details. A null parse result, as from an empty body, is passed straight
	 * to onSuccess.
	 */
	public Call getOrganizationDetails(long cmsID, final ResponseHandler<Organization> handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("churchid", Long.toString(cmsID));
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));

		RequestBody requestBody = builder.build();

		Request request = requestForPath("account/churchInfo", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String jsonString) {

				try {
					Type organizationType = new TypeToken<Organization>() {
					}.getType();
					Organization organization = new Gson().fromJson(jsonString, organizationType);
					handler.onSuccess(organization);
				} catch (JsonParseException e) {
					handler.onResponseFailure(e.getMessage(), e);
				}

			}
		});

		return call;
	}

	/**
	 * Uses the same parse-and-fallback as getGivingHistory but does not sort, so the list keeps
	 * the server's order.
	 */
	public Call getRecurringGiftsForCurrentSession(final ResponseListHandler<Gift> handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/getRecurring", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String jsonString) {
				Type listType = new TypeToken<ArrayList<Gift>>() {
				}.getType();
				ArrayList<Gift> responseGifts;

				try {
					responseGifts = new Gson().fromJson(jsonString, listType);
				} catch (JsonParseException e) {
					responseGifts = new ArrayList<>();
				}
				if (responseGifts == null) {
					responseGifts = new ArrayList<Gift>();
				}

				handler.onSuccess(responseGifts);
			}
		});

		return call;
	}

	/**
	 * Cancels a recurring gift by its recurringId. On failure the server's errorMessage is used
	 * when present, otherwise a fixed message.
	 */
	public Call removeGift(Gift gift, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));
		builder.add("recurringGiftId", Integer.toString(gift.recurringId));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/nativeRemoveRecurringMethod", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, true) {
			@Override
			public void processJSON(JSONObject jo) {
				boolean removed = jo.optBoolean("removed", false);
				if (removed) {
					handler.onSuccess();
				} else {
					// A missing or empty errorMessage falls back to the fixed text below.
					String errorString = jo.optString("errorMessage", "");
					if (errorString.equals("")) {
						errorString = "Recurring gift removal failed";
					}

					handler.onResponseFailure(errorString, null);
				}
			}
		});

		return call;
	}

	/**
	 * Deletes a payment method by paymentId, with the same removed and errorMessage handling as
	 * removeGift.
	 */
	public Call removePaymentMethod(PaymentMethod method, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));
		builder.add("paymentId", Integer.toString(method.paymentId));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/nativeRemovePaymentMethod", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, true) {
			@Override
			public void processJSON(JSONObject jo) {
				boolean removed = jo.optBoolean("removed", false);
				if (removed) {
					handler.onSuccess();
				} else {
					String errorString = jo.optString("errorMessage", "");
					if (errorString.equals("")) {
						errorString = "Payment method removal failed";
					}

					handler.onResponseFailure(errorString, null);
				}
			}
		});

		return call;
	}

	/**
	 * Sends a one-time or recurring gift, posting the gift's comment as budget. Recurring gifts
	 * add frequency and startDate and use their own endpoint.
	 */
	public Call submitGift(Gift gift, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));
		// Double.toString sets the text, so 25 is sent as "25.0" and ten million as "1.0E7".
		builder.add("amount", Double.toString(gift.amount));
		builder.add("budget", gift.comment);
		builder.add("paymentId", Integer.toString(gift.paymentId));

		String endpoint;

		if (gift.isRecurring()) {
			builder.add("frequency", Integer.toString(gift.getFrequency()));
			builder.add("startDate", gift.startDate);

			endpoint = "account/nativeSubmitRecurringGift";
		} else {
			endpoint = "account/nativeSubmitGift";
		}

		RequestBody requestBody = builder.build();
		Request request = requestForPath(endpoint, RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String jsonString) {

				try {
					GiftResponse response = new Gson().fromJson(jsonString, GiftResponse.class);
					// A null response, as from an empty body, gets the fixed message. A parsed but
					// unsuccessful response passes its own errorMessage, which may be null.
					if (response != null && response.successful) {
						handler.onSuccess();
					} else {
						handler.onResponseFailure(response != null ? response.errorMessage : "Gift submission failed", null);
					}
				} catch (JsonParseException e) {
					handler.onResponseFailure(e.getMessage(), e);
				}

			}
		});

		return call;
	}

	/**
	 * First step of updateMetaData: stores the church's funds in the session, then calls
	 * updatePaymentMethodsForSession with the same handler. The handler is therefore answered only
	 * by that second step.
	 */
	private Call updateBudgetsForSession(final GivingSession session, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		// Only the giving church id is sent, with no session credentials.
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/getBudgets", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String responseString) {

				ArrayList<OrganizationFund> fundArray;
				if (responseString != null) {
					fundArray = OrganizationFund.fundsFromJSON(responseString);
					if (fundArray == null) {
						fundArray = new ArrayList<OrganizationFund>();
					}
				} else {
					fundArray = new ArrayList<OrganizationFund>();
				}

				Log.d("FUNDS", fundArray.toString());
				// The funds stay in memory for now and are saved with the payment methods in the
				// next step.
				session.funds = fundArray;

				updatePaymentMethodsForSession(session, handler);
			}

			// A transport error counts as an empty fund list, so the chain still reaches the
			// payment-method step.
			@Override
			public void onFailure(Call call, IOException e) {
				// Something went very wrong. Just jump to next step
				processJSON("[]");
			}

			// Replaces the base onResponse so a non-200 reply becomes "[]" rather than a handler
			// failure.
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() != 200) {
					String errorString = String.format(Locale.US, "API responded with HTTP %d", response.code());
					Log.d("HTTP RESPONSE", errorString);
					Log.d("HTTP RESPONSE", response.body().string());
					responseBody = "[]";
				} else {
					responseBody = response.body().string();
				}
				processJSON(responseBody);
			}
		});

		return call;
	}

	/**
	 * Edits a recurring gift chosen by recurringId, and success depends on the updated flag of the
	 * parsed GiftResponse.
	 */
	public Call updateGift(Gift gift, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));
		builder.add("amount", Double.toString(gift.amount));
		builder.add("budget", gift.comment);
		builder.add("paymentId", Integer.toString(gift.paymentId));
		builder.add("recurringId", Integer.toString(gift.recurringId));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/nativeEditRecurringMethod", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String jsonString) {
				try {
					GiftResponse response = new Gson().fromJson(jsonString, GiftResponse.class);
					if (response.updated) {
						handler.onSuccess();
					} else {
						handler.onResponseFailure(response.errorMessage, null);
					}
				} catch (JsonParseException e) {
					handler.onResponseFailure(e.getMessage(), e);
				}
			}
		});

		return call;
	}

	/**
	 * Fetches the funds and then the payment methods for the session, one after the other.
	 **/
	public Call updateMetaData(final GivingSession session, final SimpleResponseHandler handler) {
		return updateBudgetsForSession(session, handler);
	}

	/**
	 * Stores payment methods in the session, saves it, then calls onSuccess. Failed requests
	 * become an empty list here too, so this step answers through onSuccess.
	 */
	public Call updatePaymentMethodsForSession(final GivingSession session, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));

		RequestBody requestBody = builder.build();
		Request request = requestForPath("account/paymentList", RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, false) {
			@Override
			public void processJSON(String responseString) {

				ArrayList<PaymentMethod> paymentMethodArray = PaymentMethod.methodsFromJSON(responseString);
				if (paymentMethodArray == null) {
					paymentMethodArray = new ArrayList<PaymentMethod>();
				}

				Log.d("METHODS", paymentMethodArray.toString());
				session.paymentMethods = paymentMethodArray;
				// Saving here persists both these methods and the funds set on the same session
				// object by the previous step.
				session.save(mContext);

				handler.onSuccess();
			}

			// A transport error counts as an empty list so the session is still saved and the
			// handler still answered.
			@Override
			public void onFailure(Call call, IOException e) {
				// Something went very wrong. Just jump to next step
				processJSON("[]");
			}

			// Turns a non-200 reply into "[]" instead of reporting a failure.
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() != 200) {
					String errorString = String.format(Locale.US, "API responded with HTTP %d", response.code());
					Log.d("HTTP RESPONSE", errorString);
					Log.d("HTTP RESPONSE", response.body().string());
					responseBody = "[]";
				} else {
					responseBody = response.body().string();
				}
				processJSON(responseBody);
			}
		});

		return call;
	}

	/**
	 * Edits a payment method by paymentId. For a card, the expiry is always sent, while
	 * newCardInfo and cardNumber are sent only when a new number was entered.
	 */
	public Call updatePaymentMethod(PaymentMethod method, final SimpleResponseHandler handler) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", "");
		builder.add("password", getSessionPassword());
		builder.add("churchid", Integer.toString(settings.getGivingChurchId()));
		builder.add("personid", Long.toString(settings.getCurrentUserUID()));
		builder.add("paymentId", Integer.toString(method.paymentId));

		String endpoint;

		if (method.getPaymentType() == PaymentMethod.PaymentType.CARD) {
			if (!TextUtils.isEmpty(method.cardNumber)) {
				builder.add("newCardInfo", "true");
				builder.add("cardNumber", method.cardNumber);
			}
			builder.add("expMonth", Integer.toString(method.expMonth));
			builder.add("expYear", Integer.toString(method.expYear));
			endpoint = "account/nativeEditPaymentMethod";
		} else {
			// Non-card methods always resend both account and routing numbers.
			builder.add("accountNumber", method.cardNumber);
			builder.add("routingNumber", method.routingNumber);
			endpoint = "account/nativeEditACHPaymentMethod";
		}

		RequestBody requestBody = builder.build();
		Request request = requestForPath(endpoint, RequestType.POST, requestBody);
		Call call = client.newCall(request);

		FirebasePerfOkHttpClient.enqueue(call, new JSONCallback(handler, true) {
			@Override
			public void processJSON(JSONObject jo) {
				boolean updated = jo.optBoolean("updated", false);

				if (updated) {
					handler.onSuccess();
				} else {
					handler.onResponseFailure("Payment method update failed", null);
				}
			}
		});

		return call;
	}

	public Call syncGivingDetails(final long churchID, final SimpleResponseHandler handler) {
		final GivingSession givingSession = GivingSession.load(mContext);
		// Reloading first means the session ID and user and church ids read by later steps come
		// from the latest stored settings.
		settings.reload(mContext);

		// Declared before handlerAccount because the account step's success starts the
		// organization request. Its own success saves the session and passes the caller's handler
		// on to updateMetaData, which gives the final result.
		final ResponseHandler orgUpdateHandler = new ResponseHandler<Organization>() {
			@Override
			public void onSuccess(Organization responseObject) {
				givingSession.organization = responseObject;
				givingSession.save(mContext);
				updateMetaData(givingSession, handler);
			}

			private void onFail(String errorMessage) {
				Logging.log(0, "META", String.format(Locale.US, "Giving account retrieval failed because: %s", errorMessage));
				// propagate the failure
				handler.onResponseFailure(errorMessage, null);
			}

			@Override
			public void onRequestFailure(Call call, Exception exception) {
				onFail(exception.getMessage());
			}

			@Override
			public void onResponseFailure(String errorMessage, Exception exception) {
				onFail(errorMessage);
			}
		};

		// Account success saves the session before the organization request, so a later failure
		// still leaves the account stored.
		final ResponseHandler handlerAccount = new ResponseHandler<Account>() {
			@Override
			public void onSuccess(Account responseObject) {
				givingSession.account = responseObject;
				givingSession.save(mContext);
				getOrganizationDetails(churchID, orgUpdateHandler);
			}

			private void onFail(String errorMessage) {
				Logging.log(0, "META", String.format(Locale.US, "Giving account retrieval failed because: %s", errorMessage));
				// propagate the failure
				handler.onResponseFailure(errorMessage, null);
			}

			@Override
			public void onRequestFailure(Call call, Exception exception) {
				onFail(exception.getMessage());
			}

			@Override
			public void onResponseFailure(String errorMessage, Exception exception) {
				onFail(errorMessage);
			}
		};

		// Only this first Call is returned, so cancelling it does not cancel later steps already
		// started.
		return getGivingAccountForUser(churchID, handlerAccount);
	}

	/**
	 * Puts a marker prefix in front of the session ID, and every request that uses it sends it as
	 * the password with an empty username.
	 */
	private String getSessionPassword() {
		return String.format(Locale.US, "#!SessionId!#%s", settings.sessionID);
	}
}
