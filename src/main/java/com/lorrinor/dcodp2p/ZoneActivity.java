/*
 * Shows the zones of the account stored under "final_accid" in the default preferences as up to 32
 * status icons with names, and lets the user rename zones or flip one between bypassed and closed.
 * A ViewSwitcher alternates the grid with editZoneView, whose names endEditing saves through
 * ZoneDatabaseHandler by pairing fields with the ids onResume put in zoneArray.
 * onStatusPollCompleted keeps the newest AlarmStatus in latestStatus and repaints the grid on the
 * UI thread. toggleStatus sends a new AlarmStatus with one zone changed and shows a progress
 * dialog that the completion and timeout callbacks dismiss. The board size (9, 16 or 32) sets how
 * many rows show and are saved.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.lorrinor.dcodp2p.models.ZoneDatabaseHandler;
import com.lorrinor.dcodp2p.models.ZoneSpec;
import com.obvotia.sampleRDT.CommApis;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs inside a BluGuardProto2Activity parent: onCreate casts getParent() to that type and takes
 * the toolbar from the parent's layout, and the edit page hides and shows the parent's tabs.
 * onResume registers it with the toolbar as a ToolbarCallback. Of the callbacks, only status
 * polls, toggle completion, timeouts and disconnects change anything here.
 */
public class ZoneActivity extends Activity implements ToolbarCallback
{
	/**
	 * Outcome of endEditing's blank-field scan. Each filled field sets it true, and the first
	 * blank one sets it false and stops the scan. After the loop it is therefore false exactly
	 * when a blank field was found, whatever an earlier save attempt left in it.
	 */
	private boolean isValidZone = true;
    /**
     * Time in milliseconds of the back press that last showed the close-connection toast. It
     * starts at 0, which is always more than 4000 ms in the past, so the first back press on the
     * grid page only shows the toast.
     */
    private long lastBackPressTime;
	private ToolBar toolbar;
	/**
	 * Progress dialog for a pending zone toggle. While it is non-null, toggleStatus starts no new
	 * request. onToggleStatusCompleted and a ZoneStatus timeout dismiss it and set it back to
	 * null.
	 */
	private ProgressDialog zonestatusDialog;
	/**
	 * Database handler used by the UI-thread methods. retrieveEdittextInfo, updateZoneName and
	 * endEditing each replace it with a new instance before reading or writing.
	 */
	private ZoneDatabaseHandler dbZone;
	/**
	 * Row passed to updateZoneName. endEditing builds a fresh one for each zone it saves.
	 */
	private ZoneSpec zonespec;
	/**
	 * boardType is the zone count read from CommApis once in onCreate and used by endEditing.
	 * selected_accid is the account id read from preferences, or 0 when none is stored. viewIndex,
	 * zoneIndex, partitionSlot and toggleSlot are loop and slot scratch values for the methods
	 * that set them, and attempt counts request timeouts.
	 */
	private int boardType, selected_accid, partitionSlot, viewIndex, attempt=0, zoneIndex=0, toggleSlot=0;
	/**
	 * CommApis object used for every panel call in this class: connection state, board type,
	 * toggling and disconnecting.
	 */
	private CommApis bluguard;
	/**
	 * Parent activity whose tabs are hidden on the edit page and shown again on the grid page.
	 */
	private BluGuardProto2Activity mainActivity;
	/**
	 * Holds the grid page and editZoneView. showEditZoneView calls showNext and showZoneView calls
	 * showPrevious, so the two calls must alternate for the switcher to land on the intended page.
	 */
	private ViewSwitcher switcher;
    /**
     * Edit page. It is compared with the switcher's current view to tell which page is showing,
     * and getAllEditTextViews searches it for the 32 name fields.
     */
    private ScrollView editZoneView;
 
    /**
     * Newest status from a poll. It is null before the first poll, after onDisconnected, and after
     * a poll that delivered null. While it is null, retrieveZoneInfo reports every zone as Close
     * and toggleStatus does not open its password dialog.
     */
    private AlarmStatus latestStatus;
    /**
     * Status sent with the last toggle request: built from the status the password dialog opened
     * on, with one zone's value changed.
     */
    private AlarmStatus toggledStatus;

	/**
	 * Zone ids of the selected account in database row order, filled once by retrieveZoneInfo and
	 * read by position in endEditing.
	 */
	private ArrayList<Integer> zoneArray= new ArrayList<Integer>();
	/**
	 * Status text of the last matching zone row seen by retrieveZoneInfo. It is written once per
	 * row and keeps its value between calls.
	 */
	private String ret_zonestatus;

	/**
	 * Status icons for zones 1 to 32. Each shows one of four zone drawables, and after the first
	 * non-null poll a tap on icon n calls toggleStatus with n minus one.
	 */
	private ImageView imgZone1;
	private ImageView imgZone2;

	private ImageView imgZone3;
	private ImageView imgZone4;
	private ImageView imgZone5;
	private ImageView imgZone6;
	private ImageView imgZone7;
	private ImageView imgZone8;
	private ImageView imgZone9;
	private ImageView imgZone10;
	private ImageView imgZone11;
	private ImageView imgZone12;
	private ImageView imgZone13;
	private ImageView imgZone14;
	private ImageView imgZone15;
	private ImageView imgZone16;
	private ImageView imgZone17;
	private ImageView imgZone18;
	private ImageView imgZone19;
	private ImageView imgZone20;
	private ImageView imgZone21;
	private ImageView imgZone22;
	private ImageView imgZone23;
	private ImageView imgZone24;
	private ImageView imgZone25;
	private ImageView imgZone26;
	private ImageView imgZone27;
	private ImageView imgZone28;
	private ImageView imgZone29;
	private ImageView imgZone30;
	private ImageView imgZone31;
	private ImageView imgZone32;
	/**
	 * Status words under the icons for zones 1 to 32. A poll sets both the text and its colour
	 * from the zone's status.
	 */
	private TextView txtZone1Status;
	private TextView txtZone2Status;
	private TextView txtZone3Status;
	private TextView txtZone4Status;
	private TextView txtZone5Status;
	private TextView txtZone6Status;
	private TextView txtZone7Status;
	private TextView txtZone8Status;
	private TextView txtZone9Status;
	private TextView txtZone10Status;
	private TextView txtZone11Status;
	private TextView txtZone12Status;
	private TextView txtZone13Status;
	private TextView txtZone14Status;
	private TextView txtZone15Status;
	private TextView txtZone16Status;
	private TextView txtZone17Status;
	private TextView txtZone18Status;
	private TextView txtZone19Status;
	private TextView txtZone20Status;
	private TextView txtZone21Status;
	private TextView txtZone22Status;
	private TextView txtZone23Status;
	private TextView txtZone24Status;
	private TextView txtZone25Status;
	private TextView txtZone26Status;
	private TextView txtZone27Status;
	private TextView txtZone28Status;
	private TextView txtZone29Status;
	private TextView txtZone30Status;
	private TextView txtZone31Status;
	private TextView txtZone32Status;
	/**
	 * Name labels for zones 1 to 32, filled in order by updateZoneName from the database rows.
	 */
	private TextView txtZone1;
	private TextView txtZone2;
	private TextView txtZone3;
	private TextView txtZone4;
	private TextView txtZone5;
	private TextView txtZone6;
	private TextView txtZone7;
	private TextView txtZone8;
	private TextView txtZone9;
	private TextView txtZone10;
	private TextView txtZone11;
	private TextView txtZone12;
	private TextView txtZone13;
	private TextView txtZone14;
	private TextView txtZone15;
	private TextView txtZone16;
	private TextView txtZone17;
	private TextView txtZone18;
	private TextView txtZone19;
	private TextView txtZone20;
	private TextView txtZone21;
	private TextView txtZone22;
	private TextView txtZone23;
	private TextView txtZone24;
	private TextView txtZone25;
	private TextView txtZone26;
	private TextView txtZone27;
	private TextView txtZone28;
	private TextView txtZone29;
	private TextView txtZone30;
	private TextView txtZone31;
	private TextView txtZone32;
	/**
	 * Captions beside the name fields for zones 10 to 32. showEditZoneView hides them together
	 * with their fields when the board has fewer zones. Zones 1 to 9 have no such fields here
	 * because no board size hides them.
	 */
	private TextView etZone10;
	private TextView etZone11;
	private TextView etZone12;
	private TextView etZone13;
	private TextView etZone14;
	private TextView etZone15;
	private TextView etZone16;
	private TextView etZone17;
	private TextView etZone18;
	private TextView etZone19;
	private TextView etZone20;
	private TextView etZone21;
	private TextView etZone22;
	private TextView etZone23;
	private TextView etZone24;
	private TextView etZone25;
	private TextView etZone26;
	private TextView etZone27;
	private TextView etZone28;
	private TextView etZone29;
	private TextView etZone30;
	private TextView etZone31;
	private TextView etZone32;
	/**
	 * Name fields for zones 10 to 32. They carry the same ids as entries 9 to 31 of
	 * getAllEditTextViews, and the entries of that list are the ones filled and saved. These
	 * references are used only to hide rows.
	 */
	private EditText etZone10Name;
	private EditText etZone11Name;
	private EditText etZone12Name;
	private EditText etZone13Name;
	private EditText etZone14Name;
	private EditText etZone15Name;
	private EditText etZone16Name;
	private EditText etZone17Name;
	private EditText etZone18Name;
	private EditText etZone19Name;
	private EditText etZone20Name;
	private EditText etZone21Name;
	private EditText etZone22Name;
	private EditText etZone23Name;
	private EditText etZone24Name;
	private EditText etZone25Name;
	private EditText etZone26Name;
	private EditText etZone27Name;
	private EditText etZone28Name;
	private EditText etZone29Name;
	private EditText etZone30Name;
	private EditText etZone31Name;
	private EditText etZone32Name;

	/**
	 * Grid rows for zones 10 to 32. A poll hides the rows beyond the board size; rows for zones 1
	 * to 9 are never hidden.
	 */
	private RelativeLayout lytZone10;
	private RelativeLayout lytZone11;
	private RelativeLayout lytZone12;
	private RelativeLayout lytZone13;
	private RelativeLayout lytZone14;
	private RelativeLayout lytZone15;
	private RelativeLayout lytZone16;
	private RelativeLayout lytZone17;
	private RelativeLayout lytZone18;
	private RelativeLayout lytZone19;
	private RelativeLayout lytZone20;
	private RelativeLayout lytZone21;
	private RelativeLayout lytZone22;
	private RelativeLayout lytZone23;
	private RelativeLayout lytZone24;
	private RelativeLayout lytZone25;
	private RelativeLayout lytZone26;
	private RelativeLayout lytZone27;
	private RelativeLayout lytZone28;
	private RelativeLayout lytZone29;
	private RelativeLayout lytZone30;
	private RelativeLayout lytZone31;
	private RelativeLayout lytZone32;
	
	/**
	 * setContentView must come before every findViewById below, and bluguard must be set before
	 * the board type is read from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content_zone);

		// This CommApis object handles every panel call made by this class.
		bluguard = CommApis.getInstance(this);
		// Requires a parent activity: getParent() is cast to BluGuardProto2Activity, so a parent
		// of another type throws ClassCastException here.
		mainActivity = (BluGuardProto2Activity) getParent();

		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		// The toolbar belongs to the parent's layout, not this one, so it is looked up through
		// getParent().
		toolbar = (ToolBar) getParent().findViewById(R.id.toolbar);
		editZoneView = (ScrollView)findViewById(R.id.editZoneView);

		// Read once. endEditing keeps using this value, while showEditZoneView asks CommApis again
		// each time it opens.
		boardType = bluguard.getCurrentBoard();
		Log.i("TAGGY","boardType: "+boardType);
		// initUI looks up every view by id, so it must follow setContentView.
		initUI();
	}

	/**
	 * Binds every view field once from tab_content_zone. Later methods use these references
	 * without null checks, so every id looked up here must exist in that layout.
	 */
	private void initUI()
	{
		// Row layouts exist only for zones 10 to 32, the rows that a 9- or 16-zone board can hide.
		lytZone10 = (RelativeLayout) findViewById(R.id.lytZone10);
		lytZone11 = (RelativeLayout) findViewById(R.id.lytZone11);
		lytZone12 = (RelativeLayout) findViewById(R.id.lytZone12);
		lytZone13 = (RelativeLayout) findViewById(R.id.lytZone13);
		lytZone14 = (RelativeLayout) findViewById(R.id.lytZone14);
		lytZone15 = (RelativeLayout) findViewById(R.id.lytZone15);
		lytZone16 = (RelativeLayout) findViewById(R.id.lytZone16);
		lytZone17 = (RelativeLayout) findViewById(R.id.lytZone17);
		lytZone18 = (RelativeLayout) findViewById(R.id.lytZone18);
		lytZone19 = (RelativeLayout) findViewById(R.id.lytZone19);
		lytZone20 = (RelativeLayout) findViewById(R.id.lytZone20);
		lytZone21 = (RelativeLayout) findViewById(R.id.lytZone21);
		lytZone22 = (RelativeLayout) findViewById(R.id.lytZone22);
		lytZone23 = (RelativeLayout) findViewById(R.id.lytZone23);
		lytZone24 = (RelativeLayout) findViewById(R.id.lytZone24);
		lytZone25 = (RelativeLayout) findViewById(R.id.lytZone25);
		lytZone26 = (RelativeLayout) findViewById(R.id.lytZone26);
		lytZone27 = (RelativeLayout) findViewById(R.id.lytZone27);
		lytZone28 = (RelativeLayout) findViewById(R.id.lytZone28);
		lytZone29 = (RelativeLayout) findViewById(R.id.lytZone29);
		lytZone30 = (RelativeLayout) findViewById(R.id.lytZone30);
		lytZone31 = (RelativeLayout) findViewById(R.id.lytZone31);
		lytZone32 = (RelativeLayout) findViewById(R.id.lytZone32);

		imgZone1 = (ImageView) findViewById(R.id.imgZone1);
		imgZone2 = (ImageView) findViewById(R.id.imgZone2);
		imgZone3 = (ImageView) findViewById(R.id.imgZone3);
		imgZone4 = (ImageView) findViewById(R.id.imgZone4);
		imgZone5 = (ImageView) findViewById(R.id.imgZone5);
		imgZone6 = (ImageView) findViewById(R.id.imgZone6);
		imgZone7 = (ImageView) findViewById(R.id.imgZone7);
		imgZone8 = (ImageView) findViewById(R.id.imgZone8);
		imgZone9 = (ImageView) findViewById(R.id.imgZone9);
		imgZone10 = (ImageView) findViewById(R.id.imgZone10);
		imgZone11 = (ImageView) findViewById(R.id.imgZone11);
		imgZone12 = (ImageView) findViewById(R.id.imgZone12);
		imgZone13 = (ImageView) findViewById(R.id.imgZone13);
		imgZone14 = (ImageView) findViewById(R.id.imgZone14);
		imgZone15 = (ImageView) findViewById(R.id.imgZone15);
		imgZone16 = (ImageView) findViewById(R.id.imgZone16);
		imgZone17 = (ImageView) findViewById(R.id.imgZone17);
		imgZone18 = (ImageView) findViewById(R.id.imgZone18);
		imgZone19 = (ImageView) findViewById(R.id.imgZone19);
		imgZone20 = (ImageView) findViewById(R.id.imgZone20);
		imgZone21 = (ImageView) findViewById(R.id.imgZone21);
		imgZone22 = (ImageView) findViewById(R.id.imgZone22);
		imgZone23 = (ImageView) findViewById(R.id.imgZone23);
		imgZone24 = (ImageView) findViewById(R.id.imgZone24);
		imgZone25 = (ImageView) findViewById(R.id.imgZone25);
		imgZone26 = (ImageView) findViewById(R.id.imgZone26);
		imgZone27 = (ImageView) findViewById(R.id.imgZone27);
		imgZone28 = (ImageView) findViewById(R.id.imgZone28);
		imgZone29 = (ImageView) findViewById(R.id.imgZone29);
		imgZone30 = (ImageView) findViewById(R.id.imgZone30);
		imgZone31 = (ImageView) findViewById(R.id.imgZone31);
		imgZone32 = (ImageView) findViewById(R.id.imgZone32);

		txtZone1Status = (TextView) findViewById(R.id.txtZone1Status);
		txtZone2Status = (TextView) findViewById(R.id.txtZone2Status);
		txtZone3Status = (TextView) findViewById(R.id.txtZone3Status);
		txtZone4Status = (TextView) findViewById(R.id.txtZone4Status);
		txtZone5Status = (TextView) findViewById(R.id.txtZone5Status);
		txtZone6Status = (TextView) findViewById(R.id.txtZone6Status);
		txtZone7Status = (TextView) findViewById(R.id.txtZone7Status);
		txtZone8Status = (TextView) findViewById(R.id.txtZone8Status);
		txtZone9Status = (TextView) findViewById(R.id.txtZone9Status);
		txtZone10Status = (TextView) findViewById(R.id.txtZone10Status);
		txtZone11Status = (TextView) findViewById(R.id.txtZone11Status);
		txtZone12Status = (TextView) findViewById(R.id.txtZone12Status);
		txtZone13Status = (TextView) findViewById(R.id.txtZone13Status);
		txtZone14Status = (TextView) findViewById(R.id.txtZone14Status);
		txtZone15Status = (TextView) findViewById(R.id.txtZone15Status);
		txtZone16Status = (TextView) findViewById(R.id.txtZone16Status);
		txtZone17Status = (TextView) findViewById(R.id.txtZone17Status);
		txtZone18Status = (TextView) findViewById(R.id.txtZone18Status);
		txtZone19Status = (TextView) findViewById(R.id.txtZone19Status);
		txtZone20Status = (TextView) findViewById(R.id.txtZone20Status);
		txtZone21Status = (TextView) findViewById(R.id.txtZone21Status);
		txtZone22Status = (TextView) findViewById(R.id.txtZone22Status);
		txtZone23Status = (TextView) findViewById(R.id.txtZone23Status);
		txtZone24Status = (TextView) findViewById(R.id.txtZone24Status);
		txtZone25Status = (TextView) findViewById(R.id.txtZone25Status);
		txtZone26Status = (TextView) findViewById(R.id.txtZone26Status);
		txtZone27Status = (TextView) findViewById(R.id.txtZone27Status);
		txtZone28Status = (TextView) findViewById(R.id.txtZone28Status);
		txtZone29Status = (TextView) findViewById(R.id.txtZone29Status);
		txtZone30Status = (TextView) findViewById(R.id.txtZone30Status);
		txtZone31Status = (TextView) findViewById(R.id.txtZone31Status);
		txtZone32Status = (TextView) findViewById(R.id.txtZone32Status);

		txtZone1 = (TextView) findViewById(R.id.txtZone1);
		txtZone2 = (TextView) findViewById(R.id.txtZone2);
		txtZone3 = (TextView) findViewById(R.id.txtZone3);
		txtZone4 = (TextView) findViewById(R.id.txtZone4);
		txtZone5 = (TextView) findViewById(R.id.txtZone5);
		txtZone6 = (TextView) findViewById(R.id.txtZone6);
		txtZone7 = (TextView) findViewById(R.id.txtZone7);
		txtZone8 = (TextView) findViewById(R.id.txtZone8);
		txtZone9 = (TextView) findViewById(R.id.txtZone9);
		txtZone10 = (TextView) findViewById(R.id.txtZone10);
		txtZone11 = (TextView) findViewById(R.id.txtZone11);
		txtZone12 = (TextView) findViewById(R.id.txtZone12);
		txtZone13 = (TextView) findViewById(R.id.txtZone13);
		txtZone14 = (TextView) findViewById(R.id.txtZone14);
		txtZone15 = (TextView) findViewById(R.id.txtZone15);
		txtZone16 = (TextView) findViewById(R.id.txtZone16);
		txtZone17 = (TextView) findViewById(R.id.txtZone17);
		txtZone18 = (TextView) findViewById(R.id.txtZone18);
		txtZone19 = (TextView) findViewById(R.id.txtZone19);
		txtZone20 = (TextView) findViewById(R.id.txtZone20);
		txtZone21 = (TextView) findViewById(R.id.txtZone21);
		txtZone22 = (TextView) findViewById(R.id.txtZone22);
		txtZone23 = (TextView) findViewById(R.id.txtZone23);
		txtZone24 = (TextView) findViewById(R.id.txtZone24);
		txtZone25 = (TextView) findViewById(R.id.txtZone25);
		txtZone26 = (TextView) findViewById(R.id.txtZone26);
		txtZone27 = (TextView) findViewById(R.id.txtZone27);
		txtZone28 = (TextView) findViewById(R.id.txtZone28);
		txtZone29 = (TextView) findViewById(R.id.txtZone29);
		txtZone30 = (TextView) findViewById(R.id.txtZone30);
		txtZone31 = (TextView) findViewById(R.id.txtZone31);
		txtZone32 = (TextView) findViewById(R.id.txtZone32);

		// Caption ids follow a row_column pattern with eight columns per row, so zone = (row - 1)
		// * 8 + column. For example, tvZone_2_2 gives 8 + 2 = 10 and tvZone_4_8 gives 24 + 8 = 32.
		etZone10 = (TextView) findViewById(R.id.tvZone_2_2);
		etZone11 = (TextView) findViewById(R.id.tvZone_2_3);
		etZone12 = (TextView) findViewById(R.id.tvZone_2_4);
		etZone13 = (TextView) findViewById(R.id.tvZone_2_5);
		etZone14 = (TextView) findViewById(R.id.tvZone_2_6);
		etZone15 = (TextView) findViewById(R.id.tvZone_2_7);
		etZone16 = (TextView) findViewById(R.id.tvZone_2_8);
		etZone17 = (TextView) findViewById(R.id.tvZone_3_1);
		etZone18 = (TextView) findViewById(R.id.tvZone_3_2);
		etZone19 = (TextView) findViewById(R.id.tvZone_3_3);
		etZone20 = (TextView) findViewById(R.id.tvZone_3_4);
		etZone21 = (TextView) findViewById(R.id.tvZone_3_5);
		etZone22 = (TextView) findViewById(R.id.tvZone_3_6);
		etZone23 = (TextView) findViewById(R.id.tvZone_3_7);
		etZone24 = (TextView) findViewById(R.id.tvZone_3_8);
		etZone25 = (TextView) findViewById(R.id.tvZone_4_1);
		etZone26 = (TextView) findViewById(R.id.tvZone_4_2);
		etZone27 = (TextView) findViewById(R.id.tvZone_4_3);
		etZone28 = (TextView) findViewById(R.id.tvZone_4_4);
		etZone29 = (TextView) findViewById(R.id.tvZone_4_5);
		etZone30 = (TextView) findViewById(R.id.tvZone_4_6);
		etZone31 = (TextView) findViewById(R.id.tvZone_4_7);
		etZone32 = (TextView) findViewById(R.id.tvZone_4_8);

		// The edit fields use the same mapping: etZone_3_1 is zone 16 + 1 = 17.
		etZone10Name = (EditText) findViewById(R.id.etZone_2_2);
		etZone11Name = (EditText) findViewById(R.id.etZone_2_3);
		etZone12Name = (EditText) findViewById(R.id.etZone_2_4);
		etZone13Name = (EditText) findViewById(R.id.etZone_2_5);
		etZone14Name = (EditText) findViewById(R.id.etZone_2_6);
		etZone15Name = (EditText) findViewById(R.id.etZone_2_7);
		etZone16Name = (EditText) findViewById(R.id.etZone_2_8);
		etZone17Name = (EditText) findViewById(R.id.etZone_3_1);
		etZone18Name = (EditText) findViewById(R.id.etZone_3_2);
		etZone19Name = (EditText) findViewById(R.id.etZone_3_3);
		etZone20Name = (EditText) findViewById(R.id.etZone_3_4);
		etZone21Name = (EditText) findViewById(R.id.etZone_3_5);
		etZone22Name = (EditText) findViewById(R.id.etZone_3_6);
		etZone23Name = (EditText) findViewById(R.id.etZone_3_7);
		etZone24Name = (EditText) findViewById(R.id.etZone_3_8);
		etZone25Name = (EditText) findViewById(R.id.etZone_4_1);
		etZone26Name = (EditText) findViewById(R.id.etZone_4_2);
		etZone27Name = (EditText) findViewById(R.id.etZone_4_3);
		etZone28Name = (EditText) findViewById(R.id.etZone_4_4);
		etZone29Name = (EditText) findViewById(R.id.etZone_4_5);
		etZone30Name = (EditText) findViewById(R.id.etZone_4_6);
		etZone31Name = (EditText) findViewById(R.id.etZone_4_7);
		etZone32Name = (EditText) findViewById(R.id.etZone_4_8);

		// Show zones 1-16 as Close until a status poll arrives
		txtZone1Status.setText("Close");
		// This is the colour the poll handler uses for Close, so the default look matches a closed
		// zone. Zones 17 to 32 keep whatever the layout defines until the first poll.
		txtZone1Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone1.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone2Status.setText("Close");
		txtZone2Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone2.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone3Status.setText("Close");
		txtZone3Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone3.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone4Status.setText("Close");
		txtZone4Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone4.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone5Status.setText("Close");
		txtZone5Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone5.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone6Status.setText("Close");
		txtZone6Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone6.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone7Status.setText("Close");
		txtZone7Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone7.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone8Status.setText("Close");
		txtZone8Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone8.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone9Status.setText("Close");
		txtZone9Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone9.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone10Status.setText("Close");
		txtZone10Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone10.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone11Status.setText("Close");
		txtZone11Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone11.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone12Status.setText("Close");
		txtZone12Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone12.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone13Status.setText("Close");
		txtZone13Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone13.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone14Status.setText("Close");
		txtZone14Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone14.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone15Status.setText("Close");
		txtZone15Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone15.setBackgroundResource(R.drawable.ic_zone_close);
		txtZone16Status.setText("Close");
		txtZone16Status.setTextColor(Color.rgb(157, 185, 201));
		imgZone16.setBackgroundResource(R.drawable.ic_zone_close);	
	}

	/**
	 * Each time the screen returns, three loads run in order: database names into the edit fields,
	 * zone ids into zoneArray, then names into the grid labels. zoneArray is only ever added to,
	 * so the ids collected on the first resume stay in place on later ones.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs before retrieveZoneInfo within the same resume, so both walk the account's rows in
		// the order getZone returns them.
		retrieveEdittextInfo();
		retrieveZoneInfo();
		updateZoneName();

		// Reset here as well as at the start of each fill method.
		viewIndex=0;
		// Registers this activity with the toolbar as its protocol callback.
		toolbar.setProtocolCallback(this);
		toolbar.setRightButtonDrawable(R.drawable.ic_btn_edit);
		toolbar.setRightButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showEditZoneView();
			}
		});
		// The edit button above belongs to the zone view, so a resume in the edit view returns to it.
		if (switcher.getCurrentView() == editZoneView)
		{
			showZoneView();
		}
		if (!bluguard.isLoggedInAndConnected())
		{
			toolbar.initConnectionUI();
		}
	}
	// Collect the zone ids of the selected account from the database
	private void retrieveZoneInfo()
	{
		// Read on every call, so a change of account between resumes is picked up. A missing key
		// gives 0, which matches only rows stored with selected id 0.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		selected_accid = prefs.getInt("final_accid", 0);		
		// A handler of its own: polls run this off the UI thread, where endEditing writes and
		// closes through dbZone.
		ZoneDatabaseHandler pollDb = new ZoneDatabaseHandler(getApplicationContext());
		// Opens or creates the database before getZone reads from it.
		pollDb.getWritableDatabase();

		// getZone returns rows for every account. The loop below keeps only those of
		// selected_accid, in the order returned.
		ArrayList<ZoneSpec> zones = pollDb.getZone();
		zoneIndex=0;
		for(int i=0;i<zones.size();i++)
		{
			// Matching on the account id keeps other accounts' rows out of the count that picks
			// the partition slot.
			if(zones.get(i).getSelectedId()==selected_accid)
			{
				int ret_zoneid=zones.get(i).getZoneId();
				if(latestStatus!=null)
				{
					// zoneIndex counts the matching rows seen so far and picks the partition in blocks of
					// eight: 0-7 is partition 1, 8-15 is partition 2, 16-23 is partition 3 and
					// 24-31 is partition 4. For example, zoneIndex = 10 reads partition2ZoneStatus[10 - 8]
					// = partition2ZoneStatus[2]. zoneIndex restarts at 0 on each call. At 32 or more no
					// branch matches and ret_zonestatus keeps its previous value.
					if(zoneIndex<8)
					{
						// Rows 0 to 7 index partition 1 directly, without an offset.
						ret_zonestatus=latestStatus.partition1ZoneStatus[zoneIndex].toString();
					}
					else if (zoneIndex>=8 && zoneIndex<16)
					{
						partitionSlot=zoneIndex-8;
						ret_zonestatus=latestStatus.partition2ZoneStatus[partitionSlot].toString();
					}
					else if (zoneIndex>=16 && zoneIndex<24)
					{
						partitionSlot=zoneIndex-16;
						ret_zonestatus=latestStatus.partition3ZoneStatus[partitionSlot].toString();
					}
					else if (zoneIndex>=24 && zoneIndex<32)
					{
						partitionSlot=zoneIndex-24;
						ret_zonestatus=latestStatus.partition4ZoneStatus[partitionSlot].toString();
					}
				}
				else
				{
					// The same word initUI shows before any poll.
					ret_zonestatus="Close";
				}
				// Incremented after the lookup, so the first matching row reads slot 0 and the
				// n-th matching row leaves zoneIndex at n.
				zoneIndex++;
				// Ids are added in database row order. endEditing reads the first N entries by
				// position, so they must line up with the edit fields, which retrieveEdittextInfo
				// fills by walking the same rows in the same order. onResume fills the list; a
				// later call (each poll) finds the ids already held and adds none.
				if(zoneArray.size()<zoneIndex)
				{
					zoneArray.add(ret_zoneid);
				}
			}
		}
	}

	/**
	 * Copies the selected account's zone names into the edit fields in database row order: the
	 * n-th matching row goes into the n-th field. More than 32 matching rows would run past the 32
	 * fields and throw IndexOutOfBoundsException.
	 */
	private void retrieveEdittextInfo()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		selected_accid = prefs.getInt("final_accid", 0);		
		// A new handler replaces whatever dbZone held.
		dbZone = new ZoneDatabaseHandler(getApplicationContext());
		dbZone.getWritableDatabase();

		ArrayList<ZoneSpec> zones = dbZone.getZone();
		// Fields are filled from index 0 on each call. If there are fewer rows than fields, the
		// later fields keep their previous text.
		viewIndex=0;
		for(int i=0;i<zones.size();i++)
		{
			if(zones.get(i).getSelectedId()==selected_accid)
			{
				// viewIndex advances only on matching rows, so rows for other accounts leave no gaps in
				// the fields.
				String ret_zonename=zones.get(i).getZoneName();
				// getAllEditTextViews builds a new 32-entry list for every row; only the entry at
				// viewIndex is used.
				getAllEditTextViews().get(viewIndex).setText(ret_zonename);
				viewIndex++;
			}
		}
	}

	/**
	 * Saves the edit page for the first boardType zones and returns to the grid. At the first
	 * blank field it shows a toast and stays on the edit page. Otherwise it writes each name with
	 * updateZoneName, keyed by selected_accid and zoneArray.get(u), so zoneArray needs at least
	 * boardType ids or get throws IndexOutOfBoundsException. A boardType other than 32, 16 or 9
	 * matches no branch: nothing is checked or saved, and the page stays.
	 */
	private void endEditing()
	{
		// Fetched once, so the checks and the writes use the same field objects. Index u is zone u
		// + 1.
		ArrayList<EditText> editTextArray=getAllEditTextViews();
		dbZone = new ZoneDatabaseHandler(getApplicationContext());
		dbZone.getWritableDatabase();
		// boardType is the value captured in onCreate, not a fresh read from CommApis.
		if(boardType==32)
		{
			for(int u=0;u<32;u++)
			{
				// Only an empty string counts as blank; a name made of spaces passes and is saved
				// as is.
				if(editTextArray.get(u).getText().toString().equals(""))
				{
					isValidZone=false;
					Toast.makeText(this, "Please fill up all the fields", Toast.LENGTH_LONG).show();
					// Closed on this path because the call returns without saving.
					dbZone.close();
					break;
				}
				else
				{
					isValidZone=true;
				}
			}
			// Writing starts only after every field has passed, so a blank field leaves the
			// database untouched.
			if(isValidZone==true)
			{
				// Field u is paired with zoneArray entry u. For example, u = 17 saves the text of
				// etZone_3_2 under the 18th id collected for this account.
				for(int u=0;u<32;u++)
				{
					zonespec=new ZoneSpec();
					zonespec.selectedId = selected_accid;
					zonespec.zoneId = zoneArray.get(u);
					zonespec.zoneName = editTextArray.get(u).getText().toString();
					// One update per zone, keyed by account and zone id.
					dbZone.updateZoneName(zonespec);
				}
				// The confirmation shows before the switch back to the grid.
				Toast.makeText(this, "Zone details are updated successfully.", Toast.LENGTH_LONG).show();
				// Closed before showZoneView, whose updateZoneName opens a new handler to reload
				// the labels, so the grid shows the names just saved.
				dbZone.close();
				showZoneView();
				// The keyboard may still be up from the last field typed in.
				hideSoftkeyboard();
			}			
		}
		else if(boardType==16)
		{
			// Same check and save as the 32-zone branch, limited to fields 0 to 15. Fields for
			// zones 17 to 32 are neither checked nor written.
			for(int u=0;u<16;u++)
			{
				if(editTextArray.get(u).getText().toString().equals(""))
				{
					isValidZone=false;
					Toast.makeText(this, "Please fill up all the fields", Toast.LENGTH_LONG).show();
					dbZone.close();
					break;
				}
				else
				{
					isValidZone=true;
				}
			}
			if(isValidZone==true)
			{
				for(int u=0;u<16;u++)
				{
					zonespec=new ZoneSpec();
					zonespec.selectedId = selected_accid;
					zonespec.zoneId = zoneArray.get(u);
					zonespec.zoneName = editTextArray.get(u).getText().toString();
					dbZone.updateZoneName(zonespec);
				}
				Toast.makeText(this, "Zone details are updated successfully.", Toast.LENGTH_LONG).show();
				dbZone.close();
				showZoneView();
				hideSoftkeyboard();
			}			
		}
		else if(boardType==9)
		{
			// Same steps for a 9-zone board, over fields 0 to 8 only.
			for(int u=0;u<9;u++)
			{
				if(editTextArray.get(u).getText().toString().equals(""))
				{
					isValidZone=false;
					Toast.makeText(this, "Please fill up all the fields", Toast.LENGTH_LONG).show();
					dbZone.close();
					break;
				}
				else
				{
					isValidZone=true;
				}
			}
			if(isValidZone==true)
			{
				for(int u=0;u<9;u++)
				{
					zonespec=new ZoneSpec();
					zonespec.selectedId = selected_accid;
					zonespec.zoneId = zoneArray.get(u);
					zonespec.zoneName = editTextArray.get(u).getText().toString();
					dbZone.updateZoneName(zonespec);
				}
				Toast.makeText(this, "Zone details are updated successfully.", Toast.LENGTH_LONG).show();
				dbZone.close();
				showZoneView();
				hideSoftkeyboard();
			}			
		}		
	}

	/**
	 * index is the zero-based zone: 0 for zone 1, up to 31 for zone 32. When the link is up and a
	 * status is held, it asks for the password. On a match it builds toggledStatus from the
	 * captured status, sets the zone's value to 0 if it was 3 and to 3 for any other value, and
	 * passes it to startToggleStatus. With no status or no connection it only shows a toast. The
	 * result arrives later through onToggleStatusCompleted or onRequestTimedOut.
	 */
	private void toggleStatus(final int index)
	{
		if (bluguard.isLoggedInAndConnected() && latestStatus != null)
		{
			// The status the dialog opens on; a disconnect or a null poll may clear the field
			// before Continue is pressed.
			final AlarmStatus status = latestStatus;
			// Password field built in code. The phone input class brings up a phone keypad, and
			// the transformation masks what is typed.
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			input.setHint("Password");
			input.requestFocus();
	
			AlertDialog alertDialog;
			// create builds the dialog without showing it, so its title, view, buttons and window
			// can be set before show.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getString(R.string.enter_your_password));
			alertDialog.setView(input);
			// Continue runs on the UI thread when pressed, after toggleStatus has returned. It
			// reads the captured status, not latestStatus.
			alertDialog.setButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// The typed text must equal the password cached on the toolbar, ignoring case.
					// With no cached password, every entry is rejected as invalid.
					if (toolbar.cachePassword != null && input.getText().toString().equalsIgnoreCase(toolbar.cachePassword))
					{
						// While an earlier request is still pending the progress dialog is set, so
						// a second confirmation sends nothing.
						if (zonestatusDialog == null)
						{
							if (zonestatusDialog == null)
							{
								// ProgressDialog.show creates and shows the dialog in one call. It
								// stays up until onToggleStatusCompleted or a ZoneStatus timeout
								// dismisses it.
								zonestatusDialog = ProgressDialog.show(ZoneActivity.this, "Switching", "Please wait...");
							} 
							else
							{
								zonestatusDialog.show();
							}
							// Built from the status the dialog opened on. The flipped value is
							// written to this object, which is then sent.
							toggledStatus = new AlarmStatus(status);
							// Status 3 is bypassed, 0 is closed
							if(index<8)
							{
								// A value of 3 goes back to 0; any other value becomes 3.
								if (toggledStatus.partition1ZoneStatus[index].status == 3)
								{
									toggledStatus.partition1ZoneStatus[index].status = 0;
									bluguard.startToggleStatus(toggledStatus);
								} 
								else
								{
									toggledStatus.partition1ZoneStatus[index].status = 3;
									bluguard.startToggleStatus(toggledStatus);
								}
							}
							else if (index>=8 && index<16)
							{
								// For example, index 13 (zone 14) gives toggleSlot 13 - 8 = 5 in
								// partition 2.
								toggleSlot=index-8;
								if (toggledStatus.partition2ZoneStatus[toggleSlot].status == 3)
								{
									toggledStatus.partition2ZoneStatus[toggleSlot].status = 0;
									bluguard.startToggleStatus(toggledStatus);
								} 
								else
								{
									toggledStatus.partition2ZoneStatus[toggleSlot].status = 3;
									bluguard.startToggleStatus(toggledStatus);
								}
							}
							else if (index>=16 && index<24)
							{
								// For example, index 20 (zone 21) gives toggleSlot 20 - 16 = 4 in
								// partition 3.
								toggleSlot=index-16;
								if (toggledStatus.partition3ZoneStatus[toggleSlot].status == 3)
								{
									toggledStatus.partition3ZoneStatus[toggleSlot].status = 0;
									bluguard.startToggleStatus(toggledStatus);
								} 
								else
								{
									toggledStatus.partition3ZoneStatus[toggleSlot].status = 3;
									bluguard.startToggleStatus(toggledStatus);
								}
							}
							else if (index>=24 && index<32)
							{
								// The icon listeners pass only 0 to 31, so one of the four
								// branches always runs. Index 31 gives slot 7 of partition 4.
								toggleSlot=index-24;
								if (toggledStatus.partition4ZoneStatus[toggleSlot].status == 3)
								{
									toggledStatus.partition4ZoneStatus[toggleSlot].status = 0;
									bluguard.startToggleStatus(toggledStatus);
								} 
								else
								{
									toggledStatus.partition4ZoneStatus[toggleSlot].status = 3;
									bluguard.startToggleStatus(toggledStatus);
								}
							}
						}
					}
					else
					{
						// A wrong or uncached password opens a separate failure dialog. Nothing is
						// sent and no progress dialog appears.
						new AlertDialog.Builder(ZoneActivity.this).setTitle("Failed").setMessage("Invalid password.").setPositiveButton("OK", null)
								.show();
					}
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
	
			});
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					// Only closes the password dialog; no request was sent.
					dialog.dismiss();
					return;
				}
			});
			// Open the keyboard together with the dialog
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// show returns at once; the button listeners above run later.
			alertDialog.show();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		else if(bluguard.isLoggedInAndConnected() && latestStatus==null)
		{
			// The link is up but there is no usable poll yet, or the last poll delivered null.
			Toast.makeText(this, "Alarm Status is not available, please try again.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Reached whenever the link is not logged in and connected, whether or not a status is
			// held.
			Toast.makeText(this, "You are currently not connected.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Moves to the edit page. The right toolbar button is cleared so edit cannot be pressed again
	 * there, and the left one becomes a back button that saves through endEditing. This method
	 * only hides rows: a 16-zone board hides zones 17 to 32, a 9-zone board hides zones 10 to 32,
	 * and a 32-zone board hides none.
	 */
	private void showEditZoneView()
	{
		toolbar.setText(getResources().getString(R.string.edit_zones));
		toolbar.setRightButtonDrawable(0);
		toolbar.setRightButtonOnClickListener(null);
		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_back);
		// Back on the edit page saves rather than discarding, and endEditing decides whether the
		// page is left.
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endEditing();
			}
		});
		// Hide the name fields beyond the board's zone count
		if(bluguard.getCurrentBoard()==16)
		{
			etZone17.setVisibility(View.GONE);
			etZone17Name.setVisibility(View.GONE);
			etZone18.setVisibility(View.GONE);
			etZone18Name.setVisibility(View.GONE);
			etZone19.setVisibility(View.GONE);
			etZone19Name.setVisibility(View.GONE);
			etZone20.setVisibility(View.GONE);
			etZone20Name.setVisibility(View.GONE);
			etZone21.setVisibility(View.GONE);
			etZone21Name.setVisibility(View.GONE);
			etZone22.setVisibility(View.GONE);
			etZone22Name.setVisibility(View.GONE);
			etZone23.setVisibility(View.GONE);
			etZone23Name.setVisibility(View.GONE);
			etZone24.setVisibility(View.GONE);
			etZone24Name.setVisibility(View.GONE);
			etZone25.setVisibility(View.GONE);
			etZone25Name.setVisibility(View.GONE);
			etZone26.setVisibility(View.GONE);
			etZone26Name.setVisibility(View.GONE);
			etZone27.setVisibility(View.GONE);
			etZone27Name.setVisibility(View.GONE);
			etZone28.setVisibility(View.GONE);
			etZone28Name.setVisibility(View.GONE);
			etZone29.setVisibility(View.GONE);
			etZone29Name.setVisibility(View.GONE);
			etZone30.setVisibility(View.GONE);
			etZone30Name.setVisibility(View.GONE);
			etZone31.setVisibility(View.GONE);
			etZone31Name.setVisibility(View.GONE);
			etZone32.setVisibility(View.GONE);
			etZone32Name.setVisibility(View.GONE);
		}
		else if(bluguard.getCurrentBoard()==9)
		{
			etZone10.setVisibility(View.GONE);
			etZone10Name.setVisibility(View.GONE);
			etZone11.setVisibility(View.GONE);
			etZone11Name.setVisibility(View.GONE);
			etZone12.setVisibility(View.GONE);
			etZone12Name.setVisibility(View.GONE);
			etZone13.setVisibility(View.GONE);
			etZone13Name.setVisibility(View.GONE);
			etZone14.setVisibility(View.GONE);
			etZone14Name.setVisibility(View.GONE);
			etZone15.setVisibility(View.GONE);
			etZone15Name.setVisibility(View.GONE);
			etZone16.setVisibility(View.GONE);
			etZone16Name.setVisibility(View.GONE);

			etZone17.setVisibility(View.GONE);
			etZone17Name.setVisibility(View.GONE);
			etZone18.setVisibility(View.GONE);
			etZone18Name.setVisibility(View.GONE);
			etZone19.setVisibility(View.GONE);
			etZone19Name.setVisibility(View.GONE);
			etZone20.setVisibility(View.GONE);
			etZone20Name.setVisibility(View.GONE);
			etZone21.setVisibility(View.GONE);
			etZone21Name.setVisibility(View.GONE);
			etZone22.setVisibility(View.GONE);
			etZone22Name.setVisibility(View.GONE);
			etZone23.setVisibility(View.GONE);
			etZone23Name.setVisibility(View.GONE);
			etZone24.setVisibility(View.GONE);
			etZone24Name.setVisibility(View.GONE);
			etZone25.setVisibility(View.GONE);
			etZone25Name.setVisibility(View.GONE);
			etZone26.setVisibility(View.GONE);
			etZone26Name.setVisibility(View.GONE);
			etZone27.setVisibility(View.GONE);
			etZone27Name.setVisibility(View.GONE);
			etZone28.setVisibility(View.GONE);
			etZone28Name.setVisibility(View.GONE);
			etZone29.setVisibility(View.GONE);
			etZone29Name.setVisibility(View.GONE);
			etZone30.setVisibility(View.GONE);
			etZone30Name.setVisibility(View.GONE);
			etZone31.setVisibility(View.GONE);
			etZone31Name.setVisibility(View.GONE);
			etZone32.setVisibility(View.GONE);
			etZone32Name.setVisibility(View.GONE);
		}
		// Advances from the grid to editZoneView; showPrevious in showZoneView goes back.
		switcher.showNext();
		// The tabs stay hidden until showZoneView shows them again.
		mainActivity.hideTabs();
	}

	/**
	 * Restores the grid page and its toolbar: the connection UI, a logout button on the left and
	 * the edit button on the right. It is called after a successful save, and from onResume when
	 * the activity comes back on the edit page.
	 */
	private void showZoneView()
	{
		toolbar.initConnectionUI();
		// Replaces the back button that the edit page set.
		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_logout);
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Logout disconnects the link and then closes the activity.
				bluguard.disconnect();
				finish();
			}
		});
		toolbar.setRightButtonDrawable(R.drawable.ic_btn_edit);
		toolbar.setRightButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showEditZoneView();
			}
		});
		// Steps back from editZoneView to the grid.
		switcher.showPrevious();
		mainActivity.showTabs();
		// Reloads the labels from the database, so names saved by endEditing appear on the grid.
		updateZoneName();
	}

	/**
	 * Uses the same pairing as retrieveEdittextInfo but writes into the zone view labels
	 * txtZone1..txtZone32. Rows for other accounts are skipped without advancing viewIndex, and more than
	 * 32 matching rows would throw IndexOutOfBoundsException.
	 */
	private void updateZoneName() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		selected_accid = prefs.getInt("final_accid", 0);		
		dbZone = new ZoneDatabaseHandler(getApplicationContext());
		dbZone.getWritableDatabase();

		ArrayList<ZoneSpec> zones = dbZone.getZone();

		viewIndex=0;
		for(int i=0;i<zones.size();i++)
		{
			if(zones.get(i).getSelectedId()==selected_accid)
			{
				String ret_zonename=zones.get(i).getZoneName();
				getAllTextViews().get(viewIndex).setText(ret_zonename);
				viewIndex++;
			}
		}
	}

	/**
	 * Returns a new list in zone order, so index n is zone n + 1. updateZoneName indexes it by the
	 * count of matching rows.
	 */
	private ArrayList<TextView> getAllTextViews()
	{
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		textViews.add(txtZone1);
		textViews.add(txtZone2);
		textViews.add(txtZone3);
		textViews.add(txtZone4);
		textViews.add(txtZone5);
		textViews.add(txtZone6);
		textViews.add(txtZone7);
		textViews.add(txtZone8);
		textViews.add(txtZone9);
		textViews.add(txtZone10);
		textViews.add(txtZone11);
		textViews.add(txtZone12);
		textViews.add(txtZone13);
		textViews.add(txtZone14);
		textViews.add(txtZone15);
		textViews.add(txtZone16);
		textViews.add(txtZone17);
		textViews.add(txtZone18);
		textViews.add(txtZone19);
		textViews.add(txtZone20);
		textViews.add(txtZone21);
		textViews.add(txtZone22);
		textViews.add(txtZone23);
		textViews.add(txtZone24);
		textViews.add(txtZone25);
		textViews.add(txtZone26);
		textViews.add(txtZone27);
		textViews.add(txtZone28);
		textViews.add(txtZone29);
		textViews.add(txtZone30);
		textViews.add(txtZone31);
		textViews.add(txtZone32);
		return textViews;
	}

	/**
	 * Looks up the 32 fields inside editZoneView in row_column order, so etZone_r_c lands at index
	 * (r - 1) * 8 + (c - 1). For example, etZone_3_2 is index 17, which is zone 18.
	 * retrieveEdittextInfo and endEditing both index this list, so this order is what lines each
	 * field up with its zoneArray entry.
	 */
	private ArrayList<EditText> getAllEditTextViews()
	{
		ArrayList<EditText> editTextViews = new ArrayList<EditText>();
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_1));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_2));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_3));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_4));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_5));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_6));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_7));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_1_8));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_1));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_2));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_3));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_4));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_5));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_6));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_7));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_2_8));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_1));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_2));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_3));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_4));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_5));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_6));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_7));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_3_8));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_1));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_2));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_3));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_4));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_5));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_6));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_7));
		editTextViews.add((EditText) editZoneView.findViewById(R.id.etZone_4_8));

		return editTextViews;
	}

	/**
	 * On the edit page, back saves like the toolbar's back button. On the grid, leaving takes two
	 * presses within 4000 ms. A first press at t = 10000 shows the toast and stores 10000. A
	 * second press at t = 12500 tests 10000 < 8500, which is false, so it disconnects and
	 * finishes. A second press at t = 15000 tests 10000 < 11000, which is true, so the toast shows
	 * again.
	 */
	@Override
	public void onBackPressed()
	{
		// The edit page is active when the switcher's current view is editZoneView.
		if (switcher.getCurrentView() == editZoneView)
		{
			endEditing();
		}
		else if (lastBackPressTime < System.currentTimeMillis() - 4000)
		{
			Toast.makeText(this, "Press back again to close this connection.", Toast.LENGTH_LONG).show();
			lastBackPressTime = System.currentTimeMillis();
		}
		else
		{
			// super runs the default back handling, disconnect ends the link, and finish closes
			// the activity.
			super.onBackPressed();
			bluguard.disconnect();
			finish();
		}
	}

	/**
	 * This and the other empty callbacks are required by ToolbarCallback; the zone screen takes no
	 * action on these events.
	 */
	@Override
	public void onAddDeviceCompleted(String ref, boolean success, int state)
	{
	}

	@Override
	public void onUpdateDeviceCompleted(String ref, boolean success, int state)
	{
	}

	@Override
	public void onPreReconnect()
	{
	}

	/**
	 * attempt counts timeouts since the last ZoneStatus timeout, which resets it to 0; it is only
	 * printed. Only a ZoneStatus timeout dismisses the progress dialog and shows the time-out
	 * message.
	 */
	@Override
	public void onRequestTimedOut(ProtocolCallback.TimeOutType type)
	{
		attempt++;
		// attempt is raised before the type check, so it reads 0 after a ZoneStatus timeout and
		// counts up on other types.
		if(type==ProtocolCallback.TimeOutType.ZoneStatus) {
			attempt=0;
			if(zonestatusDialog != null)
			{
				zonestatusDialog.dismiss();
				// Cleared so toggleStatus can start a new request.
				zonestatusDialog=null;
			}
			new AlertDialog.Builder(ZoneActivity.this).setTitle("Time Out").setMessage("Timed out while switching zone status, please try again.").setPositiveButton("OK", null)
			.show();	
		}
		System.out.println("Attempt : "+attempt);
	}

	@Override
	public void onSosAlarmCompleted(boolean success, int state)
	{
	}

	@Override
	public void onToggleHACompleted(boolean success, int state)
	{
	}

	@Override
	public void onToggleAlarmCompleted(boolean success, int state)
	{
	}

	@Override
	public void onNightArmingAlarmCompleted(boolean success, int state)
	{
	}

	@Override
	public void onArmingAlarmCompleted(boolean success, int state)
	{
	}

	/**
	 * Stores the poll and refreshes retrieveZoneInfo on the calling thread. Then, only when the
	 * link is up and the status is non-null, it posts all view work to the UI thread. That work
	 * hides rows for smaller boards, attaches one tap listener per icon, and sets each zone's
	 * text, colour and icon from its partition slot.
	 */
	@Override
	public void onStatusPollCompleted(final AlarmStatus alarmStatus, final int currentBoard)
	{
		// Stored before the checks, so a null poll also clears latestStatus, and a later toggle on
		// a live link reports the status as unavailable.
		latestStatus = alarmStatus;
		// zoneArray, which endEditing needs, was filled in onResume; this adds no ids to it.
		retrieveZoneInfo();
		// The views change only for a non-null status on a live link; otherwise the grid keeps its
		// last look.
		if (bluguard.isLoggedInAndConnected() && alarmStatus != null)
		{
			// Prints each partition's status array to standard output.
			System.out.println("partition1ZoneStatus : "+Arrays.toString(alarmStatus.partition1ZoneStatus));
			System.out.println("partition2ZoneStatus : "+Arrays.toString(alarmStatus.partition2ZoneStatus));
			System.out.println("partition3ZoneStatus : "+Arrays.toString(alarmStatus.partition3ZoneStatus));
			System.out.println("partition4ZoneStatus : "+Arrays.toString(alarmStatus.partition4ZoneStatus));
			// View calls must run on the UI thread. alarmStatus and currentBoard are final so the
			// runnable can read them.
			runOnUiThread(new Runnable()
			{

				public void run()
				{
					// Uses the board reported with this poll, not boardType.
					if (currentBoard == 16)
					{
						// A 16-zone board hides the rows for zones 17 to 32.
						lytZone17.setVisibility(View.GONE);
						lytZone18.setVisibility(View.GONE);
						lytZone19.setVisibility(View.GONE);
						lytZone20.setVisibility(View.GONE);
						lytZone21.setVisibility(View.GONE);
						lytZone22.setVisibility(View.GONE);
						lytZone23.setVisibility(View.GONE);
						lytZone24.setVisibility(View.GONE);
						lytZone25.setVisibility(View.GONE);
						lytZone26.setVisibility(View.GONE);
						lytZone27.setVisibility(View.GONE);
						lytZone28.setVisibility(View.GONE);
						lytZone29.setVisibility(View.GONE);
						lytZone30.setVisibility(View.GONE);
						lytZone31.setVisibility(View.GONE);
						lytZone32.setVisibility(View.GONE);
					}
					else if (currentBoard == 9)
					{
						// A 9-zone board hides every row layout, zones 10 to 32.
						lytZone10.setVisibility(View.GONE);
						lytZone11.setVisibility(View.GONE);
						lytZone12.setVisibility(View.GONE);
						lytZone13.setVisibility(View.GONE);
						lytZone14.setVisibility(View.GONE);
						lytZone15.setVisibility(View.GONE);
						lytZone16.setVisibility(View.GONE);
						lytZone17.setVisibility(View.GONE);
						lytZone18.setVisibility(View.GONE);
						lytZone19.setVisibility(View.GONE);
						lytZone20.setVisibility(View.GONE);
						lytZone21.setVisibility(View.GONE);
						lytZone22.setVisibility(View.GONE);
						lytZone23.setVisibility(View.GONE);
						lytZone24.setVisibility(View.GONE);
						lytZone25.setVisibility(View.GONE);
						lytZone26.setVisibility(View.GONE);
						lytZone27.setVisibility(View.GONE);
						lytZone28.setVisibility(View.GONE);
						lytZone29.setVisibility(View.GONE);
						lytZone30.setVisibility(View.GONE);
						lytZone31.setVisibility(View.GONE);
						lytZone32.setVisibility(View.GONE);
					}

					// Listeners are attached on every non-null poll and replace the previous ones.
					// Before the first such poll, a tap on an icon does nothing. Icon n calls
					// toggleStatus(n - 1).
					imgZone1.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(0);
						}
					});
					imgZone2.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(1);
						}
					});
					imgZone3.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(2);
						}
					});
					imgZone4.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(3);
						}
					});
					imgZone5.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(4);
						}
					});
					imgZone6.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(5);
						}
					});
					imgZone7.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(6);
						}
					});
					imgZone8.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(7);
						}
					});
					imgZone9.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(8);
						}
					});
					// Icon 10 is the first whose row a 9-zone board hides; its listener is still
					// attached.
					imgZone10.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(9);
						}
					});
					imgZone11.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(10);
						}
					});
					imgZone12.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(11);
						}
					});
					imgZone13.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(12);
						}
					});
					imgZone14.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(13);
						}
					});
					imgZone15.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(14);
						}
					});
					imgZone16.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(15);
						}
					});
					imgZone17.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(16);
						}
					});
					imgZone18.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(17);
						}
					});
					imgZone19.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(18);
						}
					});
					imgZone20.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(19);
						}
					});
					imgZone21.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(20);
						}
					});
					imgZone22.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(21);
						}
					});
					imgZone23.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(22);
						}
					});
					imgZone24.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(23);
						}
					});
					imgZone25.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(24);
						}
					});
					imgZone26.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(25);
						}
					});
					imgZone27.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(26);
						}
					});
					imgZone28.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(27);
						}
					});
					imgZone29.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(28);
						}
					});
					imgZone30.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(29);
						}
					});
					imgZone31.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(30);
						}
					});
					imgZone32.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							toggleStatus(31);
						}
					});

					// Zone 1 reads slot 0 of partition 1. The displayed text is the status's own
					// toString, matched case-insensitively against four words. A text matching
					// none of them leaves the zone's previous text, colour and icon in place.
					if (alarmStatus.partition1ZoneStatus[0].toString().equalsIgnoreCase("Close"))
					{
						txtZone1Status.setText(alarmStatus.partition1ZoneStatus[0].toString());
						txtZone1Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone1.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[0].toString().equalsIgnoreCase("Open"))
					{
						txtZone1Status.setText(alarmStatus.partition1ZoneStatus[0].toString());
						// Open uses the colour (0, 226, 113). Bypassed and Alarm share the colour
						// (255, 0, 0) and differ only in their icon.
						txtZone1Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone1.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[0].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone1Status.setText(alarmStatus.partition1ZoneStatus[0].toString());
						txtZone1Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone1.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[0].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone1Status.setText(alarmStatus.partition1ZoneStatus[0].toString());
						txtZone1Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone1.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[1].toString().equalsIgnoreCase("Close"))
					{
						txtZone2Status.setText(alarmStatus.partition1ZoneStatus[1].toString());
						txtZone2Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone2.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[1].toString().equalsIgnoreCase("Open"))
					{
						txtZone2Status.setText(alarmStatus.partition1ZoneStatus[1].toString());
						txtZone2Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone2.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[1].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone2Status.setText(alarmStatus.partition1ZoneStatus[1].toString());
						txtZone2Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone2.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[1].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone2Status.setText(alarmStatus.partition1ZoneStatus[1].toString());
						txtZone2Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone2.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[2].toString().equalsIgnoreCase("Close"))
					{
						txtZone3Status.setText(alarmStatus.partition1ZoneStatus[2].toString());
						txtZone3Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone3.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[2].toString().equalsIgnoreCase("Open"))
					{
						txtZone3Status.setText(alarmStatus.partition1ZoneStatus[2].toString());
						txtZone3Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone3.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[2].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone3Status.setText(alarmStatus.partition1ZoneStatus[2].toString());
						txtZone3Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone3.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[2].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone3Status.setText(alarmStatus.partition1ZoneStatus[2].toString());
						txtZone3Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone3.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[3].toString().equalsIgnoreCase("Close"))
					{
						txtZone4Status.setText(alarmStatus.partition1ZoneStatus[3].toString());
						txtZone4Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone4.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[3].toString().equalsIgnoreCase("Open"))
					{
						txtZone4Status.setText(alarmStatus.partition1ZoneStatus[3].toString());
						txtZone4Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone4.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[3].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone4Status.setText(alarmStatus.partition1ZoneStatus[3].toString());
						txtZone4Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone4.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[3].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone4Status.setText(alarmStatus.partition1ZoneStatus[3].toString());
						txtZone4Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone4.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[4].toString().equalsIgnoreCase("Close"))
					{
						txtZone5Status.setText(alarmStatus.partition1ZoneStatus[4].toString());
						txtZone5Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone5.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[4].toString().equalsIgnoreCase("Open"))
					{
						txtZone5Status.setText(alarmStatus.partition1ZoneStatus[4].toString());
						txtZone5Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone5.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[4].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone5Status.setText(alarmStatus.partition1ZoneStatus[4].toString());
						txtZone5Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone5.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[4].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone5Status.setText(alarmStatus.partition1ZoneStatus[4].toString());
						txtZone5Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone5.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[5].toString().equalsIgnoreCase("Close"))
					{
						txtZone6Status.setText(alarmStatus.partition1ZoneStatus[5].toString());
						txtZone6Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone6.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[5].toString().equalsIgnoreCase("Open"))
					{
						txtZone6Status.setText(alarmStatus.partition1ZoneStatus[5].toString());
						txtZone6Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone6.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[5].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone6Status.setText(alarmStatus.partition1ZoneStatus[5].toString());
						txtZone6Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone6.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[5].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone6Status.setText(alarmStatus.partition1ZoneStatus[5].toString());
						txtZone6Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone6.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[6].toString().equalsIgnoreCase("Close"))
					{
						txtZone7Status.setText(alarmStatus.partition1ZoneStatus[6].toString());
						txtZone7Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone7.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[6].toString().equalsIgnoreCase("Open"))
					{
						txtZone7Status.setText(alarmStatus.partition1ZoneStatus[6].toString());
						txtZone7Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone7.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[6].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone7Status.setText(alarmStatus.partition1ZoneStatus[6].toString());
						txtZone7Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone7.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[6].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone7Status.setText(alarmStatus.partition1ZoneStatus[6].toString());
						txtZone7Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone7.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition1ZoneStatus[7].toString().equalsIgnoreCase("Close"))
					{
						txtZone8Status.setText(alarmStatus.partition1ZoneStatus[7].toString());
						txtZone8Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone8.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition1ZoneStatus[7].toString().equalsIgnoreCase("Open"))
					{
						txtZone8Status.setText(alarmStatus.partition1ZoneStatus[7].toString());
						txtZone8Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone8.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition1ZoneStatus[7].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone8Status.setText(alarmStatus.partition1ZoneStatus[7].toString());
						txtZone8Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone8.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition1ZoneStatus[7].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone8Status.setText(alarmStatus.partition1ZoneStatus[7].toString());
						txtZone8Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone8.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					// Partition 2 starts at zone 9. Zone n reads partition (n - 1) / 8 + 1 at slot
					// (n - 1) % 8, so zone 14 reads slot 5 of partition 2.
					if (alarmStatus.partition2ZoneStatus[0].toString().equalsIgnoreCase("Close"))
					{
						txtZone9Status.setText(alarmStatus.partition2ZoneStatus[0].toString());
						txtZone9Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone9.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[0].toString().equalsIgnoreCase("Open"))
					{
						txtZone9Status.setText(alarmStatus.partition2ZoneStatus[0].toString());
						txtZone9Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone9.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[0].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone9Status.setText(alarmStatus.partition2ZoneStatus[0].toString());
						txtZone9Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone9.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[0].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone9Status.setText(alarmStatus.partition2ZoneStatus[0].toString());
						txtZone9Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone9.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[1].toString().equalsIgnoreCase("Close"))
					{
						txtZone10Status.setText(alarmStatus.partition2ZoneStatus[1].toString());
						txtZone10Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone10.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[1].toString().equalsIgnoreCase("Open"))
					{
						txtZone10Status.setText(alarmStatus.partition2ZoneStatus[1].toString());
						txtZone10Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone10.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[1].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone10Status.setText(alarmStatus.partition2ZoneStatus[1].toString());
						txtZone10Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone10.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[1].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone10Status.setText(alarmStatus.partition2ZoneStatus[1].toString());
						txtZone10Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone10.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[2].toString().equalsIgnoreCase("Close"))
					{
						txtZone11Status.setText(alarmStatus.partition2ZoneStatus[2].toString());
						txtZone11Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone11.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[2].toString().equalsIgnoreCase("Open"))
					{
						txtZone11Status.setText(alarmStatus.partition2ZoneStatus[2].toString());
						txtZone11Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone11.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[2].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone11Status.setText(alarmStatus.partition2ZoneStatus[2].toString());
						txtZone11Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone11.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[2].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone11Status.setText(alarmStatus.partition2ZoneStatus[2].toString());
						txtZone11Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone11.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[3].toString().equalsIgnoreCase("Close"))
					{
						txtZone12Status.setText(alarmStatus.partition2ZoneStatus[3].toString());
						txtZone12Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone12.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[3].toString().equalsIgnoreCase("Open"))
					{
						txtZone12Status.setText(alarmStatus.partition2ZoneStatus[3].toString());
						txtZone12Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone12.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[3].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone12Status.setText(alarmStatus.partition2ZoneStatus[3].toString());
						txtZone12Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone12.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[3].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone12Status.setText(alarmStatus.partition2ZoneStatus[3].toString());
						txtZone12Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone12.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[4].toString().equalsIgnoreCase("Close"))
					{
						txtZone13Status.setText(alarmStatus.partition2ZoneStatus[4].toString());
						txtZone13Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone13.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[4].toString().equalsIgnoreCase("Open"))
					{
						txtZone13Status.setText(alarmStatus.partition2ZoneStatus[4].toString());
						txtZone13Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone13.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[4].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone13Status.setText(alarmStatus.partition2ZoneStatus[4].toString());
						txtZone13Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone13.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[4].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone13Status.setText(alarmStatus.partition2ZoneStatus[4].toString());
						txtZone13Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone13.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[5].toString().equalsIgnoreCase("Close"))
					{
						txtZone14Status.setText(alarmStatus.partition2ZoneStatus[5].toString());
						txtZone14Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone14.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[5].toString().equalsIgnoreCase("Open"))
					{
						txtZone14Status.setText(alarmStatus.partition2ZoneStatus[5].toString());
						txtZone14Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone14.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[5].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone14Status.setText(alarmStatus.partition2ZoneStatus[5].toString());
						txtZone14Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone14.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[5].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone14Status.setText(alarmStatus.partition2ZoneStatus[5].toString());
						txtZone14Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone14.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[6].toString().equalsIgnoreCase("Close"))
					{
						txtZone15Status.setText(alarmStatus.partition2ZoneStatus[6].toString());
						txtZone15Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone15.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[6].toString().equalsIgnoreCase("Open"))
					{
						txtZone15Status.setText(alarmStatus.partition2ZoneStatus[6].toString());
						txtZone15Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone15.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[6].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone15Status.setText(alarmStatus.partition2ZoneStatus[6].toString());
						txtZone15Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone15.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[6].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone15Status.setText(alarmStatus.partition2ZoneStatus[6].toString());
						txtZone15Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone15.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition2ZoneStatus[7].toString().equalsIgnoreCase("Close"))
					{
						txtZone16Status.setText(alarmStatus.partition2ZoneStatus[7].toString());
						txtZone16Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone16.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition2ZoneStatus[7].toString().equalsIgnoreCase("Open"))
					{
						txtZone16Status.setText(alarmStatus.partition2ZoneStatus[7].toString());
						txtZone16Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone16.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition2ZoneStatus[7].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone16Status.setText(alarmStatus.partition2ZoneStatus[7].toString());
						txtZone16Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone16.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition2ZoneStatus[7].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone16Status.setText(alarmStatus.partition2ZoneStatus[7].toString());
						txtZone16Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone16.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					// Partitions 3 and 4 are read and painted on every poll, even when a 9- or
					// 16-zone board has hidden their rows.
					if (alarmStatus.partition3ZoneStatus[0].toString().equalsIgnoreCase("Close"))
					{
						txtZone17Status.setText(alarmStatus.partition3ZoneStatus[0].toString());
						txtZone17Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone17.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[0].toString().equalsIgnoreCase("Open"))
					{
						txtZone17Status.setText(alarmStatus.partition3ZoneStatus[0].toString());
						txtZone17Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone17.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[0].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone17Status.setText(alarmStatus.partition3ZoneStatus[0].toString());
						txtZone17Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone17.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[0].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone17Status.setText(alarmStatus.partition3ZoneStatus[0].toString());
						txtZone17Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone17.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[1].toString().equalsIgnoreCase("Close"))
					{
						txtZone18Status.setText(alarmStatus.partition3ZoneStatus[1].toString());
						txtZone18Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone18.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[1].toString().equalsIgnoreCase("Open"))
					{
						txtZone18Status.setText(alarmStatus.partition3ZoneStatus[1].toString());
						txtZone18Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone18.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[1].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone18Status.setText(alarmStatus.partition3ZoneStatus[1].toString());
						txtZone18Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone18.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[1].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone18Status.setText(alarmStatus.partition3ZoneStatus[1].toString());
						txtZone18Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone18.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[2].toString().equalsIgnoreCase("Close"))
					{
						txtZone19Status.setText(alarmStatus.partition3ZoneStatus[2].toString());
						txtZone19Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone19.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[2].toString().equalsIgnoreCase("Open"))
					{
						txtZone19Status.setText(alarmStatus.partition3ZoneStatus[2].toString());
						txtZone19Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone19.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[2].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone19Status.setText(alarmStatus.partition3ZoneStatus[2].toString());
						txtZone19Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone19.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[2].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone19Status.setText(alarmStatus.partition3ZoneStatus[2].toString());
						txtZone19Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone19.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[3].toString().equalsIgnoreCase("Close"))
					{
						txtZone20Status.setText(alarmStatus.partition3ZoneStatus[3].toString());
						txtZone20Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone20.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[3].toString().equalsIgnoreCase("Open"))
					{
						txtZone20Status.setText(alarmStatus.partition3ZoneStatus[3].toString());
						txtZone20Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone20.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[3].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone20Status.setText(alarmStatus.partition3ZoneStatus[3].toString());
						txtZone20Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone20.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[3].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone20Status.setText(alarmStatus.partition3ZoneStatus[3].toString());
						txtZone20Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone20.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[4].toString().equalsIgnoreCase("Close"))
					{
						txtZone21Status.setText(alarmStatus.partition3ZoneStatus[4].toString());
						txtZone21Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone21.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[4].toString().equalsIgnoreCase("Open"))
					{
						txtZone21Status.setText(alarmStatus.partition3ZoneStatus[4].toString());
						txtZone21Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone21.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[4].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone21Status.setText(alarmStatus.partition3ZoneStatus[4].toString());
						txtZone21Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone21.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[4].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone21Status.setText(alarmStatus.partition3ZoneStatus[4].toString());
						txtZone21Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone21.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[5].toString().equalsIgnoreCase("Close"))
					{
						txtZone22Status.setText(alarmStatus.partition3ZoneStatus[5].toString());
						txtZone22Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone22.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[5].toString().equalsIgnoreCase("Open"))
					{
						txtZone22Status.setText(alarmStatus.partition3ZoneStatus[5].toString());
						txtZone22Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone22.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[5].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone22Status.setText(alarmStatus.partition3ZoneStatus[5].toString());
						txtZone22Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone22.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[5].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone22Status.setText(alarmStatus.partition3ZoneStatus[5].toString());
						txtZone22Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone22.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[6].toString().equalsIgnoreCase("Close"))
					{
						txtZone23Status.setText(alarmStatus.partition3ZoneStatus[6].toString());
						txtZone23Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone23.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[6].toString().equalsIgnoreCase("Open"))
					{
						txtZone23Status.setText(alarmStatus.partition3ZoneStatus[6].toString());
						txtZone23Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone23.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[6].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone23Status.setText(alarmStatus.partition3ZoneStatus[6].toString());
						txtZone23Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone23.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[6].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone23Status.setText(alarmStatus.partition3ZoneStatus[6].toString());
						txtZone23Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone23.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition3ZoneStatus[7].toString().equalsIgnoreCase("Close"))
					{
						txtZone24Status.setText(alarmStatus.partition3ZoneStatus[7].toString());
						txtZone24Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone24.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition3ZoneStatus[7].toString().equalsIgnoreCase("Open"))
					{
						txtZone24Status.setText(alarmStatus.partition3ZoneStatus[7].toString());
						txtZone24Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone24.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition3ZoneStatus[7].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone24Status.setText(alarmStatus.partition3ZoneStatus[7].toString());
						txtZone24Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone24.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition3ZoneStatus[7].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone24Status.setText(alarmStatus.partition3ZoneStatus[7].toString());
						txtZone24Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone24.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					// Zone 25 reads slot 0 of partition 4, the last block of eight.
					if (alarmStatus.partition4ZoneStatus[0].toString().equalsIgnoreCase("Close"))
					{
						txtZone25Status.setText(alarmStatus.partition4ZoneStatus[0].toString());
						txtZone25Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone25.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[0].toString().equalsIgnoreCase("Open"))
					{
						txtZone25Status.setText(alarmStatus.partition4ZoneStatus[0].toString());
						txtZone25Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone25.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[0].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone25Status.setText(alarmStatus.partition4ZoneStatus[0].toString());
						txtZone25Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone25.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[0].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone25Status.setText(alarmStatus.partition4ZoneStatus[0].toString());
						txtZone25Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone25.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition4ZoneStatus[1].toString().equalsIgnoreCase("Close"))
					{
						txtZone26Status.setText(alarmStatus.partition4ZoneStatus[1].toString());
						txtZone26Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone26.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[1].toString().equalsIgnoreCase("Open"))
					{
						txtZone26Status.setText(alarmStatus.partition4ZoneStatus[1].toString());
						txtZone26Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone26.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[1].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone26Status.setText(alarmStatus.partition4ZoneStatus[1].toString());
						txtZone26Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone26.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[1].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone26Status.setText(alarmStatus.partition4ZoneStatus[1].toString());
						txtZone26Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone26.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition4ZoneStatus[2].toString().equalsIgnoreCase("Close"))
					{
						txtZone27Status.setText(alarmStatus.partition4ZoneStatus[2].toString());
						txtZone27Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone27.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[2].toString().equalsIgnoreCase("Open"))
					{
						txtZone27Status.setText(alarmStatus.partition4ZoneStatus[2].toString());
						txtZone27Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone27.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[2].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone27Status.setText(alarmStatus.partition4ZoneStatus[2].toString());
						txtZone27Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone27.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[2].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone27Status.setText(alarmStatus.partition4ZoneStatus[2].toString());
						txtZone27Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone27.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition4ZoneStatus[3].toString().equalsIgnoreCase("Close"))
					{
						txtZone28Status.setText(alarmStatus.partition4ZoneStatus[3].toString());
						txtZone28Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone28.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[3].toString().equalsIgnoreCase("Open"))
					{
						txtZone28Status.setText(alarmStatus.partition4ZoneStatus[3].toString());
						txtZone28Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone28.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[3].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone28Status.setText(alarmStatus.partition4ZoneStatus[3].toString());
						txtZone28Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone28.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[3].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone28Status.setText(alarmStatus.partition4ZoneStatus[3].toString());
						txtZone28Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone28.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition4ZoneStatus[4].toString().equalsIgnoreCase("Close"))
					{
						txtZone29Status.setText(alarmStatus.partition4ZoneStatus[4].toString());
						txtZone29Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone29.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[4].toString().equalsIgnoreCase("Open"))
					{
						txtZone29Status.setText(alarmStatus.partition4ZoneStatus[4].toString());
						txtZone29Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone29.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[4].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone29Status.setText(alarmStatus.partition4ZoneStatus[4].toString());
						txtZone29Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone29.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[4].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone29Status.setText(alarmStatus.partition4ZoneStatus[4].toString());
						txtZone29Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone29.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition4ZoneStatus[5].toString().equalsIgnoreCase("Close"))
					{
						txtZone30Status.setText(alarmStatus.partition4ZoneStatus[5].toString());
						txtZone30Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone30.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[5].toString().equalsIgnoreCase("Open"))
					{
						txtZone30Status.setText(alarmStatus.partition4ZoneStatus[5].toString());
						txtZone30Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone30.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[5].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone30Status.setText(alarmStatus.partition4ZoneStatus[5].toString());
						txtZone30Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone30.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[5].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone30Status.setText(alarmStatus.partition4ZoneStatus[5].toString());
						txtZone30Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone30.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					if (alarmStatus.partition4ZoneStatus[6].toString().equalsIgnoreCase("Close"))
					{
						txtZone31Status.setText(alarmStatus.partition4ZoneStatus[6].toString());
						txtZone31Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone31.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[6].toString().equalsIgnoreCase("Open"))
					{
						txtZone31Status.setText(alarmStatus.partition4ZoneStatus[6].toString());
						txtZone31Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone31.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[6].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone31Status.setText(alarmStatus.partition4ZoneStatus[6].toString());
						txtZone31Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone31.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[6].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone31Status.setText(alarmStatus.partition4ZoneStatus[6].toString());
						txtZone31Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone31.setBackgroundResource(R.drawable.ic_zone_alarm);
					}

					// Zone 32 is slot 7 of partition 4, the last zone on a 32-zone board.
					if (alarmStatus.partition4ZoneStatus[7].toString().equalsIgnoreCase("Close"))
					{
						txtZone32Status.setText(alarmStatus.partition4ZoneStatus[7].toString());
						txtZone32Status.setTextColor(Color.rgb(157, 185, 201));
						imgZone32.setBackgroundResource(R.drawable.ic_zone_close);
					}	
					else if (alarmStatus.partition4ZoneStatus[7].toString().equalsIgnoreCase("Open"))
					{
						txtZone32Status.setText(alarmStatus.partition4ZoneStatus[7].toString());
						txtZone32Status.setTextColor(Color.rgb(0, 226, 113));
						imgZone32.setBackgroundResource(R.drawable.ic_zone_open);
					}
					else if (alarmStatus.partition4ZoneStatus[7].toString().equalsIgnoreCase("Bypassed"))
					{
						txtZone32Status.setText(alarmStatus.partition4ZoneStatus[7].toString());
						txtZone32Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone32.setBackgroundResource(R.drawable.ic_zone_bypass);
					}
					else if (alarmStatus.partition4ZoneStatus[7].toString().equalsIgnoreCase("Alarm"))
					{
						txtZone32Status.setText(alarmStatus.partition4ZoneStatus[7].toString());
						txtZone32Status.setTextColor(Color.rgb(255, 0, 0));
						imgZone32.setBackgroundResource(R.drawable.ic_zone_alarm);
					}
				}
			});
		}
	}

	/**
	 * Dismisses the progress dialog whatever the outcome. success and errorCode are not read, and
	 * the grid changes only when the next poll reports the new status.
	 */
	@Override
	public void onToggleStatusCompleted(boolean success, int errorCode)
	{
		if (zonestatusDialog != null)
		{
			// Set to null so toggleStatus accepts the next toggle.
			zonestatusDialog.dismiss();
			zonestatusDialog=null;
		}
	}

	@Override
	public void onLoginCompleted(boolean success, int errorCode)
	{
	}

	@Override
	public void onConnectError()
	{
	}

	@Override
	public void onConnectionDropError()
	{
	}

	/**
	 * With the status dropped, retrieveZoneInfo falls back to Close, and toggleStatus does not
	 * open its dialog until a new poll arrives.
	 */
	@Override
	public void onDisconnected()
	{
		latestStatus = null;
	}

	@Override
	public void onGetEventCompleted(boolean success, int errorCode, BluguardMessage message){
	}

	@Override
	public void onResetPasswordCompleted(boolean success, int errorCode)
	{
	}

	@Override
	public void onToggleSosAlarmCompleted(boolean success, int errorCode)
	{
	}
	
    /**
     * Hides the keyboard through the token of the window's decor view, so no particular field has
     * to be known.
     */
    private void hideSoftkeyboard() {
    	((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }
}
