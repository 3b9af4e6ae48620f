/*
 * Shows the on/off state of up to 32 lights on a connected board, sends single-light and
 * all-lights switch requests, and lets the user rename lights whose names are kept in a local
 * database. Polled states arrive in onStatusPollCompleted, which stores the latest AlarmStatus and
 * redraws every row. A tap on a light image copies that status, flips one entry and sends it
 * through CommApis; the reply or repeated timeouts end the request. The progress dialog,
 * toggledStatus and attempt carry one pending request between the click handler and those
 * callbacks, and an open dialog blocks new requests. A ViewSwitcher flips between the status view
 * and the rename view, and the toolbar buttons are rewired on every flip.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorrinor.dcodp2p.controls.ToolBar;
import com.lorrinor.dcodp2p.controls.ToolbarCallback;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.lorrinor.dcodp2p.models.LightDatabaseHandler;
import com.lorrinor.dcodp2p.models.LightSpec;
import com.obvotia.sampleRDT.CommApis;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs as a child of BluGuardProto2Activity and registers itself with the toolbar in onResume
 * through setProtocolCallback, so the on... methods below are the protocol events it receives. Of
 * those methods, only onDisconnected, onStatusPollCompleted, onToggleHACompleted and
 * onRequestTimedOut have bodies. The others are empty, so logins, arming results and connection
 * errors cause no change here. Any new protocol event this screen must react to has to be handled
 * in one of these overrides.
 */
public class AutomationActivity extends Activity implements ToolbarCallback {

	/**
	 * Account id read from the default preferences key "final_accid", defaulting to 0 when the key
	 * is absent. It selects which database rows belong to this screen, and endEditing stamps it on
	 * every LightSpec it saves. It is reread on each fill, so a change to the preference shows up
	 * on the next resume.
	 */
	private int selected_accid;
	/**
	 * Shared CommApis instance taken from getInstance in onCreate. Every connection check, every
	 * toggle request, the board size and disconnecting all go through it, so this activity keeps
	 * no connection state of its own apart from the last polled status.
	 */
	private CommApis bluguard;
	/**
	 * Host activity taken from getParent and cast. The cast requires this screen to be hosted by a
	 * BluGuardProto2Activity, and the reference is used only to hide the tabs while renaming and
	 * to show them again afterwards.
	 */
	private BluGuardProto2Activity mainActivity;
	/**
	 * Non-null while a toggle request is pending. Each toggle path sends only when this is null,
	 * so a second tap while the dialog is up is ignored without a message. It is set back to null
	 * by onToggleHACompleted or when onRequestTimedOut gives up, and those are the only places
	 * that reopen the way for a new request.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Name labels for rows 1 to 32. updateLightName fills them in database row order, and
	 * getAllTextViews lists them so that list position i holds row i + 1.
	 */
	private TextView txtAutomation1, txtAutomation2, txtAutomation3,
			txtAutomation4, txtAutomation5, txtAutomation6, txtAutomation7,
			txtAutomation8, txtAutomation9, txtAutomation10, txtAutomation11,
			txtAutomation12, txtAutomation13, txtAutomation14, txtAutomation15,
			txtAutomation16, txtAutomation17, txtAutomation18, txtAutomation19,
			txtAutomation20, txtAutomation21, txtAutomation22, txtAutomation23,
			txtAutomation24, txtAutomation25, txtAutomation26, txtAutomation27,
			txtAutomation28, txtAutomation29, txtAutomation30, txtAutomation31,
			txtAutomation32;
	/**
	 * Light images for rows 1 to 32. Each one shows the on or off drawable. From the first
	 * non-null poll on, image n carries a click listener that calls toggleLight with n - 1, so the
	 * image number and the status index differ by one.
	 */
	private ImageView imgAutomation1, imgAutomation2, imgAutomation3,
			imgAutomation4, imgAutomation5, imgAutomation6, imgAutomation7,
			imgAutomation8, imgAutomation9, imgAutomation10, imgAutomation11,
			imgAutomation12, imgAutomation13, imgAutomation14, imgAutomation15,
			imgAutomation16, imgAutomation17, imgAutomation18, imgAutomation19,
			imgAutomation20, imgAutomation21, imgAutomation22, imgAutomation23,
			imgAutomation24, imgAutomation25, imgAutomation26, imgAutomation27,
			imgAutomation28, imgAutomation29, imgAutomation30, imgAutomation31,
			imgAutomation32;
	/**
	 * Buttons that switch every light on or off in one request. Both follow the same connection
	 * and pending-request checks as a single toggle.
	 */
	private Button btnAllOn, btnAllOff;
	/**
	 * ON/OFF text for each row. It is grey (157, 185, 201) for OFF and green (0, 226, 113) for ON,
	 * and the poll redraw uses the same two colours.
	 */
	private TextView txtAutomation1Status, txtAutomation2Status,
			txtAutomation3Status, txtAutomation4Status, txtAutomation5Status,
			txtAutomation6Status, txtAutomation7Status, txtAutomation8Status,
			txtAutomation9Status, txtAutomation10Status, txtAutomation11Status,
			txtAutomation12Status, txtAutomation13Status, txtAutomation14Status,
			txtAutomation15Status, txtAutomation16Status, txtAutomation17Status,
			txtAutomation18Status, txtAutomation19Status, txtAutomation20Status,
			txtAutomation21Status, txtAutomation22Status, txtAutomation23Status,
			txtAutomation24Status, txtAutomation25Status, txtAutomation26Status,
			txtAutomation27Status, txtAutomation28Status, txtAutomation29Status,
			txtAutomation30Status, txtAutomation31Status, txtAutomation32Status;
	/**
	 * Row containers exist only for rows 9 to 32 because only those rows can be hidden for a
	 * smaller board. A poll for a 16-light board hides 17 to 32, a poll for a board of 9 hides 9
	 * to 32, and rows 1 to 8 are never hidden here.
	 */
	private RelativeLayout lytAutomation9, lytAutomation10, lytAutomation11,
			lytAutomation12, lytAutomation13, lytAutomation14, lytAutomation15,
			lytAutomation16, lytAutomation17, lytAutomation18, lytAutomation19,
			lytAutomation20, lytAutomation21, lytAutomation22, lytAutomation23,
			lytAutomation24, lytAutomation25, lytAutomation26, lytAutomation27,
			lytAutomation28, lytAutomation29, lytAutomation30, lytAutomation31,
			lytAutomation32;
	/**
	 * Next box position while names are copied from the database. Each fill starts it at 0 and
	 * increases it by one per matching row, so after a fill it equals the number of rows found for
	 * the account.
	 */
	private int viewIndex = 0;
	private int k = 0;
	/**
	 * Database handler. It is replaced by a new instance on every fill, and endEditing saves
	 * through whichever instance the most recent fill created, then closes it.
	 */
	private LightDatabaseHandler dbLight;
	private LightSpec lightspec;
	/**
	 * Labels beside rename boxes 9 to 32. They are held as fields so showEditView can hide each
	 * label together with its box for a smaller board.
	 */
	private TextView etAutomation9, etAutomation10,
			etAutomation11, etAutomation12, etAutomation13, etAutomation14,
			etAutomation15, etAutomation16, etAutomation17, etAutomation18,
			etAutomation19, etAutomation20, etAutomation21, etAutomation22,
			etAutomation23, etAutomation24, etAutomation25, etAutomation26,
			etAutomation27, etAutomation28, etAutomation29, etAutomation30,
			etAutomation31, etAutomation32;
	/**
	 * Rename boxes 9 to 32. They are the same views that getAllEditTextViews returns at positions
	 * 8 to 31, and they are fields only so showEditView can hide them.
	 */
	private EditText etAutomation9Name,
			etAutomation10Name, etAutomation11Name, etAutomation12Name,
			etAutomation13Name, etAutomation14Name, etAutomation15Name,
			etAutomation16Name, etAutomation17Name, etAutomation18Name,
			etAutomation19Name, etAutomation20Name, etAutomation21Name,
			etAutomation22Name, etAutomation23Name, etAutomation24Name,
			etAutomation25Name, etAutomation26Name, etAutomation27Name,
			etAutomation28Name, etAutomation29Name, etAutomation30Name,
			etAutomation31Name, etAutomation32Name;

	/**
	 * Holds the status view and the rename view. showEditView moves forward with showNext and
	 * showHaView moves back with showPrevious, so the two calls must stay paired or the switcher
	 * lands on the wrong child.
	 */
	private ViewSwitcher switcher;
	private ScrollView editAutomationView;
	private ToolBar toolbar;

	/**
	 * Time of the last back press that showed the warning toast. It starts at 0, so the first
	 * press on the status view always warns instead of closing.
	 */
	private long lastBackPressTime;

	/**
	 * Counts timeouts for the pending request. It is reset to 0 on completion and when
	 * onRequestTimedOut gives up after five.
	 */
	private int attempt = 0;
	/**
	 * Result of the most recent empty-field check in endEditing. It is a field, so endEditing sets
	 * it on every checked box rather than relying on the value left by an earlier call.
	 */
	boolean isValidLight = true;

	/**
	 * Database light ids in the same order as the rename boxes. endEditing saves box i under
	 * lightArray.get(i), so this list and the box contents must come from the same fill.
	 */
	private ArrayList<Integer> lightArray;

	/**
	 * Last status received from a poll. It is null before the first poll and after a disconnect.
	 * Every toggle path refuses to send while it is null and shows a toast saying the status is
	 * not available.
	 */
	private AlarmStatus latestStatus;
	/**
	 * Status last sent for a single-light toggle, and the object resent when a HomeAutomation
	 * timeout retries. The all-on and all-off buttons and their retries also pass whatever this
	 * field holds at that moment.
	 */
	private AlarmStatus toggledStatus;

	private boolean receiveToggleComplete = false;

	/**
	 * Board size read once in onCreate. endEditing branches on it with the values 32, 16 and 9,
	 * while showEditView and the poll redraw ask for the board size each time they run.
	 */
	private int boardType;

	/**
	 * Static list shared by every instance of this class. onResume clears it.
	 */
	static final ArrayList<HashMap<String, String>> lightList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById call in this class, because those
		// lookups search the layout it sets.
		super.onCreate(savedInstanceState);
		// Created here rather than at the field, so every fill in onResume can clear and refill
		// the same list.
		lightArray = new ArrayList<Integer>();
		setContentView(R.layout.tab_content_automation);

		bluguard = CommApis.getInstance(this);

		mainActivity = (BluGuardProto2Activity) this.getParent();

		switcher = (ViewSwitcher) findViewById(R.id.switcher);

		// The toolbar belongs to the host's layout, not to this tab's layout, so the lookup goes
		// through getParent instead of this activity's own views.
		toolbar = (ToolBar) getParent().findViewById(R.id.toolbar);

		editAutomationView = (ScrollView) findViewById(R.id.editAutomationView);

		// Read before initUI and never refreshed, so endEditing works with the board size known
		// when the activity was created.
		boardType = bluguard.getCurrentBoard();

		initUI();
	}

	/**
	 * Binds every view of both switcher children, draws rows 1 to 16 as OFF until the first poll
	 * arrives, and wires the two all-lights buttons. Rows 17 to 32 keep the look set in the
	 * layout, and no light image gets a click listener here, so tapping a light does nothing until
	 * onStatusPollCompleted has run once with a non-null status.
	 */
	private void initUI() {

		lytAutomation9 = (RelativeLayout) findViewById(R.id.lytAutomation9);
		lytAutomation10 = (RelativeLayout) findViewById(R.id.lytAutomation10);
		lytAutomation11 = (RelativeLayout) findViewById(R.id.lytAutomation11);
		lytAutomation12 = (RelativeLayout) findViewById(R.id.lytAutomation12);
		lytAutomation13 = (RelativeLayout) findViewById(R.id.lytAutomation13);
		lytAutomation14 = (RelativeLayout) findViewById(R.id.lytAutomation14);
		lytAutomation15 = (RelativeLayout) findViewById(R.id.lytAutomation15);
		lytAutomation16 = (RelativeLayout) findViewById(R.id.lytAutomation16);
		lytAutomation17 = (RelativeLayout) findViewById(R.id.lytAutomation17);
		lytAutomation18 = (RelativeLayout) findViewById(R.id.lytAutomation18);
		lytAutomation19 = (RelativeLayout) findViewById(R.id.lytAutomation19);
		lytAutomation20 = (RelativeLayout) findViewById(R.id.lytAutomation20);
		lytAutomation21 = (RelativeLayout) findViewById(R.id.lytAutomation21);
		lytAutomation22 = (RelativeLayout) findViewById(R.id.lytAutomation22);
		lytAutomation23 = (RelativeLayout) findViewById(R.id.lytAutomation23);
		lytAutomation24 = (RelativeLayout) findViewById(R.id.lytAutomation24);
		lytAutomation25 = (RelativeLayout) findViewById(R.id.lytAutomation25);
		lytAutomation26 = (RelativeLayout) findViewById(R.id.lytAutomation26);
		lytAutomation27 = (RelativeLayout) findViewById(R.id.lytAutomation27);
		lytAutomation28 = (RelativeLayout) findViewById(R.id.lytAutomation28);
		lytAutomation29 = (RelativeLayout) findViewById(R.id.lytAutomation29);
		lytAutomation30 = (RelativeLayout) findViewById(R.id.lytAutomation30);
		lytAutomation31 = (RelativeLayout) findViewById(R.id.lytAutomation31);
		lytAutomation32 = (RelativeLayout) findViewById(R.id.lytAutomation32);

		imgAutomation1 = (ImageView) findViewById(R.id.imgAutomation1);
		imgAutomation2 = (ImageView) findViewById(R.id.imgAutomation2);
		imgAutomation3 = (ImageView) findViewById(R.id.imgAutomation3);
		imgAutomation4 = (ImageView) findViewById(R.id.imgAutomation4);
		imgAutomation5 = (ImageView) findViewById(R.id.imgAutomation5);
		imgAutomation6 = (ImageView) findViewById(R.id.imgAutomation6);
		imgAutomation7 = (ImageView) findViewById(R.id.imgAutomation7);
		imgAutomation8 = (ImageView) findViewById(R.id.imgAutomation8);
		imgAutomation9 = (ImageView) findViewById(R.id.imgAutomation9);
		imgAutomation10 = (ImageView) findViewById(R.id.imgAutomation10);
		imgAutomation11 = (ImageView) findViewById(R.id.imgAutomation11);
		imgAutomation12 = (ImageView) findViewById(R.id.imgAutomation12);
		imgAutomation13 = (ImageView) findViewById(R.id.imgAutomation13);
		imgAutomation14 = (ImageView) findViewById(R.id.imgAutomation14);
		imgAutomation15 = (ImageView) findViewById(R.id.imgAutomation15);
		imgAutomation16 = (ImageView) findViewById(R.id.imgAutomation16);
		imgAutomation17 = (ImageView) findViewById(R.id.imgAutomation17);
		imgAutomation18 = (ImageView) findViewById(R.id.imgAutomation18);
		imgAutomation19 = (ImageView) findViewById(R.id.imgAutomation19);
		imgAutomation20 = (ImageView) findViewById(R.id.imgAutomation20);
		imgAutomation21 = (ImageView) findViewById(R.id.imgAutomation21);
		imgAutomation22 = (ImageView) findViewById(R.id.imgAutomation22);
		imgAutomation23 = (ImageView) findViewById(R.id.imgAutomation23);
		imgAutomation24 = (ImageView) findViewById(R.id.imgAutomation24);
		imgAutomation25 = (ImageView) findViewById(R.id.imgAutomation25);
		imgAutomation26 = (ImageView) findViewById(R.id.imgAutomation26);
		imgAutomation27 = (ImageView) findViewById(R.id.imgAutomation27);
		imgAutomation28 = (ImageView) findViewById(R.id.imgAutomation28);
		imgAutomation29 = (ImageView) findViewById(R.id.imgAutomation29);
		imgAutomation30 = (ImageView) findViewById(R.id.imgAutomation30);
		imgAutomation31 = (ImageView) findViewById(R.id.imgAutomation31);
		imgAutomation32 = (ImageView) findViewById(R.id.imgAutomation32);

		txtAutomation1Status = (TextView) findViewById(R.id.txtAutomation1Status);
		txtAutomation2Status = (TextView) findViewById(R.id.txtAutomation2Status);
		txtAutomation3Status = (TextView) findViewById(R.id.txtAutomation3Status);
		txtAutomation4Status = (TextView) findViewById(R.id.txtAutomation4Status);
		txtAutomation5Status = (TextView) findViewById(R.id.txtAutomation5Status);
		txtAutomation6Status = (TextView) findViewById(R.id.txtAutomation6Status);
		txtAutomation7Status = (TextView) findViewById(R.id.txtAutomation7Status);
		txtAutomation8Status = (TextView) findViewById(R.id.txtAutomation8Status);
		txtAutomation9Status = (TextView) findViewById(R.id.txtAutomation9Status);
		txtAutomation10Status = (TextView) findViewById(R.id.txtAutomation10Status);
		txtAutomation11Status = (TextView) findViewById(R.id.txtAutomation11Status);
		txtAutomation12Status = (TextView) findViewById(R.id.txtAutomation12Status);
		txtAutomation13Status = (TextView) findViewById(R.id.txtAutomation13Status);
		txtAutomation14Status = (TextView) findViewById(R.id.txtAutomation14Status);
		txtAutomation15Status = (TextView) findViewById(R.id.txtAutomation15Status);
		txtAutomation16Status = (TextView) findViewById(R.id.txtAutomation16Status);
		txtAutomation17Status = (TextView) findViewById(R.id.txtAutomation17Status);
		txtAutomation18Status = (TextView) findViewById(R.id.txtAutomation18Status);
		txtAutomation19Status = (TextView) findViewById(R.id.txtAutomation19Status);
		txtAutomation20Status = (TextView) findViewById(R.id.txtAutomation20Status);
		txtAutomation21Status = (TextView) findViewById(R.id.txtAutomation21Status);
		txtAutomation22Status = (TextView) findViewById(R.id.txtAutomation22Status);
		txtAutomation23Status = (TextView) findViewById(R.id.txtAutomation23Status);
		txtAutomation24Status = (TextView) findViewById(R.id.txtAutomation24Status);
		txtAutomation25Status = (TextView) findViewById(R.id.txtAutomation25Status);
		txtAutomation26Status = (TextView) findViewById(R.id.txtAutomation26Status);
		txtAutomation27Status = (TextView) findViewById(R.id.txtAutomation27Status);
		txtAutomation28Status = (TextView) findViewById(R.id.txtAutomation28Status);
		txtAutomation29Status = (TextView) findViewById(R.id.txtAutomation29Status);
		txtAutomation30Status = (TextView) findViewById(R.id.txtAutomation30Status);
		txtAutomation31Status = (TextView) findViewById(R.id.txtAutomation31Status);
		txtAutomation32Status = (TextView) findViewById(R.id.txtAutomation32Status);

		txtAutomation1 = (TextView) findViewById(R.id.txtAutomation1);
		txtAutomation2 = (TextView) findViewById(R.id.txtAutomation2);
		txtAutomation3 = (TextView) findViewById(R.id.txtAutomation3);
		txtAutomation4 = (TextView) findViewById(R.id.txtAutomation4);
		txtAutomation5 = (TextView) findViewById(R.id.txtAutomation5);
		txtAutomation6 = (TextView) findViewById(R.id.txtAutomation6);
		txtAutomation7 = (TextView) findViewById(R.id.txtAutomation7);
		txtAutomation8 = (TextView) findViewById(R.id.txtAutomation8);
		txtAutomation9 = (TextView) findViewById(R.id.txtAutomation9);
		txtAutomation10 = (TextView) findViewById(R.id.txtAutomation10);
		txtAutomation11 = (TextView) findViewById(R.id.txtAutomation11);
		txtAutomation12 = (TextView) findViewById(R.id.txtAutomation12);
		txtAutomation13 = (TextView) findViewById(R.id.txtAutomation13);
		txtAutomation14 = (TextView) findViewById(R.id.txtAutomation14);
		txtAutomation15 = (TextView) findViewById(R.id.txtAutomation15);
		txtAutomation16 = (TextView) findViewById(R.id.txtAutomation16);
		txtAutomation17 = (TextView) findViewById(R.id.txtAutomation17);
		txtAutomation18 = (TextView) findViewById(R.id.txtAutomation18);
		txtAutomation19 = (TextView) findViewById(R.id.txtAutomation19);
		txtAutomation20 = (TextView) findViewById(R.id.txtAutomation20);
		txtAutomation21 = (TextView) findViewById(R.id.txtAutomation21);
		txtAutomation22 = (TextView) findViewById(R.id.txtAutomation22);
		txtAutomation23 = (TextView) findViewById(R.id.txtAutomation23);
		txtAutomation24 = (TextView) findViewById(R.id.txtAutomation24);
		txtAutomation25 = (TextView) findViewById(R.id.txtAutomation25);
		txtAutomation26 = (TextView) findViewById(R.id.txtAutomation26);
		txtAutomation27 = (TextView) findViewById(R.id.txtAutomation27);
		txtAutomation28 = (TextView) findViewById(R.id.txtAutomation28);
		txtAutomation29 = (TextView) findViewById(R.id.txtAutomation29);
		txtAutomation30 = (TextView) findViewById(R.id.txtAutomation30);
		txtAutomation31 = (TextView) findViewById(R.id.txtAutomation31);
		txtAutomation32 = (TextView) findViewById(R.id.txtAutomation32);

		// The rename ids follow a group_position pattern with eight boxes per group, so row n =
		// (group - 1) * 8 + position. For example, tvAutomation_3_4 gives 2 * 8 + 4 = 20, which is
		// why it is stored in etAutomation20.
		etAutomation9 = (TextView) findViewById(R.id.tvAutomation_2_1);
		etAutomation10 = (TextView) findViewById(R.id.tvAutomation_2_2);
		etAutomation11 = (TextView) findViewById(R.id.tvAutomation_2_3);
		etAutomation12 = (TextView) findViewById(R.id.tvAutomation_2_4);
		etAutomation13 = (TextView) findViewById(R.id.tvAutomation_2_5);
		etAutomation14 = (TextView) findViewById(R.id.tvAutomation_2_6);
		etAutomation15 = (TextView) findViewById(R.id.tvAutomation_2_7);
		etAutomation16 = (TextView) findViewById(R.id.tvAutomation_2_8);
		etAutomation17 = (TextView) findViewById(R.id.tvAutomation_3_1);
		etAutomation18 = (TextView) findViewById(R.id.tvAutomation_3_2);
		etAutomation19 = (TextView) findViewById(R.id.tvAutomation_3_3);
		etAutomation20 = (TextView) findViewById(R.id.tvAutomation_3_4);
		etAutomation21 = (TextView) findViewById(R.id.tvAutomation_3_5);
		etAutomation22 = (TextView) findViewById(R.id.tvAutomation_3_6);
		etAutomation23 = (TextView) findViewById(R.id.tvAutomation_3_7);
		etAutomation24 = (TextView) findViewById(R.id.tvAutomation_3_8);
		etAutomation25 = (TextView) findViewById(R.id.tvAutomation_4_1);
		etAutomation26 = (TextView) findViewById(R.id.tvAutomation_4_2);
		etAutomation27 = (TextView) findViewById(R.id.tvAutomation_4_3);
		etAutomation28 = (TextView) findViewById(R.id.tvAutomation_4_4);
		etAutomation29 = (TextView) findViewById(R.id.tvAutomation_4_5);
		etAutomation30 = (TextView) findViewById(R.id.tvAutomation_4_6);
		etAutomation31 = (TextView) findViewById(R.id.tvAutomation_4_7);
		etAutomation32 = (TextView) findViewById(R.id.tvAutomation_4_8);

		etAutomation9Name = (EditText) findViewById(R.id.etAutomation_2_1);
		etAutomation10Name = (EditText) findViewById(R.id.etAutomation_2_2);
		etAutomation11Name = (EditText) findViewById(R.id.etAutomation_2_3);
		etAutomation12Name = (EditText) findViewById(R.id.etAutomation_2_4);
		etAutomation13Name = (EditText) findViewById(R.id.etAutomation_2_5);
		etAutomation14Name = (EditText) findViewById(R.id.etAutomation_2_6);
		etAutomation15Name = (EditText) findViewById(R.id.etAutomation_2_7);
		etAutomation16Name = (EditText) findViewById(R.id.etAutomation_2_8);
		etAutomation17Name = (EditText) findViewById(R.id.etAutomation_3_1);
		etAutomation18Name = (EditText) findViewById(R.id.etAutomation_3_2);
		etAutomation19Name = (EditText) findViewById(R.id.etAutomation_3_3);
		etAutomation20Name = (EditText) findViewById(R.id.etAutomation_3_4);
		etAutomation21Name = (EditText) findViewById(R.id.etAutomation_3_5);
		etAutomation22Name = (EditText) findViewById(R.id.etAutomation_3_6);
		etAutomation23Name = (EditText) findViewById(R.id.etAutomation_3_7);
		etAutomation24Name = (EditText) findViewById(R.id.etAutomation_3_8);
		etAutomation25Name = (EditText) findViewById(R.id.etAutomation_4_1);
		etAutomation26Name = (EditText) findViewById(R.id.etAutomation_4_2);
		etAutomation27Name = (EditText) findViewById(R.id.etAutomation_4_3);
		etAutomation28Name = (EditText) findViewById(R.id.etAutomation_4_4);
		etAutomation29Name = (EditText) findViewById(R.id.etAutomation_4_5);
		etAutomation30Name = (EditText) findViewById(R.id.etAutomation_4_6);
		etAutomation31Name = (EditText) findViewById(R.id.etAutomation_4_7);
		etAutomation32Name = (EditText) findViewById(R.id.etAutomation_4_8);

		// Initial state for rows 1 to 16 is OFF with the grey colour and the off drawable. The
		// first poll overwrites this for every entry whose status is 0 or 1.
		txtAutomation1Status.setText("OFF");
		txtAutomation1Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation1.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation2Status.setText("OFF");
		txtAutomation2Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation2.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation3Status.setText("OFF");
		txtAutomation3Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation3.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation4Status.setText("OFF");
		txtAutomation4Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation4.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation5Status.setText("OFF");
		txtAutomation5Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation5.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation6Status.setText("OFF");
		txtAutomation6Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation6.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation7Status.setText("OFF");
		txtAutomation7Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation7.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation8Status.setText("OFF");
		txtAutomation8Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation8.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation9Status.setText("OFF");
		txtAutomation9Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation9.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation10Status.setText("OFF");
		txtAutomation10Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation10.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation11Status.setText("OFF");
		txtAutomation11Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation11.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation12Status.setText("OFF");
		txtAutomation12Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation12.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation13Status.setText("OFF");
		txtAutomation13Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation13.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation14Status.setText("OFF");
		txtAutomation14Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation14.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation15Status.setText("OFF");
		txtAutomation15Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation15.setBackgroundResource(R.drawable.ic_light_off);

		txtAutomation16Status.setText("OFF");
		txtAutomation16Status.setTextColor(Color.rgb(157, 185, 201));
		imgAutomation16.setBackgroundResource(R.drawable.ic_light_off);

		// Sends one request to switch every light on. When the user is connected and a status has
		// been polled, it opens the progress dialog and sends. When the user is connected but no
		// status has arrived yet, it shows a toast and sends nothing. Otherwise it shows the "not
		// connected" toast.
		btnAllOn = (Button) findViewById(R.id.btnAllOn);
		btnAllOn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both conditions are needed. A connection without a polled status would leave no
				// state to show after the request, and a status kept from before a disconnect is
				// refused because the connection check fails first.
				if (bluguard.isLoggedInAndConnected()
						&& latestStatus != null) {
					// A dialog that is still open means a request is pending, so this tap is
					// dropped without a message until the pending request completes or times out.
					if (progressDialog == null) {
						if (progressDialog == null) {
							// the nature of the progress dialog, whether it is
							// infinite spinning wheel or
							// progress ranging from 0 to 100 depending on the
							// parameters in show()
							progressDialog = ProgressDialog.show(
									AutomationActivity.this, "Switching",
									"Please wait...");

						} else {
							progressDialog.show();
							progressDialog = null;
						}
						// Passes toggledStatus as it stands. The dialog stays up until
						// onToggleHACompleted dismisses it, or until the HomeAutomationAllOn
						// branch of onRequestTimedOut gives up after five timeouts.
						bluguard.startToggleHAAllOn(toggledStatus);
					}

				} else if (bluguard.isLoggedInAndConnected()
						&& latestStatus == null) {
					// Connected but no poll has arrived yet, or the last poll or a disconnect
					// cleared latestStatus.
					Toast.makeText(AutomationActivity.this,
							"Alarm Status is not available, please try again.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AutomationActivity.this,
							"You are currently not connected.",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		// Mirror of the all-on button. The only differences are the CommApis call and the timeout
		// type that onRequestTimedOut retries.
		btnAllOff = (Button) findViewById(R.id.btnAllOff);
		btnAllOff.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (bluguard.isLoggedInAndConnected()
						&& latestStatus != null) {
					if (progressDialog == null) {
						if (progressDialog == null) {
							// the nature of the progress dialog, whether it is
							// infinite spinning wheel or
							// progress ranging from 0 to 100 depending on the
							// parameters in show()
							progressDialog = ProgressDialog.show(
									AutomationActivity.this, "Switching",
									"Please wait...");

						} else {
							progressDialog.show();
							progressDialog = null;
						}
						// Passes the same toggledStatus field. Retries go through the
						// HomeAutomationAllOff branch of onRequestTimedOut.
						bluguard.startToggleHAAllOff(toggledStatus);
					}

				} else if (bluguard.isLoggedInAndConnected()
						&& latestStatus == null) {
					Toast.makeText(AutomationActivity.this,
							"Alarm Status is not available, please try again.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AutomationActivity.this,
							"You are currently not connected.",
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Rebuilds the names on every resume. viewIndex, lightArray and the shared lightList are
	 * cleared first because retrieveLightInfo appends from position viewIndex; without the reset a
	 * second resume would start past the first 32 boxes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		viewIndex = 0;
		k = 0;
		lightArray.clear();
		lightList.clear();

		// Must run before updateLightName. It relies on viewIndex being 0 from the reset above,
		// while updateLightName resets viewIndex itself.
		retrieveLightInfo();

		updateLightName();

		// Registers this activity as the toolbar's protocol callback on every resume. That is how
		// the on... methods below receive connection, poll, toggle and timeout events.
		toolbar.setProtocolCallback(this);

		// These toolbar buttons belong to the status view: the right button opens the rename view.
		// showHaView installs the same buttons again together with the logout button when leaving
		// the rename view.
		toolbar.setRightButtonDrawable(R.drawable.ic_btn_edit);
		toolbar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditView();
			}
		});

		// The edit button above belongs to the status view, so a resume in the rename view
		// returns to it.
		if (switcher.getCurrentView() == editAutomationView) {
			showHaView();
		}

		// When the connection is gone, the toolbar is told to set up its connection UI. The light
		// rows keep whatever the last poll drew.
		if (!bluguard.isLoggedInAndConnected()) {
			toolbar.initConnectionUI();
		}
	}

	/**
	 * Copies the names of the rows that belong to the selected account into the status labels in
	 * database order. For example, with rows for accounts 1, 2 and 1 and account 1 selected, label
	 * 1 gets the first row's name and label 2 gets the third row's name. At most 32 matching rows
	 * fit, because get(viewIndex) past the last label throws an IndexOutOfBoundsException.
	 */
	private void updateLightName() {
		SharedPreferences prfs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Reread on every call, so the labels follow the current value of the preference, with 0
		// used when the key is missing.
		selected_accid = prfs.getInt("final_accid", 0);

		dbLight = new LightDatabaseHandler(getApplicationContext());
		dbLight.getWritableDatabase();

		ArrayList<LightSpec> arrayLight = dbLight.getLight();

		// Reset here because onResume leaves viewIndex at the count that retrieveLightInfo
		// produced. Without this line the names would be written after the labels already filled.
		viewIndex = 0;

		for (int i = 0; i < arrayLight.size(); i++) {
			if (arrayLight.get(i).getSelectedId() == selected_accid) {
				final String lightName = arrayLight.get(i).getLightName();
				// Rebuilt on every matching row but always lists the same 32 labels in the same
				// order.
				ArrayList<TextView> txtViewList = getAllTextViews();
				TextView currentTextView = txtViewList.get(viewIndex);
				currentTextView.setText(lightName);
				viewIndex++;

			}
		}
	}

	/**
	 * Returns the 32 status labels in row order, so index i holds row i + 1. That matches
	 * toggleLight's index and the lightsStatus index used for the same row.
	 */
	private ArrayList<TextView> getAllTextViews() {
		ArrayList<TextView> temp = new ArrayList<TextView>();
		temp.add(txtAutomation1);
		temp.add(txtAutomation2);
		temp.add(txtAutomation3);
		temp.add(txtAutomation4);
		temp.add(txtAutomation5);
		temp.add(txtAutomation6);
		temp.add(txtAutomation7);
		temp.add(txtAutomation8);
		temp.add(txtAutomation9);
		temp.add(txtAutomation10);
		temp.add(txtAutomation11);
		temp.add(txtAutomation12);
		temp.add(txtAutomation13);
		temp.add(txtAutomation14);
		temp.add(txtAutomation15);
		temp.add(txtAutomation16);
		temp.add(txtAutomation17);
		temp.add(txtAutomation18);
		temp.add(txtAutomation19);
		temp.add(txtAutomation20);
		temp.add(txtAutomation21);
		temp.add(txtAutomation22);
		temp.add(txtAutomation23);
		temp.add(txtAutomation24);
		temp.add(txtAutomation25);
		temp.add(txtAutomation26);
		temp.add(txtAutomation27);
		temp.add(txtAutomation28);
		temp.add(txtAutomation29);
		temp.add(txtAutomation30);
		temp.add(txtAutomation31);
		temp.add(txtAutomation32);
		return temp;
	}

	/**
	 * Looks up the 32 rename boxes inside the rename view in group order, from 1_1 to 4_8. Boxes 1
	 * to 8 exist only in this list. Positions 8 to 31 are the same views as the etAutomation9Name
	 * to etAutomation32Name fields, so text set through either reference is the same text.
	 */
	private ArrayList<EditText> getAllEditTextViews() {
		ArrayList<EditText> temp = new ArrayList<EditText>();
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_1));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_2));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_3));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_4));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_5));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_6));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_7));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_1_8));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_1));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_2));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_3));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_4));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_5));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_6));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_7));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_2_8));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_1));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_2));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_3));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_4));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_5));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_6));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_7));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_3_8));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_1));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_2));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_3));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_4));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_5));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_6));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_7));
		temp.add((EditText) editAutomationView
				.findViewById(R.id.etAutomation_4_8));
		return temp;
	}

	/**
	 * Fills the edit boxes with saved names and records each light id in lightArray at the same
	 * position. The position comes from viewIndex, so the caller must set viewIndex to 0 first.
	 * More than 32 matching rows would run past the edit-box list.
	 */
	private void retrieveLightInfo() {
		SharedPreferences prfs = PreferenceManager
				.getDefaultSharedPreferences(this);
		selected_accid = prfs.getInt("final_accid", 0);

		dbLight = new LightDatabaseHandler(getApplicationContext());
		dbLight.getWritableDatabase();

		ArrayList<LightSpec> arrayLight = dbLight.getLight();

		// Only rows whose selected id matches the account are used. Their order in the list
		// returned by getLight decides which box each one fills.
		for (int i = 0; i < arrayLight.size(); i++) {
			if (arrayLight.get(i).getSelectedId() == selected_accid) {

				final int lightId = arrayLight.get(i).getLightId();

				final String lightName = arrayLight.get(i).getLightName();

				ArrayList<EditText> editTxtList = getAllEditTextViews();
				EditText currentEditText = editTxtList.get(viewIndex);
				currentEditText.setText(lightName);
				viewIndex++;

				// Added in step with the box index, so lightArray position i always holds the id
				// of the row whose name went into box i.
				lightArray.add(lightId);

			}

		}
	}

	/**
	 * Saves the renamed lights for the board size read in onCreate. It checks the first N boxes
	 * for N = 32, 16 or 9 and saves them only if none is empty. For example, with a 16-light board
	 * and box 5 empty, the check stops at i = 4, shows a toast, saves nothing and stays in the
	 * rename view. With any other board size it does nothing at all, so the rename view stays
	 * open.
	 */
	private void endEditing() {
		ArrayList<EditText> editTxtList = getAllEditTextViews();

		if (boardType == 32) {
			for (int i = 0; i < 32; i++) {
				// Only a completely empty box fails the check. A box holding only spaces passes
				// and is saved as typed.
				if ((editTxtList.get(i).getText().toString()).equals("")) {
					isValidLight = false;
					Toast.makeText(this, "Please fill up all the fields",
							Toast.LENGTH_LONG).show();
					break;
				} else {
					// Set on every filled box, so a failure left over from an earlier call is
					// cleared once all checked boxes are filled. When the loop ends without a
					// break, the field is true.
					isValidLight = true;
				}
			}
			// Each row is saved under its own id. lightArray must hold at least 32 ids here, which
			// means the last fill must have found at least 32 rows for the account. With fewer
			// rows, lightArray.get(i) throws an IndexOutOfBoundsException.
			if (isValidLight) {
				for (int i = 0; i < 32; i++) {
					lightspec = new LightSpec();
					lightspec.selectedId = selected_accid;
					lightspec.lightId = lightArray.get(i);
					lightspec.lightName = editTxtList.get(i).getText()
							.toString();

					// One update per row. Each update is keyed by the account id and the light id
					// taken from lightArray at the same position as the box.
					dbLight.updateLightName(lightspec);
				}

				Toast.makeText(AutomationActivity.this,
						"Light details are updated successfully.",
						Toast.LENGTH_LONG).show();

				// Closed once all rows are written. showHaView then calls updateLightName, which
				// creates a new handler before reading, so the closed instance is not read again.
				dbLight.close();

				// showHaView reloads the labels from the database, so the saved names appear at
				// once. The keyboard is hidden afterwards because the rename box that had focus is
				// no longer shown.
				showHaView();
				hideSoftkeyboard();
			}
		} else if (boardType == 16) {
			for (int i = 0; i < 16; i++) {
				if ((editTxtList.get(i).getText().toString()).equals("")) {
					isValidLight = false;
					Toast.makeText(this, "Please fill up all the fields",
							Toast.LENGTH_LONG).show();
					break;
				} else {
					isValidLight = true;
				}
			}
			if (isValidLight) {
				for (int i = 0; i < 16; i++) {
					lightspec = new LightSpec();
					lightspec.selectedId = selected_accid;
					lightspec.lightId = lightArray.get(i);
					lightspec.lightName = editTxtList.get(i).getText()
							.toString();

					dbLight.updateLightName(lightspec);
				}

				Toast.makeText(AutomationActivity.this,
						"Light details are updated successfully.",
						Toast.LENGTH_LONG).show();

				dbLight.close();

				showHaView();
				hideSoftkeyboard();
			}
		} else if (boardType == 9) {
			for (int i = 0; i < 9; i++) {
				if ((editTxtList.get(i).getText().toString()).equals("")) {
					isValidLight = false;
					Toast.makeText(this, "Please fill up all the fields",
							Toast.LENGTH_LONG).show();
					break;
				} else {
					isValidLight = true;
				}
			}
			if (isValidLight) {
				for (int i = 0; i < 9; i++) {
					lightspec = new LightSpec();
					lightspec.selectedId = selected_accid;
					lightspec.lightId = lightArray.get(i);
					lightspec.lightName = editTxtList.get(i).getText()
							.toString();

					dbLight.updateLightName(lightspec);
				}

				Toast.makeText(AutomationActivity.this,
						"Light details are updated successfully.",
						Toast.LENGTH_LONG).show();

				dbLight.close();

				showHaView();
				hideSoftkeyboard();
			}
		}
	}

	/**
	 * Switches to the rename view. It sets the edit title, removes the right button and makes the
	 * left back button call endEditing, so leaving through the toolbar always goes through the
	 * empty-field check. It hides the boxes beyond the board size and hides the tabs.
	 */
	private void showEditView() {

		toolbar.setText(this.getResources()
				.getString(R.string.edit_automation));
		// Passing 0 and null removes the edit button while renaming, so a second showNext cannot
		// be triggered from the rename view.
		toolbar.setRightButtonDrawable(0);
		toolbar.setRightButtonOnClickListener(null);
		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_back);
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endEditing();
			}
		});

		// Asks CommApis for the board size each time it runs instead of reading boardType. A board
		// of 16 hides boxes 17 to 32, a board of 9 hides boxes 9 to 32, and a board of 32 hides
		// nothing. Rows hidden here are not made visible again anywhere in this class.
		if (bluguard.getCurrentBoard() == 16) {
			etAutomation17.setVisibility(View.GONE);
			etAutomation17Name.setVisibility(View.GONE);

			etAutomation18.setVisibility(View.GONE);
			etAutomation18Name.setVisibility(View.GONE);

			etAutomation19.setVisibility(View.GONE);
			etAutomation19Name.setVisibility(View.GONE);

			etAutomation20.setVisibility(View.GONE);
			etAutomation20Name.setVisibility(View.GONE);

			etAutomation21.setVisibility(View.GONE);
			etAutomation21Name.setVisibility(View.GONE);

			etAutomation22.setVisibility(View.GONE);
			etAutomation22Name.setVisibility(View.GONE);

			etAutomation23.setVisibility(View.GONE);
			etAutomation23Name.setVisibility(View.GONE);

			etAutomation24.setVisibility(View.GONE);
			etAutomation24Name.setVisibility(View.GONE);

			etAutomation25.setVisibility(View.GONE);
			etAutomation25Name.setVisibility(View.GONE);

			etAutomation26.setVisibility(View.GONE);
			etAutomation26Name.setVisibility(View.GONE);

			etAutomation27.setVisibility(View.GONE);
			etAutomation27Name.setVisibility(View.GONE);

			etAutomation28.setVisibility(View.GONE);
			etAutomation28Name.setVisibility(View.GONE);

			etAutomation29.setVisibility(View.GONE);
			etAutomation29Name.setVisibility(View.GONE);

			etAutomation30.setVisibility(View.GONE);
			etAutomation30Name.setVisibility(View.GONE);

			etAutomation31.setVisibility(View.GONE);
			etAutomation31Name.setVisibility(View.GONE);

			etAutomation32.setVisibility(View.GONE);
			etAutomation32Name.setVisibility(View.GONE);
		} else if (bluguard.getCurrentBoard() == 9) {
			etAutomation9.setVisibility(View.GONE);
			etAutomation9Name.setVisibility(View.GONE);

			etAutomation10.setVisibility(View.GONE);
			etAutomation10Name.setVisibility(View.GONE);

			etAutomation11.setVisibility(View.GONE);
			etAutomation11Name.setVisibility(View.GONE);

			etAutomation12.setVisibility(View.GONE);
			etAutomation12Name.setVisibility(View.GONE);

			etAutomation13.setVisibility(View.GONE);
			etAutomation13Name.setVisibility(View.GONE);

			etAutomation14.setVisibility(View.GONE);
			etAutomation14Name.setVisibility(View.GONE);

			etAutomation15.setVisibility(View.GONE);
			etAutomation15Name.setVisibility(View.GONE);

			etAutomation16.setVisibility(View.GONE);
			etAutomation16Name.setVisibility(View.GONE);

			etAutomation17.setVisibility(View.GONE);
			etAutomation17Name.setVisibility(View.GONE);

			etAutomation18.setVisibility(View.GONE);
			etAutomation18Name.setVisibility(View.GONE);

			etAutomation19.setVisibility(View.GONE);
			etAutomation19Name.setVisibility(View.GONE);

			etAutomation20.setVisibility(View.GONE);
			etAutomation20Name.setVisibility(View.GONE);

			etAutomation21.setVisibility(View.GONE);
			etAutomation21Name.setVisibility(View.GONE);

			etAutomation22.setVisibility(View.GONE);
			etAutomation22Name.setVisibility(View.GONE);

			etAutomation23.setVisibility(View.GONE);
			etAutomation23Name.setVisibility(View.GONE);

			etAutomation24.setVisibility(View.GONE);
			etAutomation24Name.setVisibility(View.GONE);

			etAutomation25.setVisibility(View.GONE);
			etAutomation25Name.setVisibility(View.GONE);

			etAutomation26.setVisibility(View.GONE);
			etAutomation26Name.setVisibility(View.GONE);

			etAutomation27.setVisibility(View.GONE);
			etAutomation27Name.setVisibility(View.GONE);

			etAutomation28.setVisibility(View.GONE);
			etAutomation28Name.setVisibility(View.GONE);

			etAutomation29.setVisibility(View.GONE);
			etAutomation29Name.setVisibility(View.GONE);

			etAutomation30.setVisibility(View.GONE);
			etAutomation30Name.setVisibility(View.GONE);

			etAutomation31.setVisibility(View.GONE);
			etAutomation31Name.setVisibility(View.GONE);

			etAutomation32.setVisibility(View.GONE);
			etAutomation32Name.setVisibility(View.GONE);
		}

		// Moves from the status view to the rename view. showHaView's showPrevious is the step
		// that moves back.
		switcher.showNext();

		// The tabs stay hidden until showHaView calls showTabs.
		mainActivity.hideTabs();
	}

	/**
	 * Returns to the status view. It restores the toolbar with a logout button on the left and an
	 * edit button on the right, flips the switcher back, shows the tabs again and reloads the
	 * labels, so names saved by endEditing appear straight away.
	 */
	private void showHaView() {
		toolbar.initConnectionUI();

		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_logout);
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disconnects before finishing, so the connection is dropped when this screen
				// closes through logout.
				bluguard.disconnect();
				AutomationActivity.this.finish();
			}
		});

		toolbar.setRightButtonDrawable(R.drawable.ic_btn_edit);
		toolbar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditView();
			}
		});
		// Must only run while the rename view is showing. onResume checks for that before calling
		// this method.
		switcher.showPrevious();

		mainActivity.showTabs();

		// Reloads from the database rather than copying the box contents, so only saved names
		// appear.
		updateLightName();
	}

	/**
	 * In the rename view, back behaves like the toolbar back button and saves through endEditing.
	 * In the status view, two presses within 4000 ms are needed to disconnect and close. For
	 * example, a first press at 10000 ms warns and stores 10000. A press at 12500 compares 10000 <
	 * 8500, which is false, so it closes. A press at 15000 instead compares 10000 < 11000, which
	 * is true, so it warns again.
	 */
	@Override
	public void onBackPressed() {
		if (switcher.getCurrentView() == editAutomationView) {
			endEditing();
		} else {
			if (lastBackPressTime < System.currentTimeMillis() - 4000) {
				Toast.makeText(this,
						"Press back again to close this connection.",
						Toast.LENGTH_LONG).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// The default back handling runs first, then the connection is dropped and the
				// activity is finished.
				super.onBackPressed();
				bluguard.disconnect();
				finish();
			}
		}
	}

	/**
	 * Sends a request that flips light index, which is 0-based, so image n passes n - 1. It builds
	 * toggledStatus from latestStatus and sets the entry at index to 0 when it was 1 and to 1 for
	 * any other value. For example, 0 becomes 1, 1 becomes 0, and an unexpected 2 becomes 1. The
	 * guards and messages are the same as on the all-lights buttons.
	 */
	private void toggleLight(int index) {
		if (bluguard.isLoggedInAndConnected()
				&& latestStatus != null) {
			if (progressDialog == null) {
				if (progressDialog == null) {
					// the nature of the progress dialog, whether it is
					// infinite spinning wheel or
					// progress ranging from 0 to 100 depending on the
					// parameters in show()
					progressDialog = ProgressDialog.show(this,
							"Switching", "Please wait...");

				} else {
					progressDialog.show();
					progressDialog = null;
				}

				// Kept in the field because the HomeAutomation timeout branch resends this same
				// object, so a retry asks for the same target state and does not flip the light
				// again.
				toggledStatus = new AlarmStatus(latestStatus);
				toggledStatus.lightsStatus[index].status = toggledStatus.lightsStatus[index].status == 1 ? 0
						: 1;

				// The dialog opened above stays up until onToggleHACompleted dismisses it or
				// onRequestTimedOut gives up. The rows change only when the next poll reports the
				// new state.
				bluguard.startToggleHA(toggledStatus);

			}

		} else if (bluguard.isLoggedInAndConnected()
				&& latestStatus == null) {
			Toast.makeText(this,
					"Alarm Status is not available, please try again.",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "You are currently not connected.",
					Toast.LENGTH_LONG).show();
		}
	}

	public void onAddDeviceCompleted(String userid, boolean success, int nChannel) {
	}

	public void onArmingAlarmCompleted(boolean success, int code) {
	}

	public void onConnectError() {
	}

	public void onConnectionDropError() {
	}

	/**
	 * Clearing the stored status makes every toggle path refuse to send until the next poll brings
	 * a fresh status.
	 */
	public void onDisconnected() {
		latestStatus = null;
	}

	public void onGetEventCompleted(boolean success, int currPos,
			BluguardMessage message) {
	}

	public void onLoginCompleted(boolean success, int error) {
	}

	public void onNightArmingAlarmCompleted(boolean success, int code) {
	}

	public void onPreReconnect() {
	}

	public void onResetPasswordCompleted(boolean success, int code) {
	}

	public void onSosAlarmCompleted(boolean success, int code) {
	}

	/**
	 * Stores the polled status and redraws the rows. The status is stored before the connection
	 * check, so a null status still replaces the previous one; the redraw reads the poll's own
	 * status, as a disconnect or a null poll may clear the field before the redraw runs.
	 */
	public void onStatusPollCompleted(final AlarmStatus status,
			final int currentBoard) {
		this.latestStatus = status;
		// A null status or a lost connection skips the redraw, so the rows keep whatever the
		// previous poll drew.
		if (bluguard.isLoggedInAndConnected() && status != null) {
			// Every view change below goes through runOnUiThread. It runs the block at once when
			// already on the UI thread and otherwise posts it there.
			runOnUiThread(new Runnable() {

				public void run() {
					// Uses the board size delivered with this poll. A value of 16 hides rows 17 to
					// 32, a value of 9 hides rows 9 to 32, and any other value hides nothing.
					if (currentBoard == 16) {
						lytAutomation17.setVisibility(View.GONE);
						lytAutomation18.setVisibility(View.GONE);
						lytAutomation19.setVisibility(View.GONE);
						lytAutomation20.setVisibility(View.GONE);
						lytAutomation21.setVisibility(View.GONE);
						lytAutomation22.setVisibility(View.GONE);
						lytAutomation23.setVisibility(View.GONE);
						lytAutomation24.setVisibility(View.GONE);
						lytAutomation25.setVisibility(View.GONE);
						lytAutomation26.setVisibility(View.GONE);
						lytAutomation27.setVisibility(View.GONE);
						lytAutomation28.setVisibility(View.GONE);
						lytAutomation29.setVisibility(View.GONE);
						lytAutomation30.setVisibility(View.GONE);
						lytAutomation31.setVisibility(View.GONE);
						lytAutomation32.setVisibility(View.GONE);
					} else if (currentBoard == 9) {
						lytAutomation9.setVisibility(View.GONE);
						lytAutomation10.setVisibility(View.GONE);
						lytAutomation11.setVisibility(View.GONE);
						lytAutomation12.setVisibility(View.GONE);
						lytAutomation13.setVisibility(View.GONE);
						lytAutomation14.setVisibility(View.GONE);
						lytAutomation15.setVisibility(View.GONE);
						lytAutomation16.setVisibility(View.GONE);
						lytAutomation17.setVisibility(View.GONE);
						lytAutomation18.setVisibility(View.GONE);
						lytAutomation19.setVisibility(View.GONE);
						lytAutomation20.setVisibility(View.GONE);
						lytAutomation21.setVisibility(View.GONE);
						lytAutomation22.setVisibility(View.GONE);
						lytAutomation23.setVisibility(View.GONE);
						lytAutomation24.setVisibility(View.GONE);
						lytAutomation25.setVisibility(View.GONE);
						lytAutomation26.setVisibility(View.GONE);
						lytAutomation27.setVisibility(View.GONE);
						lytAutomation28.setVisibility(View.GONE);
						lytAutomation29.setVisibility(View.GONE);
						lytAutomation30.setVisibility(View.GONE);
						lytAutomation31.setVisibility(View.GONE);
						lytAutomation32.setVisibility(View.GONE);
					}

					// The listeners are attached again on every poll, and each one replaces the
					// previous listener on the same image. Image n always calls toggleLight with n
					// - 1, which is the same index used for its row in the status array.
					imgAutomation1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(0);
						}
					});

					imgAutomation2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(1);
						}
					});

					imgAutomation3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(2);
						}
					});

					imgAutomation4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(3);
						}
					});

					imgAutomation5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(4);
						}
					});

					imgAutomation6.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(5);
						}
					});

					imgAutomation7.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(6);
						}
					});

					imgAutomation8.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(7);
						}
					});

					imgAutomation9.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(8);
						}
					});

					imgAutomation10.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(9);
						}
					});

					imgAutomation11.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(10);
						}
					});

					imgAutomation12.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(11);
						}
					});

					imgAutomation13.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(12);
						}
					});

					imgAutomation14.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(13);
						}
					});

					imgAutomation15.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(14);
						}
					});

					imgAutomation16.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(15);
						}
					});

					imgAutomation17.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(16);
						}
					});

					imgAutomation18.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(17);
						}
					});

					imgAutomation19.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(18);
						}
					});

					imgAutomation20.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(19);
						}
					});

					imgAutomation21.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(20);
						}
					});

					imgAutomation22.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(21);
						}
					});

					imgAutomation23.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(22);
						}
					});

					imgAutomation24.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(23);
						}
					});

					imgAutomation25.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(24);
						}
					});

					imgAutomation26.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(25);
						}
					});

					imgAutomation27.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(26);
						}
					});

					imgAutomation28.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(27);
						}
					});

					imgAutomation29.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(28);
						}
					});

					imgAutomation30.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(29);
						}
					});

					imgAutomation31.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(30);
						}
					});

					imgAutomation32.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleLight(31);
						}
					});

					// Each pass of this loop reads the fixed entries 0 to 31 and does not use i.
					// The status array must therefore hold at least 32 entries even for a 9- or
					// 16-light board, or the redraw throws an ArrayIndexOutOfBoundsException. An
					// empty array runs no pass, so nothing is redrawn.
					for (int i = 0; i < status.lightsStatus.length; i++) {

						// A status of 0 draws OFF in grey with the off drawable, and 1 draws ON in
						// green with the on drawable. Any other value leaves the row as the
						// previous poll or initUI drew it. The same rule applies to every row
						// below.
						if (status.lightsStatus[0].status == 0) {
							txtAutomation1Status.setText("OFF");
							txtAutomation1Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation1
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[0].status == 1) {
							txtAutomation1Status.setText("ON");
							txtAutomation1Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation1
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[1].status == 0) {
							txtAutomation2Status.setText("OFF");
							txtAutomation2Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation2
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[1].status == 1) {
							txtAutomation2Status.setText("ON");
							txtAutomation2Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation2
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[2].status == 0) {
							txtAutomation3Status.setText("OFF");
							txtAutomation3Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation3
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[2].status == 1) {
							txtAutomation3Status.setText("ON");
							txtAutomation3Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation3
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[3].status == 0) {
							txtAutomation4Status.setText("OFF");
							txtAutomation4Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation4
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[3].status == 1) {
							txtAutomation4Status.setText("ON");
							txtAutomation4Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation4
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[4].status == 0) {
							txtAutomation5Status.setText("OFF");
							txtAutomation5Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation5
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[4].status == 1) {
							txtAutomation5Status.setText("ON");
							txtAutomation5Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation5
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[5].status == 0) {
							txtAutomation6Status.setText("OFF");
							txtAutomation6Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation6
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[5].status == 1) {
							txtAutomation6Status.setText("ON");
							txtAutomation6Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation6
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[6].status == 0) {
							txtAutomation7Status.setText("OFF");
							txtAutomation7Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation7
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[6].status == 1) {
							txtAutomation7Status.setText("ON");
							txtAutomation7Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation7
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[7].status == 0) {
							txtAutomation8Status.setText("OFF");
							txtAutomation8Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation8
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[7].status == 1) {
							txtAutomation8Status.setText("ON");
							txtAutomation8Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation8
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						// Entry 8 drives row 9. This row and later rows are redrawn even when the
						// board size has hidden their container, so a hidden row is still up to
						// date if it is shown again.
						if (status.lightsStatus[8].status == 0) {
							txtAutomation9Status.setText("OFF");
							txtAutomation9Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation9
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[8].status == 1) {
							txtAutomation9Status.setText("ON");
							txtAutomation9Status
									.setTextColor(Color.rgb(0, 226, 113));
							imgAutomation9
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[9].status == 0) {
							txtAutomation10Status.setText("OFF");
							txtAutomation10Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation10
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[9].status == 1) {
							txtAutomation10Status.setText("ON");
							txtAutomation10Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation10
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[10].status == 0) {
							txtAutomation11Status.setText("OFF");
							txtAutomation11Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation11
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[10].status == 1) {
							txtAutomation11Status.setText("ON");
							txtAutomation11Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation11
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[11].status == 0) {
							txtAutomation12Status.setText("OFF");
							txtAutomation12Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation12
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[11].status == 1) {
							txtAutomation12Status.setText("ON");
							txtAutomation12Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation12
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[12].status == 0) {
							txtAutomation13Status.setText("OFF");
							txtAutomation13Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation13
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[12].status == 1) {
							txtAutomation13Status.setText("ON");
							txtAutomation13Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation13
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[13].status == 0) {
							txtAutomation14Status.setText("OFF");
							txtAutomation14Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation14
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[13].status == 1) {
							txtAutomation14Status.setText("ON");
							txtAutomation14Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation14
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[14].status == 0) {
							txtAutomation15Status.setText("OFF");
							txtAutomation15Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation15
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[14].status == 1) {
							txtAutomation15Status.setText("ON");
							txtAutomation15Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation15
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[15].status == 0) {
							txtAutomation16Status.setText("OFF");
							txtAutomation16Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation16
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[15].status == 1) {
							txtAutomation16Status.setText("ON");
							txtAutomation16Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation16
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						// Entries 16 to 31 drive rows 17 to 32. They are redrawn for every board
						// size, which is why the array length above matters.
						if (status.lightsStatus[16].status == 0) {
							txtAutomation17Status.setText("OFF");
							txtAutomation17Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation17
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[16].status == 1) {
							txtAutomation17Status.setText("ON");
							txtAutomation17Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation17
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[17].status == 0) {
							txtAutomation18Status.setText("OFF");
							txtAutomation18Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation18
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[17].status == 1) {
							txtAutomation18Status.setText("ON");
							txtAutomation18Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation18
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[18].status == 0) {
							txtAutomation19Status.setText("OFF");
							txtAutomation19Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation19
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[18].status == 1) {
							txtAutomation19Status.setText("ON");
							txtAutomation19Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation19
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[19].status == 0) {
							txtAutomation20Status.setText("OFF");
							txtAutomation20Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation20
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[19].status == 1) {
							txtAutomation20Status.setText("ON");
							txtAutomation20Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation20
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[20].status == 0) {
							txtAutomation21Status.setText("OFF");
							txtAutomation21Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation21
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[20].status == 1) {
							txtAutomation21Status.setText("ON");
							txtAutomation21Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation21
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[21].status == 0) {
							txtAutomation22Status.setText("OFF");
							txtAutomation22Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation22
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[21].status == 1) {
							txtAutomation22Status.setText("ON");
							txtAutomation22Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation22
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[22].status == 0) {
							txtAutomation23Status.setText("OFF");
							txtAutomation23Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation23
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[22].status == 1) {
							txtAutomation23Status.setText("ON");
							txtAutomation23Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation23
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[23].status == 0) {
							txtAutomation24Status.setText("OFF");
							txtAutomation24Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation24
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[23].status == 1) {
							txtAutomation24Status.setText("ON");
							txtAutomation24Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation24
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[24].status == 0) {
							txtAutomation25Status.setText("OFF");
							txtAutomation25Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation25
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[24].status == 1) {
							txtAutomation25Status.setText("ON");
							txtAutomation25Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation25
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[25].status == 0) {
							txtAutomation26Status.setText("OFF");
							txtAutomation26Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation26
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[25].status == 1) {
							txtAutomation26Status.setText("ON");
							txtAutomation26Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation26
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[26].status == 0) {
							txtAutomation27Status.setText("OFF");
							txtAutomation27Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation27
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[26].status == 1) {
							txtAutomation27Status.setText("ON");
							txtAutomation27Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation27
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[27].status == 0) {
							txtAutomation28Status.setText("OFF");
							txtAutomation28Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation28
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[27].status == 1) {
							txtAutomation28Status.setText("ON");
							txtAutomation28Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation28
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[28].status == 0) {
							txtAutomation29Status.setText("OFF");
							txtAutomation29Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation29
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[28].status == 1) {
							txtAutomation29Status.setText("ON");
							txtAutomation29Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation29
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[29].status == 0) {
							txtAutomation30Status.setText("OFF");
							txtAutomation30Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation30
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[29].status == 1) {
							txtAutomation30Status.setText("ON");
							txtAutomation30Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation30
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[30].status == 0) {
							txtAutomation31Status.setText("OFF");
							txtAutomation31Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation31
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[30].status == 1) {
							txtAutomation31Status.setText("ON");
							txtAutomation31Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation31
									.setBackgroundResource(R.drawable.ic_light_on);
						}

						if (status.lightsStatus[31].status == 0) {
							txtAutomation32Status.setText("OFF");
							txtAutomation32Status.setTextColor(Color.rgb(157,
									185, 201));
							imgAutomation32
									.setBackgroundResource(R.drawable.ic_light_off);
						} else if (status.lightsStatus[31].status == 1) {
							txtAutomation32Status.setText("ON");
							txtAutomation32Status.setTextColor(Color.rgb(0,
									226, 113));
							imgAutomation32
									.setBackgroundResource(R.drawable.ic_light_on);
						}
					}

				}
			});
		}
	}

	public void onToggleAlarmCompleted(boolean success, int code) {
	}

	public void onToggleSosAlarmCompleted(boolean success, int code) {
	}

	public void onToggleStatusCompleted(boolean success, int code) {
	}

	public void onUpdateDeviceCompleted(String userid, boolean success,
			int nChannel) {
	}

	/**
	 * Ends the pending request, whatever its kind. It resets the timeout count, dismisses the
	 * dialog so the next tap can send again, and on failure shows an error dialog on the UI
	 * thread. The rows themselves change only when the next poll redraws them.
	 */
	public void onToggleHACompleted(boolean success, int code) {
		attempt = 0;
		// Set to true on every completion. Nothing in this class sets it back to false.
		receiveToggleComplete = true;

		// The dialog can already be null, for example after a timeout branch has given up and a
		// late reply then arrives. The null check makes that reply harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (!success) {

			// Built inside runOnUiThread, so the dialog is created on the UI thread whichever
			// thread delivered the reply.
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AutomationActivity.this);
					builder.setTitle("Home Automation Error")
							.setMessage(
									"Apparently the motherboard is not responding to the toggle home automation command. This could be caused by various reasons :\n"
											+ "1. The light selected is not supported by your current motherboard configuration.\n"
											+ "2. The connection with the motherboard is bad.\n"
											+ "3. Motherboard is internal error.")
							.setPositiveButton("OK", null).show();

				}
			});

		}
	}

	/**
	 * Resends the pending request for the timeout type reported and gives up on the fifth timeout.
	 * attempt is incremented before the type check, so timeouts of other types also add to the
	 * count. Counting only these three types: timeouts 1 to 4 each resend, and timeout 5 finds
	 * attempt = 5, resets it to 0, closes the dialog and shows a dialog that says the toggle
	 * failed. That makes five sends in total.
	 */
	public void onRequestTimedOut(ProtocolCallback.TimeOutType type) {
		attempt++;
		if (type == ProtocolCallback.TimeOutType.HomeAutomation) {
			if (attempt < 5) {
				// Resends the same toggledStatus object built by toggleLight, so the retry asks
				// for the same target state rather than flipping the light again.
				bluguard.startToggleHA(toggledStatus);
			} else {
				attempt = 0;
				// give up after repeated time outs and dismiss the loading dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Built on whichever thread delivered the timeout. Unlike onToggleHACompleted, it
				// is not wrapped in runOnUiThread.
				new AlertDialog.Builder(this)
						.setTitle("Time Out")
						.setMessage(
								"Toggle failed while switching, please try again.")
						.setPositiveButton("OK", null).show();
			}
		} else if (type == ProtocolCallback.TimeOutType.HomeAutomationAllOn) {
			if (attempt < 5) {
				// Retries the all-on request with whatever toggledStatus holds, which is the same
				// object the all-on button sent.
				bluguard.startToggleHAAllOn(toggledStatus);
			} else {
				attempt = 0;
				// give up after repeated time outs and dismiss the loading dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				new AlertDialog.Builder(this)
						.setTitle("Timed out")
						.setMessage(
								"Toggle failed while switching, please try again.")
						.setPositiveButton("OK", null).show();
			}
		} else if (type == ProtocolCallback.TimeOutType.HomeAutomationAllOff) {
			if (attempt < 5) {
				// Retries the all-off request with whatever toggledStatus holds, following the
				// same count and give-up rule as the other two branches.
				bluguard.startToggleHAAllOff(toggledStatus);
			} else {
				attempt = 0;
				// give up after repeated time outs and dismiss the loading dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				new AlertDialog.Builder(this)
						.setTitle("Timed out")
						.setMessage(
								"Toggle failed while switching, please try again.")
						.setPositiveButton("OK", null).show();
			}
		}
	}

	/**
	 * Hides the soft keyboard by using the decor view's window token, so it works whichever view
	 * had focus. Passing 0 as flags applies no extra conditions to the hide request.
	 */
	private void hideSoftkeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
	}
}
