/*
 * Shows one stored unit, chosen by the row id in the launching intent, as swipeable pages whose
 * position is reduced to a slot from 0 to 5, with the unit name as the action bar title and its
 * last state time as the subtitle. The options menu changes with the current slot and the unit's
 * device type; from it the user sends requests by SMS, opens related activities, clears the event
 * log, or sets which partitions, inputs, outputs and profiles are visible through checkbox
 * dialogs. The DAO is opened in onCreate and closed in onDestroy, and the SMS sender and broadcast
 * receivers are built once in onCreate, then registered in onResume and unregistered in onPause.
 * Incoming-data and log-purge callbacks update the title, rebuild the pager adapter or just redraw
 * the pages.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Input;
import ru.quavenia.uguard.model.Output;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.Profile;
import ru.quavenia.uguard.comm.IncomingDataActivityReceiver;
import ru.quavenia.uguard.comm.IncomingDataListener;
import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.log.PurgeCompletedListener;
import ru.quavenia.uguard.log.PurgeLogCompletedReceiver;
import ru.quavenia.uguard.util.BundleUtils;
import ru.quavenia.uguard.util.Dialogs;
import ru.quavenia.uguard.util.Formats;

public class UnitFragmentActivity extends ActionBarActivity implements
        IncomingDataListener, PurgeCompletedListener, UnitHost {

	/**
	 * Row id of the shown unit, read once from the intent extras; incoming-data callbacks for
	 * other ids are ignored.
	 */
	long unitId;
	UnitDao database;
	/**
	 * Device type stored for the unit, or null when none is stored; it picks the pager adapter and
	 * hides most menu actions, and is re-read on each adapter rebuild.
	 */
	DeviceType unitType;
	SmsSender smsController;

	private IncomingDataActivityReceiver incomingDataReceiver;
	private PurgeLogCompletedReceiver purgeLogReceiver;

	private ViewPager pager;

	private Menu optionsMenu;

	/**
	 * Copied from the preference on create and on each later resume; it decides whether setPage
	 * offsets positions into the looping range.
	 */
	boolean loopPagerEnabled;
	
	/**
	 * Set only by onCreate so the first onResume does not rebuild the adapter that onCreate has
	 * just built.
	 */
	private boolean justCreated = false;

	@Override
	public long getUnitId() {
		return unitId;
	}

	@Override
	public UnitDao getUnitStore() {
		return database;
	}
	
	@Override
	public SmsSender getSmsHandler() {
		return smsController;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		justCreated = true;
		
		loopPagerEnabled = isLoopPagerEnabled();
		
		setContentView(R.layout.unit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		unitId = BundleUtils.getRowId(extras);

		database = new UnitDao(this);
		database.open();
		
		// A row id with no stored unit closes the activity; receivers and the pager are then left
		// unbuilt, and because finish() is called inside onCreate Android goes straight to
		// onDestroy without calling onResume.
		if (database.getUnit(unitId) == null) {
			finish();
		}
		else {
			initReceivers();
			setupPager();
			// updateAdapter sets unitType, so the null check below must follow it.
			updateAdapter();

			// The saved page is restored only for typed units, whose adapter has the slot layout.
			if (unitType != null) {
				restorePageState(extras);
			}
			
			updateTitle();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceivers();
		
		
		if (justCreated) {
			justCreated = false;
		}
		else {
			// The slot is read before the adapter is replaced so the same page can be selected
			// again afterwards.
			int slot = currentSlot();
			
			// The loop preference may have changed in the settings screen while paused, so it is
			// re-read before the adapter and page are rebuilt.
			loopPagerEnabled = isLoopPagerEnabled();
			updateAdapter();
			
			if (unitType != null) {
				setPage(slot);
			}
			
			updateTitle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceivers();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// database is null only if onCreate failed before opening it.
		if (database != null) {
			database.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.unit_options_menu, menu);

		// Kept so refreshOptionsMenu can re-run onPrepareOptionsMenu when the menu cannot be
		// invalidated.
		optionsMenu = menu;
        return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A unit with no device type can only ask for its device info; every other action is
		// hidden.
		if (unitType == null) {
			menu.findItem(R.id.request_unit_device_info).setVisible(true);
			menu.findItem(R.id.request_unit_state).setVisible(false);
			menu.findItem(R.id.set_partitions_state).setVisible(false);
			menu.findItem(R.id.set_outputs_state).setVisible(false);
			menu.findItem(R.id.partitions_visibility).setVisible(false);
			menu.findItem(R.id.inputs_visibility).setVisible(false);
			menu.findItem(R.id.outputs_visibility).setVisible(false);
			menu.findItem(R.id.profiles_visibility).setVisible(false);
			menu.findItem(R.id.sensors).setVisible(false);
			menu.findItem(R.id.clear_event_log).setVisible(false);
			menu.findItem(R.id.settings).setVisible(false);
		}
		else {
			// Each slot branch below sets the visibility of every item so nothing stays visible
			// from the previously viewed page.
			int slot = currentSlot();
			
			if (slot == 0) {
				menu.findItem(R.id.request_unit_device_info).setVisible(false);
				menu.findItem(R.id.request_unit_state).setVisible(true);
				// Partition state and partition visibility are offered only for device types
				// reporting exactly four partitions.
				boolean fourPartitions = unitType.getPartitionCount() == 4;
				menu.findItem(R.id.set_partitions_state).setVisible(fourPartitions);
				menu.findItem(R.id.set_outputs_state).setVisible(false);
				menu.findItem(R.id.partitions_visibility).setVisible(fourPartitions);
				menu.findItem(R.id.inputs_visibility).setVisible(false);
				menu.findItem(R.id.outputs_visibility).setVisible(false);
				menu.findItem(R.id.profiles_visibility).setVisible(false);
				menu.findItem(R.id.sensors).setVisible(false);
				menu.findItem(R.id.clear_event_log).setVisible(false);
				menu.findItem(R.id.settings).setVisible(false);
			}
			else if (slot == 1) {
				menu.findItem(R.id.request_unit_device_info).setVisible(false);
				menu.findItem(R.id.request_unit_state).setVisible(true);
				menu.findItem(R.id.set_partitions_state).setVisible(false);
				menu.findItem(R.id.set_outputs_state).setVisible(false);
				menu.findItem(R.id.partitions_visibility).setVisible(false);
				// For the CCU422_ARISTON type the input visibility and sensors entries stay hidden
				// on this page.
				menu.findItem(R.id.inputs_visibility).setVisible(unitType != DeviceType.CCU422_ARISTON);
				menu.findItem(R.id.outputs_visibility).setVisible(false);
				menu.findItem(R.id.profiles_visibility).setVisible(false);
				menu.findItem(R.id.sensors).setVisible(unitType != DeviceType.CCU422_ARISTON);
				menu.findItem(R.id.clear_event_log).setVisible(false);
				menu.findItem(R.id.settings).setVisible(false);
			}
			else if (slot == 2) {
				menu.findItem(R.id.request_unit_device_info).setVisible(false);
				menu.findItem(R.id.request_unit_state).setVisible(true);
				menu.findItem(R.id.set_partitions_state).setVisible(false);
				if (unitType != DeviceType.CCU422_ARISTON) {
					// Setting outputs is offered only when at least one relay or output is not
					// hidden.
					menu.findItem(R.id.set_outputs_state).setVisible(hasVisibleOutputs());
				}
				else {
					menu.findItem(R.id.set_outputs_state).setVisible(false);
				}
				menu.findItem(R.id.partitions_visibility).setVisible(false);
				menu.findItem(R.id.inputs_visibility).setVisible(false);
				menu.findItem(R.id.outputs_visibility).setVisible(unitType != DeviceType.CCU422_ARISTON);
				menu.findItem(R.id.profiles_visibility).setVisible(false);
				menu.findItem(R.id.sensors).setVisible(false);
				menu.findItem(R.id.clear_event_log).setVisible(false);
				menu.findItem(R.id.settings).setVisible(false);
			}
			else if (slot == 3) {
				menu.findItem(R.id.request_unit_device_info).setVisible(false);
				menu.findItem(R.id.request_unit_state).setVisible(false);
				menu.findItem(R.id.set_partitions_state).setVisible(false);
				menu.findItem(R.id.set_outputs_state).setVisible(false);
				menu.findItem(R.id.partitions_visibility).setVisible(false);
				menu.findItem(R.id.inputs_visibility).setVisible(false);
				menu.findItem(R.id.outputs_visibility).setVisible(false);
				menu.findItem(R.id.profiles_visibility).setVisible(unitType != DeviceType.CCU422_ARISTON);
				menu.findItem(R.id.sensors).setVisible(false);
				menu.findItem(R.id.clear_event_log).setVisible(false);
				menu.findItem(R.id.settings).setVisible(false);
			}
			else if (slot == 4) {
				menu.findItem(R.id.request_unit_device_info).setVisible(false);
				menu.findItem(R.id.request_unit_state).setVisible(false);
				menu.findItem(R.id.set_partitions_state).setVisible(false);
				menu.findItem(R.id.set_outputs_state).setVisible(false);
				menu.findItem(R.id.partitions_visibility).setVisible(false);
				menu.findItem(R.id.inputs_visibility).setVisible(false);
				menu.findItem(R.id.outputs_visibility).setVisible(false);
				menu.findItem(R.id.profiles_visibility).setVisible(false);
				menu.findItem(R.id.sensors).setVisible(false);
				
				// The event count is queried each time the menu is prepared, so the clear action
				// appears only while the log has entries; the cursor is closed right after
				// counting.
				Cursor c = database.getUnitEvents(unitId);
				int count = c.getCount();
				c.close();
				
				menu.findItem(R.id.clear_event_log).setVisible(count > 0);
                menu.findItem(R.id.settings).setVisible(true);
			}
			else if (slot == 5) {
				menu.findItem(R.id.request_unit_device_info).setVisible(true);
				menu.findItem(R.id.request_unit_state).setVisible(false);
				menu.findItem(R.id.set_partitions_state).setVisible(false);
				menu.findItem(R.id.set_outputs_state).setVisible(false);
				menu.findItem(R.id.partitions_visibility).setVisible(false);
				menu.findItem(R.id.inputs_visibility).setVisible(false);
				menu.findItem(R.id.outputs_visibility).setVisible(false);
				menu.findItem(R.id.profiles_visibility).setVisible(false);
				menu.findItem(R.id.sensors).setVisible(false);
				menu.findItem(R.id.clear_event_log).setVisible(false);
				menu.findItem(R.id.settings).setVisible(false);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
		Intent intent;
		
		switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation starts the parent activity with CLEAR_TOP and finishes this one
            // instead of relying on the back stack.
            intent = android.support.v4.app.NavUtils.getParentActivityIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
		case R.id.settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.request_unit_device_info:
			requestDeviceInfo();
			break;
		case R.id.request_unit_state:
			requestUnitState();
			break;
		case R.id.set_partitions_state:
			intent = new Intent(this, SetPartitionsStateActivity.class);
			// The target activities receive the unit under the "_id" extra; the settings and
			// sensors activities get no unit id.
			intent.putExtra("_id", unitId);
			startActivity(intent);
			break;
		case R.id.set_outputs_state:
			intent = new Intent(this, SetOutputsStateActivity.class);
			intent.putExtra("_id", unitId);
			startActivity(intent);
			break;
		case R.id.sensors:
			intent = new Intent(this, SensorsActivity.class);
			startActivity(intent);
			break;
		case R.id.partitions_visibility:
			showPartitionsDialog();
			break;
		case R.id.inputs_visibility:
			showInputsDialog();
			break;
		case R.id.outputs_visibility:
			showOutputsDialog();
			break;
		case R.id.profiles_visibility:
			showProfilesDialog();
			break;
		case R.id.clear_event_log:
			showClearLogDialog();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
    /**
     * Defaults to false, so looping stays off until the user enables it.
     */
    private boolean isLoopPagerEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean("pref_loop_unit_pager", false);
    }	
	
	/**
	 * Must run before registerReceivers, and only after database is open because the SMS sender is
	 * given it.
	 */
	private void initReceivers() {
		smsController = new SmsSender(this, database);
		incomingDataReceiver = new IncomingDataActivityReceiver(this, this);
		purgeLogReceiver = new PurgeLogCompletedReceiver(this, this);
	}
	
	private void registerReceivers() {
		smsController.register();
		incomingDataReceiver.register();
		purgeLogReceiver.register();
	}
	
	private void unregisterReceivers() {
		smsController.unregister();
		incomingDataReceiver.unregister();
		purgeLogReceiver.unregister();
	}
	
	private void setupPager() {
		pager = (ViewPager) findViewById(R.id.pager);
		
		PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		strip.setTabIndicatorColorResource(R.color.blue);
		
		// The page change listener is attached once here and kept across later adapter
		// replacements.
		pager.setOnPageChangeListener(new UnitPageChangeListener(this));
	}
	
	/**
	 * Re-reads the unit's device type and installs a fresh adapter: DeviceInfoPagerAdapter when no
	 * type is stored, UnitPagerAdapter otherwise. It assumes the unit row still exists, since
	 * getUnit's result is dereferenced.
	 */
	private void updateAdapter() {
		UnitDao db = getUnitStore();
		unitType = db.getUnit(unitId).getDeviceType();
		
		Resources res = getResources();

		BaseUnitPagerAdapter adapter;
		if (unitType == null) {
			adapter = new DeviceInfoPagerAdapter(this, this, res, unitId);
		}
		else {
			adapter = new UnitPagerAdapter(this, this, res, unitId);
		}
		
		pager.setAdapter(adapter);

		refreshPages();
	}
	
	final void refreshPages() {
		pager.getAdapter().notifyDataSetChanged();
	}
	
	// The pager shows six pages; in looping mode positions repeat them.
	int toSlot(int position) {
		// For example position 3004 gives 3004 % 6 = 4, the same slot as position 4.
		return position % 6;
	}
	
	private int currentSlot() {
		return toSlot(pager.getCurrentItem());
	}
	
	private void restorePageState(Bundle extras) {
		// A missing "current_page" extra leaves the pager at the position the adapter starts on.
		if (extras != null && extras.containsKey("current_page")) {
			int page = extras.getInt("current_page");
			setPage(page);
		}		
	}
	
	// In looping mode start far from position 0 so the pager can scroll both ways.
	private void setPage(int slot) {
		// 3000 is a multiple of 6, so the offset keeps the slot: slot 2 becomes position 3002 and
		// toSlot(3002) gives 2 again.
		int position = loopPagerEnabled ? (slot + 3000) : slot;
		pager.setCurrentItem(position);
	}
	
	private void updateTitle() {

		String unitName = database.getUnitName(unitId);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(unitName);
		
		// A null timestamp clears the subtitle rather than keeping the text of an earlier state.
		Long ts = database.getUnitStateTimestamp(unitId);
		if (ts != null) {
			String subtitle = Formats.formatTimestamp(Formats.createTimestampFormat(), ts.longValue());
			actionBar.setSubtitle(subtitle);
		}
		else {
			actionBar.setSubtitle(null);
		}
	}

	final void refreshOptionsMenu() {
		// ActivityCompat.invalidateOptionsMenu returns false where invalidation is not available;
		// in that case the stored menu, if one has been created, is prepared again directly.
		if (!android.support.v4.app.ActivityCompat.invalidateOptionsMenu(this)
				&& optionsMenu != null) {
			onPrepareOptionsMenu(optionsMenu);
		}
	}	
	
    private void requestDeviceInfo() {
		String message = "";
		String title = getString(R.string.ask_request_unit_device_info);
		// The two request actions differ only in their dialog title and in the reply handler
		// passed along: PacketReplyHandler here, AttendedReplyHandler for the state request.
		Dialogs.showSendFailureDialog(this, unitId, database, message, title,
				new PacketReplyHandler(this));
	}
	
	private void requestUnitState() {
		String message = "";
		String title = getString(R.string.ask_request_unit_state);
		Dialogs.showSendFailureDialog(this, unitId, database, message, title,
				new AttendedReplyHandler(this));
	}
	
	private void showPartitionsDialog() {
		Partition[] partitions = database.getPartitions(unitId);
		String[] names = new String[partitions.length]; 
		boolean[] items = new boolean[partitions.length];
		// A box is checked when the partition is not hidden; the same items array is handed to the
		// check, confirm and show listeners, so they all see the user's toggles.
		for (int i = 0; i < partitions.length; i++) {
			names[i] = partitions[i].getName(); 
			items[i] = !partitions[i].isHidden();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.partitions_visibility);
		builder.setMultiChoiceItems(names, items, new PartitionCheckListener(this, items));
		builder.setPositiveButton(R.string.confirm, new PartitionsDialogNoOpListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		
		AlertDialog alertDialog = builder.create();
		// The show listener gets both the dialog and the shared items array, so it can act on the
		// dialog's buttons once it is visible.
		alertDialog.setOnShowListener(new PartitionDialogShowListener(this, alertDialog, items));
		alertDialog.show();
	}
	
	/**
	 * Returns true for an empty array as well as for one with no checked entry.
	 */
	boolean allUnselected(boolean[] items) {
		for (boolean b : items) {if (b) return false;}
		return true;
	}
	
	private void showInputsDialog() {
		Input[] inputsArray = database.getInputs(unitId);
		
		// The dialog size comes from the device type, not from the stored array, so at least
		// getInputCount() inputs must be stored for the unit.
		int inputsCount = unitType.getInputCount();
		String[] names = new String[inputsCount]; 
		boolean[] items = new boolean[inputsCount];
		
		for (int i = 0; i < inputsCount; i++) {
			names[i] = inputsArray[i].getName();
			items[i] = !inputsArray[i].isHidden();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.inputs_visibility);
		builder.setMultiChoiceItems(names, items, new ChoiceSelectListener(this, items));
		builder.setPositiveButton(R.string.confirm, new SaveInputsListener(this, items));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	private boolean hasVisibleOutputs() {
		boolean found = false;
		Output[] outputsArray = database.getOutputs(unitId);
		// Relays and plain outputs are stored in one array; only the first relayCount +
		// outputCount entries are scanned, and a count of zero gives false.
		int cnt = unitType.getRelayCount() + unitType.getOutputCount();
		for (int i = 0; i < cnt; i++) {
			if (!outputsArray[i].isHidden()) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	private void showOutputsDialog() {
		Output[] outputsArray = database.getOutputs(unitId);
		int relayCount = unitType.getRelayCount();
		int outputCount = unitType.getOutputCount();
		
		String[] names = new String[relayCount + outputCount];
		boolean[] items = new boolean[relayCount + outputCount];

		// Relays fill indexes 0 to relayCount - 1 of both arrays.
		for (int i = 0; i < relayCount; i++) {
			names[i] = outputsArray[i].getName();
			items[i] = !outputsArray[i].isHidden();
		}
		
		// Plain outputs are read from and written to index i + 2 of the stored and dialog arrays.
		for (int i = 0; i < outputCount; i++) {
			names[i + 2] = outputsArray[i + 2].getName();
			items[i + 2] = !outputsArray[i + 2].isHidden();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.outputs_visibility);
		builder.setMultiChoiceItems(names, items, new ChoiceStoreListener(this, items));
		builder.setPositiveButton(R.string.confirm, new ApplyOutputsListener(this, items));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	private void showProfilesDialog() {
		Profile[] profiles = database.getProfiles(unitId);
		// As with inputs, the number of rows shown comes from the device type's profile count.
		int nProfiles = unitType.getProfileCount();

		String[] names = new String[nProfiles];
		boolean[] items = new boolean[nProfiles];

		for (int i = 0; i < nProfiles; i++) {
			names[i] = profiles[i].getName();
			items[i] = !profiles[i].isHidden();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profiles_visibility);
		builder.setMultiChoiceItems(names, items, new ProfileCheckListener(this, items));
		builder.setPositiveButton(R.string.confirm, new SaveChoicesListener(this, items));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	private void showClearLogDialog() {
		// Confirming the dialog passes control to ClearLogListener; a completed purge later
		// arrives through onPurgeCompleted.
		Dialogs.showConfirmDialog(this, "", getString(R.string.ask_clear_event_log),
				new ClearLogListener(this));
	}
	
	@Override
	public void onUnitDataChanged(long unitId, int packetType) {
		// Broadcasts carry data for any unit; only the one shown here is handled, and the title is
		// updated for every packet because the state timestamp may have changed.
		if (unitId == this.unitId) {
			
			
			updateTitle();
			
			// Packet type 0 rebuilds the whole adapter, because the stored device type may have
			// changed (for example from null to a type), then switches a typed unit to slot 5; any
			// other packet type just redraws the current pages.
			if (packetType == 0) {
				updateAdapter();
				if (unitType != null) {
					setPage(5);
				}				
			}
			else {
				refreshPages();
			}
		}
	}	
	
	@Override
	public void onPurgeCompleted() {
		// Redraws the pages so that views of the event log reflect the purge.
		refreshPages();
	}
}
