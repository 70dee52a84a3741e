/*
 * Runs the member check-in screen, where a user picks members' groups and a check-in station and
 * submits them only while physically near that station. reloadData starts three list requests
 * (checked-in people, stations, the user's family), and each result, success or failure, feeds
 * checkProgress on the UI thread; after the third, the list or an unavailable message is shown.
 * Choosing a station moves referenceLocation to the station's coordinates and restarts distance
 * tracking. LocationService callbacks set withinDistance, and isValid combines that with station
 * and group choices to dim or enable the button and to gate submit.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.CheckInPersonDTO;
import com.norrevex.simplechurch.data.CheckInStation;
import com.norrevex.simplechurch.data.CheckedInPerson;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.data.MemberNote;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.LocationService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.util.NumberUtil;
import com.norrevex.simplechurch.widget.CheckInAdapter;
import com.norrevex.simplechurch.widget.CheckInAdapterDecoration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

import org.parceler.Parcels;

public class CheckInActivity extends BaseActivity
		implements LocationService.LocationListener {

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, CheckInActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Category string passed to every Analytics.logAction call on this screen.
	 */
	public String ACTION_CATEGORY = "check_in";

	@Inject
	DataService dataService;
	@Inject
	Settings settings;

	/**
	 * Request code checked in onActivityResult for results carrying a member's chosen groups and
	 * note.
	 */
	private static final int REQUEST_CHECKIN = 1;
	/**
	 * Must equal the number of requests started in reloadData, since checkProgress only finishes
	 * loading when its counter hits exactly this value.
	 */
	private static final int SERVICES_TO_LOAD = 3;
	private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 2;

	private ArrayList<Member> people;
	private ArrayList<CheckInStation> stations;
	private ArrayList<CheckedInPerson> checkedIn;

	private Button btnSelectStation;
	private RelativeLayout loadingIndicator;
	private FrameLayout checkin;
	private TextView txtDisabled;
	private TextView txtHeader;
	private TextView txtDistance;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private CheckInAdapter mAdapter;

	/**
	 * Count of reloadData requests finished since the last reset, compared with SERVICES_TO_LOAD.
	 */
	private int servicesLoaded;

	private LocationService mLocationService;
	/**
	 * Last value reported by onLocationWithinDistanceUpdated; it stays false until that callback
	 * first runs, so check-in is blocked until then.
	 */
	private boolean withinDistance;
	/**
	 * Zero is the "unknown distance" value: setLocationText treats any distance of 0 or less as
	 * unknown.
	 */
	private float defaultUnknownDistance;
	/**
	 * Miles from the selected station within which check-in is allowed; 0 until a station is
	 * selected, and setLocationText shows nothing while it is 0.
	 */
	private double minimumDistanceToCheckin;
	private Location referenceLocation;
	private double formattedDistFromReferenceNumber;
	public HashMap<Long, String> notes = new HashMap<>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// setupRecyclerView must run before setupLocation here, because it binds the views and
		// calls reloadData, which uses mSwipeRefreshLayout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);

		SimpleChurchApplication.mComponent.inject(this);

		withinDistance = false;
		servicesLoaded = 0;

		mLocationService = new LocationService(this, this);
		defaultUnknownDistance = 0f;

		setupToolbar();
		setupRecyclerView();
		setupLocation();
		((Button) findViewById(R.id.btnCheckin)).setAlpha(0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.logView(this, "Check-In");

		// stations is still empty on the first resume because its request has not finished;
		// checkProgress repeats this call once loading completes.
		handleNumberOfStationsActions();

		startLocationUpdates();
		setCheckInButtonValidState();
	}

	private void handleNumberOfStationsActions() {
		if (stations.size() == 1) {
			updateSelectedStation(0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Updates are only stopped when location services are enabled.
		if (mLocationService != null && mLocationService.LocationServicesEnabled()) {
			stopLocationUpdates();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CHECKIN:
					// Each parcel is unwrapped with Parceler into a MemberGroup; "uid" picks the
					// member, whose note is replaced by a new MemberNote holding only the returned
					// text.
					Parcelable[] groupParcels = data.getParcelableArrayExtra("groups");
					ArrayList<MemberGroup> groups = new ArrayList<>();
					for (Parcelable p : groupParcels) {
						groups.add(Parcels.unwrap(p));
					}
					long selectedPersonUID = data.getLongExtra("uid", 0);
					for (Member m: people) {
						if (m.uid == selectedPersonUID) {
							m.note = new MemberNote();
							m.note.text = data.getStringExtra("note");
						}
					}
					updateSelectedGroupsForPerson(selectedPersonUID, groups);

					break;
			}
		}
	}

	private void setupLocation() {
		// Starting at 0 keeps setLocationText silent until a station supplies a real distance.
		minimumDistanceToCheckin = 0.0;
		Double[] coords = settings.getLocationCoordinates();
		referenceLocation = new Location("None");
		// Both saved coordinates must be present; otherwise the screen closes at once. The
		// coordinates only seed referenceLocation until a station's coordinates replace them.
		if (coords != null && coords.length > 1 && coords[0] != null && coords[1] != null) {
			referenceLocation.setLatitude(coords[0]);
			referenceLocation.setLongitude(coords[1]);
			setLocationText(defaultUnknownDistance);
		} else {
			finish();
			return;
		}
		setLocationText(defaultUnknownDistance);
	}

	private void setupRecyclerView() {
		btnSelectStation = (Button)findViewById(R.id.btnSelectStation);
		checkin = (FrameLayout)findViewById(R.id.checkin);
		txtDisabled = (TextView)findViewById(R.id.empty);
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtDistance = (TextView)findViewById(R.id.txtDistance);
		mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadData();
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new CheckInAdapter(this, settings);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(new CheckInAdapterDecoration());

		loadingIndicator = (RelativeLayout) findViewById(R.id.loadingIndicator);
		// Starts the first load as soon as the views exist, so the list fills in while the rest of
		// onCreate runs.
		reloadData();
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Every handler in reloadData calls this once per request whatever the outcome, so a failed
	 * request still counts and the spinner and loading overlay always clear after the third.
	 */
	private void checkProgress() {
		servicesLoaded += 1;
		if (servicesLoaded == SERVICES_TO_LOAD) {
			updateCheckinOptions();
			handleNumberOfStationsActions();
			mSwipeRefreshLayout.setRefreshing(false);
			loadingIndicator.setVisibility(View.GONE);
		}
	}

//	Swipe to refresh
	private void reloadData() {
		// Reset before the new requests so stale lists and the old count are not mixed with the
		// new results.
		people = new ArrayList<>();
		stations = new ArrayList<>();
		servicesLoaded = 0;
		mSwipeRefreshLayout.setRefreshing(true);
//		Request checked in people
		DataService.ResponseListHandler<CheckedInPerson> checkinsResponseHandler = new DataService.ResponseListHandler<CheckedInPerson>() {
			@Override
			public void onSuccess(List<CheckedInPerson> result) {
				// Handlers may run off the UI thread, so only the field is set here and the count
				// and UI work are posted with runOnUiThread.
				checkedIn = new ArrayList<>(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCompletion();
					}
				});
			}

			@Override
			public void onRequestFailure(Call call, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.printStackTrace();
						Logging.logException(e);
						showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
						onCompletion();
					}
				});
			}

			@Override
			public void onResponseFailure(final String responseError, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logging.log(0, "check_in", responseError);
						showMessage(responseError, Toast.LENGTH_LONG);
						onCompletion();
					}
				});
			}

			public void onCompletion() {
				checkProgress();
			}
		};
		dataService.getCurrentlyCheckedInPeople(checkinsResponseHandler);

//		Request stations
		DataService.ResponseListHandler<CheckInStation> stationsResponseHandler = new DataService.ResponseListHandler<CheckInStation>() {
			@Override
			public void onSuccess(List<CheckInStation> result) {
				stations = new ArrayList<>(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCompletion();
					}
				});
			}

			@Override
			public void onRequestFailure(Call call, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.printStackTrace();
						Logging.logException(e);
						showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
						onCompletion();
					}
				});
			}

			@Override
			public void onResponseFailure(final String responseError, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(responseError, Toast.LENGTH_LONG);
						onCompletion();
					}
				});
			}

			public void onCompletion() {
				checkProgress();
			}
		};
		dataService.getCheckInStations(stationsResponseHandler);

//		Request family
		DataService.ResponseListHandler<CheckInPersonDTO> familyResponseHandler = new DataService.ResponseListHandler<CheckInPersonDTO>() {
			@Override
			public void onSuccess(final List<CheckInPersonDTO> result) {
				// Each DTO becomes a Member with an editable note holding the server's note text.
				people = new ArrayList<>();
				for (CheckInPersonDTO checkInPersonDTO: result) {
					Member member = new Member();
					member.uid = checkInPersonDTO.uid;
					member.fname = checkInPersonDTO.fname;
					member.lname = checkInPersonDTO.lname;
					member.preferredName = checkInPersonDTO.preferredName;
					member.hasPicture = checkInPersonDTO.hasPicture;
					member.note = new MemberNote();
					member.note.canEdit = true;
					member.note.text = checkInPersonDTO.note;
					checkInPersonDTO.groups = member.groups;
					people.add(member);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCompletion();
					}
				});
			}

			@Override
			public void onRequestFailure(Call call, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.printStackTrace();
						Logging.logException(e);
						showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
						onCompletion();
					}
				});
			}

			@Override
			public void onResponseFailure(final String responseError, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(responseError, Toast.LENGTH_LONG);
						onCompletion();
					}
				});
			}

			public void onCompletion() {
				checkProgress();
			}
		};
		dataService.getCheckinFamily(settings.getCurrentUserUID(), familyResponseHandler);
	}

	/**
	 * Finds the first member with the given uid; if none matches, nothing changes and the adapter
	 * is not refreshed.
	 */
	private void updateSelectedGroupsForPerson(long personUID, ArrayList<MemberGroup> groups) {
		Member m = null;
		for (Member member: people) {
			if (member.uid == personUID) {
				m = member;
				break;
			}
		}
		if (m != null) {
			m.groups = groups;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the members that have at least one group are sent. On success the returned list
	 * replaces checkedIn and the selections are cleared; on failure an alert or toast is shown and
	 * the selections are kept for a retry.
	 */
	private void submit(final long stationID, final ArrayList<Member> groupsSelection) {
		DataService.ResponseListHandler<CheckedInPerson> checkinHandler = new DataService.ResponseListHandler<CheckedInPerson>() {
			@Override
			public void onSuccess(List<CheckedInPerson> result) {
				checkedIn = new ArrayList<>(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateForSuccessfulCheckin();
					}
				});
			}

			@Override
			public void onRequestFailure(Call call, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.printStackTrace();
						Logging.logException(e);
						showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
					}
				});
			}

			@Override
			public void onResponseFailure(final String responseError, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(responseError, Toast.LENGTH_LONG);
					}
				});
			}
		};
		dataService.updateCheckedInPeople(stationID, groupsSelection, checkinHandler);
	}


/* Location Services & Validation - Start */
	@Override
	public void onLocationUpdated(Location newLocation) {
	}

	/**
	 * dist is taken as meters: dividing by 1609.344 gives miles, e.g. 1000 m gives 0.6213…,
	 * formatted as "0.62". The separator is forced to '.' so that Double.parseDouble can read the
	 * text in any locale.
	 */
	@Override
	public void onLocationWithinDistanceUpdated(float dist, boolean _withinDistance) {
		withinDistance = _withinDistance;
		dist = NumberUtil.convertNumberSeparator(dist);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		dfs.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("#.##", dfs);
		double distInMiles = (double) dist / 1609.344;
		formattedDistFromReferenceNumber = Double.parseDouble(df.format(distInMiles));
		setLocationText(formattedDistFromReferenceNumber);
		setCheckInButtonValidState();
	}

	private void stopLocationUpdates() {
		try {
			mLocationService.StopLocationUpdates();
		} catch (SecurityException sEx) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case PERMISSIONS_REQUEST_ACCESS_LOCATION: {
				for (int result: grantResults) {
					if (result == PackageManager.PERMISSION_GRANTED) {
						startLocationUpdates();
						return;
					}
				}
				showMessage("Location permissions are required to use check-in");
				finish();
			}
		}

	}

	/**
	 * On Marshmallow or higher, without fine-location permission this only asks for it and
	 * returns; updates start later from onRequestPermissionsResult.
	 */
	private void startLocationUpdates() {
		if (mLocationService.MarshmallowOrHigher() && !mLocationService.HasPermissionsFineLocation()) {
			mLocationService.RequestLocationPermissionsFromActivity();
			return;
		}

		if (!mLocationService.LocationServicesEnabled()) {
			showAlert("Check-In Unavailable","Location services are required to use check-in");
		} else {
			// Converts the allowed miles to meters, e.g. 0.5 mi gives about 804.67 m.
			float distanceInMeters = (float) (minimumDistanceToCheckin * 1609.34f);
			mLocationService.GetLocationUpdatesWithinDistance(referenceLocation, distanceInMeters);
		}
	}

	/**
	 * Shows nothing before a station is chosen. A value of 0 or less prints the "unknown distance"
	 * text with the required radius. Otherwise it prints either the success text or the current
	 * and required distances to two decimals.
	 */
	public void setLocationText(double distFromReferenceLocationInMiles) {
		if (minimumDistanceToCheckin == 0) {
			return;
		}
		if (distFromReferenceLocationInMiles <= (double) 0) {
			txtDistance.setText(String.format(Locale.US, "Unknown distance from the check-in station.\n You need to be within %1$,.2f mile(s) to check-in", minimumDistanceToCheckin));
			return;
		} else {
			if (withinDistance) {
				txtDistance.setText("You are close enough to check-in!");
			} else {
				txtDistance.setText(String.format(Locale.US, "Currently %1$,.2f miles from the check-in station.\n You need to be within %2$,.2f mile(s) to check-in", distFromReferenceLocationInMiles, minimumDistanceToCheckin));
			}
		}
	}

/* Location Services & Validation - End */

//	Check-In Button
	public void checkInButtonTapped(View v) {
		Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Check-In");
		// Passing true shows the first failed rule as an alert; once validation passes a station
		// is selected, so the index below is never -1.
		if (!isValid(true))
			return;

		int selectedStationIndex = getCurrentlySelectedStation();
		long selectedStationID = stations.get(selectedStationIndex).id;
		ArrayList<Member> groupsSelection = new ArrayList<>();
		for (Member member: people) {
			if (member.groups != null && member.groups.size() > 0) {
				groupsSelection.add(member);
			}
		}
		submit(selectedStationID, groupsSelection);
	}

	/**
	 * Rules are checked in a fixed order (location services, station, distance, groups), and only
	 * the first failure is reported.
	 */
	private boolean isValid(boolean shouldDisplayAlerts) {
		if (!mLocationService.LocationServicesEnabled()) {
			if (shouldDisplayAlerts) {
				showAlert("Check-In Unavailable","Location permissions are required to use check-in");
			}
			return false;
		}
		if (!checkInStationSelected()) {
			if (shouldDisplayAlerts) {
				showAlert("Almost done!", "Please choose the station to print the labels.");
			}
			return false;
		}
		if (!withinDistance) {
			String validationMessage = String.format(Locale.US,"You need to be within %1$,.2f mile(s) from the check-in station to use Check-In.\n", minimumDistanceToCheckin);
			if (shouldDisplayAlerts) {
				showAlert("Almost", validationMessage);
			}
			return false;
		}
		if (!groupsSelected()) {
			if (shouldDisplayAlerts) {
				showAlert("Almost done!", "Please choose the group that you want to check into.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the index of the first station flagged isSelected, or -1 when none is; the station
	 * dialog uses -1 to preselect nothing.
	 */
	private int getCurrentlySelectedStation() {
		int index = -1;
		for (int i = 0; i < stations.size(); i++) {
			if (stations.get(i).isSelected) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void selectStationButtonTapped(View v) {
		Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Select Label Printer");

		String[] items = new String[stations.size()];
		for (int i = 0; i < stations.size(); i++) {
			items[i] = stations.get(i).name;
		}
		MaterialDialog.ListCallbackSingleChoice singleChoiceListener = new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(MaterialDialog dialog, View v, int position, CharSequence text) {
				// The chosen position is applied at once, moving the reference point and
				// restarting distance tracking for that station.
				updateSelectedStation(position);
				return false;
			}
		};
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title("Check-in Station");
		builder.items(items);
		builder.itemsCallbackSingleChoice(getCurrentlySelectedStation(), singleChoiceListener);
		builder.negativeText("Cancel");
		builder.show();
	}

	private void resetSelectedGroups() {
		for (Member member: people) {
			member.groups = null;
		}
	}

	private void resetSelectedStation() {
		for (int i = 0; i < stations.size(); i++) {
			stations.get(i).isSelected = false;
		}
		// -1 matches no index, so every station ends up deselected and the button text returns to
		// the select_station string.
		updateSelectedStation(-1);
	}

	/**
	 * Marks only the station at index as selected. For it, the button label, reference coordinates
	 * and required radius come from the station, and location updates restart with the radius in
	 * meters. Any index outside the list clears the selection.
	 */
	private void updateSelectedStation(int index) {
		CheckInStation station;
		String btnText = getString(R.string.select_station);
		for (int i = 0; i < stations.size(); i++) {
			station = stations.get(i);
			station.isSelected = i == index;
			if (station.isSelected) {
				btnText = station.name;
				referenceLocation.setLatitude(station.lat);
				referenceLocation.setLongitude(station.lon);
				minimumDistanceToCheckin = station.child_checkin_self_distance;
				mLocationService.GetLocationUpdatesWithinDistance(referenceLocation, milesToMeters(minimumDistanceToCheckin));
			}
		}
		Button btnSelectStation = (Button)findViewById(R.id.btnSelectStation);
		btnSelectStation.setText(btnText);
		// Validity is recomputed because station and distance both feed isValid.
		setCheckInButtonValidState();
	}

	/**
	 * Invalid state only dims the button to half opacity; taps still reach checkInButtonTapped,
	 * which validates again and explains the problem.
	 */
	private void setCheckInButtonValidState() {
		Button btnCheckin = (Button)findViewById(R.id.btnCheckin);
		if (isValid(false)) {
			btnCheckin.setAlpha(1);
		} else {
			btnCheckin.setAlpha(0.5f);
		}
	}

	/**
	 * Clears every member's groups and the station choice, then redraws the list with the
	 * checked-in people from the server.
	 */
	private void updateForSuccessfulCheckin() {
		showAlert("Checked In!", "Please pick up your badges.");
		resetSelectedGroups();
		resetSelectedStation();
		mAdapter.update(people, checkedIn);
	}

	/**
	 * Null lists are replaced with empty ones. If people or stations is empty, the check-in
	 * controls are hidden and a reason is shown, with "no people" taking precedence when both are
	 * empty.
	 */
	private void updateCheckinOptions() {
		if (people == null) {
			people = new ArrayList<>();
		}
		if (checkedIn == null) {
			checkedIn = new ArrayList<>();
		}
		if (stations == null) {
			stations = new ArrayList<>();
		}
		if (people.size() == 0 || stations.size() == 0) {
			checkin.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.GONE);
			btnSelectStation.setVisibility(View.GONE);

			txtHeader.setText("Check-In Unavailable");
			txtDisabled.setVisibility(View.VISIBLE);
			if (people.size() == 0) {
				txtDisabled.setText(getString(R.string.no_people));
			} else {
				txtDisabled.setText(getString(R.string.no_stations));
			}
		} else {
			mAdapter.update(people, checkedIn);
			mRecyclerView.setVisibility(View.VISIBLE);
			btnSelectStation.setVisibility(View.VISIBLE);
			checkin.setVisibility(View.VISIBLE);
			txtHeader.setText("Check-In");

			txtDisabled.setVisibility(View.GONE);
		}
	}

	private boolean checkInStationSelected() {
		return getCurrentlySelectedStation() != -1;
	}

	private boolean groupsSelected() {
		for (Member member: people) {
			if (member.groups != null && member.groups.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses 1609.34 meters per mile, e.g. 2 miles gives 3218.68 meters.
	 */
	private float milesToMeters(double miles) {
		return (float) (miles * 1609.34f);
	}
}
